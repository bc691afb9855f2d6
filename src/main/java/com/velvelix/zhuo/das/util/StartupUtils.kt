package com.velvelix.zhuo.das.util

import com.umeng.commonsdk.UMConfigure
import com.velvelix.zhuo.das.App

/** Starts the SDKs that may run only after the user has agreed to the privacy policy. */
object StartupUtils {
    private const val UMENG_APP_KEY = "YOUR_APP_KEY"
    private const val CHANNEL = "official"

    @JvmStatic
    fun init() {
        UMConfigure.init(App.getContext(), UMENG_APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
