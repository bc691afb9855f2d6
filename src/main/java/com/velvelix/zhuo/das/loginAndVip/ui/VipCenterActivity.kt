/*
 * Shows the user's VIP state and the plan list from the server, and buys the selected plan. init
 * wires the list, buttons and top bar, then shows the state and loads the plans. The state text is
 * redone on each resume and after each purchase answer. Both requests show the loading dialog,
 * deliver on the main thread bound to this screen's lifecycle, and close the dialog on success and
 * error alike.
 */
package com.velvelix.zhuo.das.loginAndVip.ui

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.activity.PrivacyActivity
import com.velvelix.zhuo.das.adapter.VipConfigAdapter
import com.velvelix.zhuo.das.base.BaseActivity
import com.velvelix.zhuo.das.loginAndVip.model.ApiModel
import com.velvelix.zhuo.das.loginAndVip.model.VipGoodsListModel
import com.velvelix.zhuo.das.manager.VipManager
import com.velvelix.zhuo.das.util.UserManager
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** The VIP screen: lists the plans (VipConfigAdapter) and buys the chosen one through the server. */
class VipCenterActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity<VipCenterActivity>()
        }
    }

    private val adapter = VipConfigAdapter()
    /**
     * Also the anchor for each tip, so init sets it first, before any request can answer.
     */
    private lateinit var topBar: QMUITopBarLayout

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun init() {
        topBar = findViewById(R.id.topBar)!!
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // A tap only marks the plan; buying happens through the buy button.
        adapter.setOnItemClickListener { _, _, position -> adapter.selectPosition(position) }
        findViewById<TextView>(R.id.tv_buy_agreement)!!.setOnClickListener { PrivacyActivity.launch(this, 2) }
        findViewById<TextView>(R.id.qtv_buy)!!.setOnClickListener { buy() }
        showVipState()
        loadGoods()
    }

    /**
     * Redone on each return, so a login or purchase done elsewhere shows up.
     */
    override fun onPageResume() {
        showVipState()
    }

    private fun showVipState() {
        findViewById<TextView>(R.id.tv_vip_state)!!.text =
            if (VipManager.getInstance().isVip()) "当前：VIP会员" else "当前：普通用户"
    }

    private fun loadGoods() {
        showLoading("加载中...")
        RxHttp.postForm("api/vip/queryVipGoods")
            .add("key", "YOUR_APP_KEY")
            .asClass(VipGoodsListModel::class.java)
            .`as`(RxLife.asOnMain<VipGoodsListModel>(this))
            .subscribe({
                hideLoading()
                if (it.code == 200 && it.obj != null) {
                    adapter.setList(it.obj)
                } else {
                    // A null msg falls back to the generic network message.
                    showErrorTip(topBar, it.msg ?: "网络异常，请重试！")
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "网络异常，请重试！")
            })
    }

    private fun buy() {
        // Nothing happens while no plan is selected.
        val goods = adapter.selectedItem ?: return
        val user = UserManager.getInstance().currentUser
        if (user == null) {
            // true marks the VIP route into login, as the Mine tab's VIP entry does.
            LoginActivity.launch(this, true)
            return
        }
        showLoading("正在支付...")
        RxHttp.postForm("api/vip/purchase")
            .add("username", user.username)
            .add("goodsId", goods.id)
            .asClass(ApiModel::class.java)
            .`as`(RxLife.asOnMain<ApiModel>(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    // refresh() sends its own request and stores the new user when that answers,
                    // so the text that showVipState sets just after reflects what was stored so
                    // far.
                    VipManager.getInstance().refresh()
                    showSuccessTip(topBar, "开通成功")
                } else {
                    showErrorTip(topBar, it.msg ?: "支付失败")
                }
                showVipState()
            }, {
                hideLoading()
                showErrorTip(topBar, "网络异常，请重试！")
            })
    }
}
