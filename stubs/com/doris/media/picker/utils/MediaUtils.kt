// Stand-in for the media picker library's media helper (com.doris.media.picker.utils.MediaUtils):
// finds images, videos and audio by walking the device's shared storage, deletes media and saves
// files into the album.
package com.doris.media.picker.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.doris.media.picker.model.MediaModel
import java.io.File

object MediaUtils {
    private val IMAGE = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic")
    private val VIDEO = setOf("mp4", "mkv", "avi", "mov", "3gp", "flv", "wmv", "webm", "ts", "m4v", "mpg", "mpeg")
    private val AUDIO = setOf("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "wma")

    fun loadImage(context: Context, path: String? = null, callback: (ArrayList<MediaModel>) -> Unit) {
        callback(load(path, IMAGE, 1))
    }

    fun loadVideo(context: Context, path: String? = null, callback: (ArrayList<MediaModel>) -> Unit) {
        callback(load(path, VIDEO, 2))
    }

    fun loadAudio(context: Context, path: String? = null, callback: (ArrayList<MediaModel>) -> Unit) {
        callback(load(path, AUDIO, 3))
    }

    /** Deletes the file and tells the media scanner it is gone. */
    fun deleteMedia(context: Context, path: String): Boolean {
        val deleted = File(path).delete()
        scanFile(context, path)
        return deleted
    }

    /** Copies the file into the album folder (Pictures or Movies) and scans the copy. */
    fun saveToAlbum(context: Context, path: String?): String? {
        if (path.isNullOrEmpty() || !File(path).isFile) return null
        val src = File(path)
        val type = if (src.extension.lowercase() in VIDEO) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val dir = Environment.getExternalStoragePublicDirectory(type)
        dir.mkdirs()
        val des = File(dir, src.name)
        if (des.absolutePath != src.absolutePath) src.copyTo(des, true)
        scanFile(context, des.absolutePath)
        return des.absolutePath
    }

    /** Lets the system media library know about a new, changed or removed file. */
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }

    private fun load(path: String?, extensions: Set<String>, type: Int): ArrayList<MediaModel> {
        val root = Environment.getExternalStorageDirectory()
        val start = if (path.isNullOrEmpty()) root else File(path)
        val list = ArrayList<MediaModel>()
        walk(start, root, extensions, type, list)
        // Newest first, as the system media library lists them.
        list.sortByDescending { it.lastModifed }
        return list
    }

    private fun walk(dir: File, root: File, extensions: Set<String>, type: Int, out: ArrayList<MediaModel>) {
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.name.startsWith(".")) continue
            if (file.isDirectory) {
                // Apps' private folders are not part of the shared media.
                if (dir == root && file.name == "Android") continue
                walk(file, root, extensions, type, out)
            } else if (file.extension.lowercase() in extensions && file.length() > 0) {
                out.add(
                    MediaModel(
                        file.absolutePath, file.name, type, file.length(), file.lastModified(),
                        if (type == 1) 0L else duration(file)
                    )
                )
            }
        }
    }

    /** By the app's one duration reader (util.MediaUtils). */
    private fun duration(file: File): Long = com.velvelix.zhuo.das.util.MediaUtils.getVideoDuration(file.absolutePath)
}
