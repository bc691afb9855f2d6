package com.velvelix.zhuo.das.loginAndVip.model

import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R

/** The distribution channel of this build (string resource channel). */
object ChannelIdConfig {
    @JvmStatic
    fun getValue(): String = App.getContext().getString(R.string.channel)
}
