package com.velvelix.zhuo.das.util

import android.content.Context
import android.os.Environment
import android.os.StatFs

object ApkUtils {

    /** [0] total size, [1] used size, [2] percent used, of the device's shared storage. */
    @JvmStatic
    fun getStorageInfo(context: Context): Array<String> {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        val total = stat.totalBytes
        val used = total - stat.availableBytes
        val percent = if (total > 0) used * 100 / total else 0
        return arrayOf(FileUtils.formatFileSize(total), FileUtils.formatFileSize(used), "$percent%")
    }
}
