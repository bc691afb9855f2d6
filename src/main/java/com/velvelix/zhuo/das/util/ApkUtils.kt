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

    /**
     * Image formats offered for conversion. The index is what the converter encodes by:
     * 0 JPEG, 1 PNG, 2 JPEG, 3 the separate conversion (BMP), 4 WEBP.
     */
    @JvmStatic
    fun getFormatList(): ArrayList<String> = arrayListOf("jpg", "png", "jpeg", "bmp", "webp")

    /** Video containers offered for conversion. */
    @JvmStatic
    fun getVideoFormats(): ArrayList<String> = arrayListOf("mp4", "mkv", "avi", "mov", "flv", "3gp")

    /** Bit rate text: 800bps, 500.00Kbps, 1.80Mbps (1000 based). */
    @JvmStatic
    fun formatBitRate(bitRate: Long): String = when {
        bitRate < 1000 -> "${bitRate}bps"
        bitRate < 1000 * 1000 -> String.format(Locale.US, "%.2fKbps", bitRate / 1000.0)
        else -> String.format(Locale.US, "%.2fMbps", bitRate / 1000.0 / 1000)
    }

    /** Extension of a file path, without the dot, in lower case; "" when it has none. */
    @JvmStatic
    fun getFormat(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val name = path.substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase(Locale.ROOT) else ""
    }

    /** Records one use of a feature (1 image compression, 2 video compression, ...). */
    @JvmStatic
    fun onAction(context: Context, type: Int) {
        val prefs = context.getSharedPreferences("feature_use", Context.MODE_PRIVATE)
        prefs.edit().putInt("use_$type", prefs.getInt("use_$type", 0) + 1).apply()
    }
}
