package com.velvelix.zhuo.das.util

import Jni.VideoUitls
import java.util.Locale

/** The video duration and its text. */
object MediaUtils {

    /** Length of the video in ms, 0 when it cannot be read. */
    @JvmStatic
    fun getVideoDuration(path: String?): Long = VideoUitls.getDuration(path) / 1000

    /** 65000 ms → "01:05"; an hour or more → "01:00:05". */
    @JvmStatic
    fun formatTime(ms: Long): String {
        val total = ms.coerceAtLeast(0) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
