package com.velvelix.zhuo.das.loginAndVip.ui

import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.base.BaseActivity
import com.velvelix.zhuo.das.manager.VipManager
import com.velvelix.zhuo.das.util.UserManager

/** The user center: the signed-in account's name and VIP state. */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = UserManager.getInstance().currentUser ?: return finish()
        // The same name rule as the Mine tab: loginType "1" shows username, others nickName.
        findViewById<TextView>(R.id.tv_user_name)!!.text = if ("1" == user.loginType) user.username else user.nickName
        findViewById<TextView>(R.id.tv_vip_state)!!.text =
            if (VipManager.getInstance().isVip()) "VIP会员" else "普通用户（未开通VIP）"
    }
}
