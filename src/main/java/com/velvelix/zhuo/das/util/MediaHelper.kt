package com.velvelix.zhuo.das.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import kotlin.concurrent.thread

/**
 * Lists the pictures and videos of the device's storage for the picture-cleaning and picker screens;
 * the list reaches the callback on the main thread.
 */
object MediaHelper {
    /** A picture bigger than this (1.5 MiB) is a large picture. */
    const val LARGE_PICTURE_SIZE = 1572864L

    /** A picture smaller than this (100 KiB) is a small picture. */
    const val SMALL_PICTURE_SIZE = 102400L

    interface MediaCallback {
        fun onResult(list: ArrayList<MediaModel>)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** All pictures. */
    @JvmStatic
    fun loadPictures(context: Context, callback: MediaCallback) {
        load(context, false, callback) { true }
    }

    /** All videos. */
    @JvmStatic
    fun loadVideos(context: Context, callback: MediaCallback) {
        load(context, true, callback) { true }
    }

    /** Pictures larger than [LARGE_PICTURE_SIZE]. */
    @JvmStatic
    fun loadLargePictures(context: Context, callback: MediaCallback) {
        load(context, false, callback) { it.size > LARGE_PICTURE_SIZE }
    }

    /** Small pictures: smaller than [SMALL_PICTURE_SIZE]. */
    @JvmStatic
    fun loadSmallPictures(context: Context, callback: MediaCallback) {
        load(context, false, callback) { it.size < SMALL_PICTURE_SIZE }
    }

    /** Deletes the file from the storage and from the media store. */
    @JvmStatic
    fun deleteFile(context: Context, path: String) {
        MediaUtils.deleteMedia(context, path)
    }

    private fun load(context: Context, video: Boolean, callback: MediaCallback, rule: (MediaModel) -> Boolean) {
        thread {
            val deliver = { list: ArrayList<MediaModel> ->
                val kept = ArrayList(list.filter(rule))
                mainHandler.post { callback.onResult(kept) }
                Unit
            }
            if (video) MediaUtils.loadVideo(context) { deliver(it) } else MediaUtils.loadImage(context) { deliver(it) }
        }
    }
}
