package com.velvelix.zhuo.das.util

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.velvelix.zhuo.das.entity.ApkModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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

    /**
     * Icon, name and version text of the package archive at [path]. An archive that does not parse
     * gives no icon, an empty name and "-" as info.
     */
    @JvmStatic
    fun getApkModel(path: String, context: Context): ApkModel {
        val model = ApkModel()
        val pm = context.packageManager
        val info = pm.getPackageArchiveInfo(path, 0)
        val app = info?.applicationInfo
        if (app == null) {
            model.apkInfo = "-"
            return model
        }
        app.sourceDir = path
        app.publicSourceDir = path
        model.appDrawable = app.loadIcon(pm)
        model.appName = app.loadLabel(pm).toString()
        model.apkInfo = "-v" + info.versionName + "-"
        return model
    }

    /** Date text of a time in milliseconds: 2024-01-31 09:05. */
    @JvmStatic
    fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
}
