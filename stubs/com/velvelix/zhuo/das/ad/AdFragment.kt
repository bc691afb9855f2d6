// Stand-in for the ad SDK layer of the tabs: no ad is shown; showAd() calls adCloseCallBack() at
// once and a banner shows nothing.
package com.velvelix.zhuo.das.ad

import android.view.ViewGroup
import com.velvelix.zhuo.das.base.BaseFragment

abstract class AdFragment : BaseFragment() {

    protected open fun adCloseCallBack() {}

    fun showAd() {
        adCloseCallBack()
    }

    fun showBanner(container: ViewGroup) {
        container.removeAllViews()
    }
}
