package com.velvelix.zhuo.das.util

import android.view.View
import java.util.WeakHashMap

/** Time of each view's last accepted click, for dropping clicks that come too fast. */
object ViewClickTags {
    private val lastClick = WeakHashMap<View, Long>()

    @JvmStatic
    fun getLastClickTime(view: View): Long = lastClick[view] ?: 0L

    @JvmStatic
    fun setLastClickTime(view: View, time: Long) {
        lastClick[view] = time
    }
}
