/*
 * Drops clicks that arrive within interval milliseconds of the view's last accepted click, as
 * stored by ViewClickTags.
 */
package com.velvelix.zhuo.das.dialog

import android.view.View
import android.widget.Checkable
import com.velvelix.zhuo.das.util.ViewClickTags

class DebounceClickListener(private val view: View, private val interval: Long,private val callback:(_type:Int)-> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // With interval 200 and the last accepted click at 1000, a click at 1150 is dropped and
        // one at 1250 runs; Checkable views always pass.
        if (currentTime - ViewClickTags.getLastClickTime(view) > interval || view is Checkable) {
            ViewClickTags.setLastClickTime(view, currentTime)
            callback(1)
        }
    }
}
