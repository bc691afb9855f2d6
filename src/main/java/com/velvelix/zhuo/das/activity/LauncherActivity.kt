package com.velvelix.zhuo.das.activity

import android.content.Intent
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ad.AdActivity

/** The splash ad screen: once the ad is closed the main screen opens. */
class LauncherActivity : AdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_launcher

    override fun init() {
        showAd()
    }

    override fun adCloseCallBack() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
