/*
 * Hosts the app's two top-level pages, HomeFragment and MineFragment, behind a QMUI tab bar and a
 * pager that can't be swiped. init builds the tabs first and then binds the pager, so the binding
 * keeps the tabs already added. It then refreshes VIP state, runs startup work and checks for a
 * new version. For non-VIP users, checkVipConfig fetches a VIP card config and, when it carries an
 * image, shows that image in a VipAdDialog whose button opens VipCenterActivity.
 */
package com.velvelix.zhuo.das.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.manager.VipManager
import com.velvelix.zhuo.das.ad.AdActivity
import com.velvelix.zhuo.das.adapter.FragmentAdapter
import com.velvelix.zhuo.das.base.BaseFragment
import com.velvelix.zhuo.das.fragment.HomeFragment
import com.velvelix.zhuo.das.loginAndVip.model.VipCardConfigModel
import com.velvelix.zhuo.das.loginAndVip.ui.MineFragment
import com.velvelix.zhuo.das.loginAndVip.ui.VipAdDialog
import com.velvelix.zhuo.das.loginAndVip.ui.VipCenterActivity
import com.velvelix.zhuo.das.util.CheckVersionUtils
import com.velvelix.zhuo.das.util.StartupUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out)
        setupTabs()
        setupPager()

        //开启vip广告
        checkVipConfig()
        VipManager.getInstance().refresh()
        StartupUtils.init()
        //检查版本更新
        CheckVersionUtils.checkVersion()
    }


    // 创建Tab项
    private fun createTabItem(
        tabBuilder: QMUITabBuilder,
        activeIconRes: Int,
        inactiveIconRes: Int,
        label: String
    ): QMUITab {
        // 加载选中和未选中的图标
        val activeIcon = ContextCompat.getDrawable(this, activeIconRes)
        val inactiveIcon = ContextCompat.getDrawable(this, inactiveIconRes)

        // 设置选中和未选中的图标
        tabBuilder.setNormalDrawable(inactiveIcon)
        // One builder is reused for every tab, so each call overwrites icons and text before build
        // while the size and colour settings from setupTabs carry over.
        tabBuilder.setSelectedDrawable(activeIcon)
        tabBuilder.setText(label)

        return tabBuilder.build(this)
    }

    private fun setupPager() {
        // 实例化 PageAdapter 数据集以及设置ViewPager
        val fragments: ArrayList<BaseFragment> = arrayListOf()
        fragments.add(HomeFragment())
        fragments.add(MineFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // The limit equals the page count (2), so neither fragment is destroyed when the other
        // page is shown.
        pager.offscreenPageLimit = fragments.size
        // false keeps the tabs built in setupTabs instead of taking titles from the adapter, so
        // setupTabs must run first.
        tabs.setupWithViewPager(pager, false)
    }

    private fun setupTabs() {
        // 设置 Tab 页面不可滑动
        pager.setSwipeable(false)

        // 10 dp converted to pixels, used for both icon width and height.
        val iconSize = QMUIDisplayHelper.dp2px(this, 10)
        val tabBuilder = tabs.tabBuilder()
        tabBuilder.setSelectedIconScale(1f)
        tabBuilder.setNormalIconSizeInfo(iconSize, iconSize)

        tabBuilder.setColor(Color.parseColor("#AAAAAA"), Color.parseColor("#000000"))
        // Icons are not tinted by tab state; the separate selected and normal drawables show the
        // change instead.
        tabBuilder.setDynamicChangeIconColor(false)
        tabBuilder.setAllowIconDrawOutside(false)

        // 创建Tab项
        tabs.addTab(createTabItem(tabBuilder, R.drawable.ic_home_selected, R.drawable.ic_home_no_selected, "首页"))
        tabs.addTab(createTabItem(tabBuilder, R.drawable.ic_mine_selected, R.drawable.ic_mine_no_selected, "我的"))

        // Redraws the tab bar once both tabs have been added.
        tabs.notifyDataChanged()
    }


    //检查vip配置文件
    private fun checkVipConfig() {
        // VIP users never get the VIP ad request or dialog.
        if (VipManager.getInstance().isVip()){
            return
        }
        // RxLife.asOnMain delivers the response on the main thread and ties the subscription to
        // this activity's lifecycle.
        RxHttp.postForm("api/vip/queryVipCardConfig").apply {
            add("key", "YOUR_APP_KEY")
        }.asClass(VipCardConfigModel::class.java)
            .`as`(RxLife.asOnMain(this))
            .subscribe(Consumer {
                // A non-200 code or an empty image URL ends quietly with no dialog.
                if (it.code!=200){
                    return@Consumer
                }
                if (it.obj.imageUrl.isNullOrEmpty()){
                    return@Consumer
                }
                // The dialog appears only after Glide has finished loading the image into the
                // CustomTarget.
                Glide.with(mContext)
                    .load(it.obj.imageUrl)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            VipAdDialog
                                .show(mContext,resource,object :VipAdDialog.VipDialogListener{
                                    override fun onVipCenterClicked() {
                                        VipCenterActivity.start(mContext)
                                    }

                                })
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })
            })
    }

}
