/*
 * Fills the about screen: a title bar with a back button, the app version, and two
 * customer-service lines that are shown or hidden according to AppConfig.showCustomerService.
 */
package com.velvelix.zhuo.das.activity

import android.annotation.SuppressLint
import android.view.View
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.base.BaseActivity
import com.velvelix.zhuo.das.config.AppConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // The version label is read from the package's versionName (the manifest's), e.g. "V2.2.4".
        tv_app_version.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName

        // Both customer-service views are switched together, so the working-hours text never
        // appears without the contact line. GONE also removes them from the layout instead of
        // leaving blank space.
        if (AppConfig.showCustomerService) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: " + AppConfig.customerServiceQq
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }

    // This layout supplies topBar and the text views that init fills in.
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

}
