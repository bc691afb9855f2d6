package com.velvelix.zhuo.das.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Re-encodes images: compression at a quality level (0..100, as Bitmap.compress takes it) in the
 * format the caller picks, format conversion, and the separate conversion to BMP, which
 * Bitmap.compress cannot write.
 */
object ImageCompressUtil {

    /** Size in bytes that the image takes once encoded at this quality; 0 if it cannot be read. */
    @JvmStatic
    fun getCompressSize(path: String, format: Bitmap.CompressFormat, quality: Int): Int {
        val bitmap = decode(path) ?: return 0
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        bitmap.recycle()
        return out.size()
    }

    /** Writes the image at this quality to savePath; the callback gets the file, or the error. */
    @JvmStatic
    fun compressToFile(
        path: String, format: Bitmap.CompressFormat, quality: Int, savePath: String,
        callback: (File?, Exception?) -> Unit
    ) {
        try {
            encode(path, savePath) { bitmap, out -> bitmap.compress(format, quality, out) }
            callback(File(savePath), null)
        } catch (e: Exception) {
            callback(null, e)
        }
    }

    /** Compresses src into desPath; the callback gets desPath and whether it was written. */
    @JvmStatic
    fun compress(
        src: String, format: Bitmap.CompressFormat, quality: Int, desPath: String,
        callback: (String, Boolean) -> Unit
    ) {
        callback(desPath, write(src, desPath) { bitmap, out -> bitmap.compress(format, quality, out) })
    }

    /** Re-encodes src as format (best quality) into desPath. */
    @JvmStatic
    fun convertFormat(src: String, desPath: String, format: Bitmap.CompressFormat, callback: (String, Boolean) -> Unit) {
        callback(desPath, write(src, desPath) { bitmap, out -> bitmap.compress(format, 100, out) })
    }

    /** The separate conversion: writes src as a 24-bit BMP into desPath. */
    @JvmStatic
    fun convert(src: String, desPath: String, callback: (String, Boolean) -> Unit) {
        callback(desPath, write(src, desPath) { bitmap, out -> writeBmp(bitmap, out); true })
    }

    private fun write(src: String, desPath: String, encoder: (Bitmap, OutputStream) -> Boolean): Boolean =
        try {
            encode(src, desPath, encoder)
        } catch (e: Exception) {
            File(desPath).delete()
            false
        }

    private fun encode(src: String, desPath: String, encoder: (Bitmap, OutputStream) -> Boolean): Boolean {
        val bitmap = decode(src) ?: throw IllegalArgumentException("not an image: $src")
        File(desPath).parentFile?.mkdirs()
        try {
            FileOutputStream(desPath).use { return encoder(bitmap, it) }
        } finally {
            bitmap.recycle()
        }
    }

    private fun decode(path: String): Bitmap? =
        if (File(path).isFile) FileInputStream(path).use { BitmapFactory.decodeStream(it) } else null

    private fun writeBmp(bitmap: Bitmap, out: OutputStream) {
        val width = bitmap.width
        val height = bitmap.height
        val rowSize = (width * 3 + 3) / 4 * 4
        val imageSize = rowSize * height
        val header = ByteArray(54)
        fun put(at: Int, value: Int, bytes: Int) {
            for (i in 0 until bytes) header[at + i] = (value shr (8 * i)).toByte()
        }
        header[0] = 'B'.code.toByte()
        header[1] = 'M'.code.toByte()
        put(2, 54 + imageSize, 4)
        put(10, 54, 4)
        put(14, 40, 4)
        put(18, width, 4)
        put(22, height, 4)
        put(26, 1, 2)
        put(28, 24, 2)
        put(34, imageSize, 4)
        out.write(header)
        val pixels = IntArray(width)
        val row = ByteArray(rowSize)
        // BMP rows run bottom-up, each pixel as blue, green, red.
        for (y in height - 1 downTo 0) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1)
            for (x in 0 until width) {
                val c = pixels[x]
                row[x * 3] = c.toByte()
                row[x * 3 + 1] = (c shr 8).toByte()
                row[x * 3 + 2] = (c shr 16).toByte()
            }
            out.write(row)
        }
    }
}
