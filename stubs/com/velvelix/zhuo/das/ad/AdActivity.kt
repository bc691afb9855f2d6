// Stand-in for the ad SDK layer of the screens: no ad is shown; showAd() calls adCloseCallBack()
// at once and a banner shows nothing. It skips no VIP, trial or purchase check.
package com.velvelix.zhuo.das.ad

import android.view.ViewGroup
import com.velvelix.zhuo.das.base.BaseActivity

abstract class AdActivity : BaseActivity() {

    /** Runs the screen's action once the ad is closed. */
    protected open fun adCloseCallBack() {}

    protected open fun shouldShowAd(): Boolean = true

    fun showAd() {
        adCloseCallBack()
    }

    fun showBanner(container: ViewGroup) {
        container.removeAllViews()
    }
}
