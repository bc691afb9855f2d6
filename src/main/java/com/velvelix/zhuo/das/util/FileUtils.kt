package com.velvelix.zhuo.das.util

import java.io.File
import java.util.Locale
import java.util.UUID

object FileUtils {

    /** Size text: 512B, 1.50KB, 2.00MB, 3.00GB. */
    @JvmStatic
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024)
    }

    /** Size text of a file's length: the text that result lists show. */
    @JvmStatic
    fun formatFileSize(file: File): String = formatFileSize(getFileSize(file))

    /** Length of a file in bytes; 0 for a missing file or a folder. */
    @JvmStatic
    fun getFileSize(file: File): Long = if (file.isFile) file.length() else 0L

    /** A new file name without extension: time stamp and a random part. */
    @JvmStatic
    fun getRandomFileName(): String =
        System.currentTimeMillis().toString() + "_" + UUID.randomUUID().toString().substring(0, 8)

    @JvmStatic
    fun createDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Copies src to des (parent folders made); false when src is no file. */
    @JvmStatic
    fun copyFile(src: String?, des: String?): Boolean {
        if (src.isNullOrEmpty() || des.isNullOrEmpty() || !File(src).isFile) return false
        return try {
            File(src).copyTo(File(des), true)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.exists() && file.deleteRecursively()
    }

    /** Empties a folder, keeping the folder itself. */
    @JvmStatic
    fun clearDir(path: String?) {
        if (path.isNullOrEmpty()) return
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }
}
