package com.velvelix.zhuo.das.util

import java.util.Locale

object FileUtils {

    /** Size text: 512B, 1.50KB, 2.00MB, 3.00GB. */
    @JvmStatic
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024)
    }
}
