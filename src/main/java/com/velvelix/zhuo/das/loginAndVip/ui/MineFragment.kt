/*
 * Builds a profile and settings screen: a name label that shows the login state, a VIP image and a
 * list of rows made from icon resource ids. Tapping the name, the VIP image or the personal row
 * opens the user or VIP screen when logged in, and the login screen otherwise. Each row's icon id
 * is also what the click handler matches on. A notice toggle row is added only when a notice state
 * has been stored. A UserEvent refreshes the name label, and views are looked up once and kept in
 * a map.
 */
package com.velvelix.zhuo.das.loginAndVip.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.ViewIds
import com.velvelix.zhuo.das.activity.AboutUsActivity
import com.velvelix.zhuo.das.activity.PrivacyActivity
import com.velvelix.zhuo.das.base.BaseFragment
import com.velvelix.zhuo.das.common.SettingsPrefs
import com.velvelix.zhuo.das.adapter.LoginMineAdapter
import com.velvelix.zhuo.das.util.UserManager
import com.velvelix.zhuo.das.util.ServerHelper
import com.velvelix.zhuo.das.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {

    /**
     * Map from view id to view, filled lazily by getViewById so each id is searched in the layout
     * only once.
     */
    val views: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId() = R.layout.login_mine

    override fun initViews() {

        refreshUserName()
        (getViewById(ViewIds.userName) as TextView).setOnClickListener {
            openUserCenter()
        }

        (getViewById(ViewIds.vipImage) as ImageView).setOnClickListener {
            openVipCenter()
        }

        // Each icon id is both the row image and the key the click handler matches on, so each id
        // must appear once. The list order is the display order.
        val icons = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_online_server,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement
        )
        // With a stored state, the toggle becomes the sixth row, at position 5. Its icon shows
        // whether the notice is currently on or off.
        val hasNotice = SettingsPrefs.hasNoticeState()
        if (hasNotice) {
            val openIcon = if (SettingsPrefs.isNoticeOpen()) {
                R.mipmap.icon_set_notice_open
            } else {
                R.mipmap.icon_set_notice_close
            }
            icons.add(openIcon)
        }
        val adapter = LoginMineAdapter(icons)
        // The handler matches the item's icon id rather than the position, so reordering the icons
        // list does not change what each row does.
        adapter.setOnItemClickListener(OnItemClickListener { _, view, position ->
            when (adapter.getItem(position)) {
                R.mipmap.login_mine_personal -> {
                    openUserCenter()
                }
                R.mipmap.icon_set_about_us -> {
                    mContext.startActivity<AboutUsActivity>()

                }
                R.mipmap.icon_set_online_server -> {
                    ServerHelper.openServer(context)
                }
                R.mipmap.icon_set_privacy_policy -> {
                    PrivacyActivity.launch(context, 0)
                }
                R.mipmap.icon_set_user_agreement -> {
                    PrivacyActivity.launch(context, 1)
                }
                // Both toggle icons lead here. The stored preference, not the tapped icon, decides
                // which way to flip. setData swaps the icon at this position, so the next tap
                // matches the other state.
                R.mipmap.icon_set_notice_open, R.mipmap.icon_set_notice_close -> {
                    val msg: String
                    if (SettingsPrefs.isNoticeOpen()) {
                        adapter.setData(position, R.mipmap.icon_set_notice_close)
                        SettingsPrefs.setNoticeOpen(false)
                        msg = "个性化推荐已关闭"
                    } else {
                        adapter.setData(position, R.mipmap.icon_set_notice_open)
                        SettingsPrefs.setNoticeOpen(true)
                        msg = "个性化推荐已开启"
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
        (getViewById(ViewIds.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(mContext)
        ((getViewById(ViewIds.recyclerView) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        (getViewById(ViewIds.recyclerView) as RecyclerView).adapter = adapter
    }

    /**
     * When logged out, this passes false to LoginActivity.launch, while openVipCenter passes true.
     */
    private fun openUserCenter() {
        if (UserManager.getInstance().isLogin()) {
            mContext.startActivity<UserActivity>()
        } else {
            LoginActivity.launch(mContext, false)
        }
    }

    private fun openVipCenter() {
        if (UserManager.getInstance().isLogin()) {
            mContext.startActivity<VipCenterActivity>()
        } else {
            LoginActivity.launch(mContext, true)
        }
    }

    /**
     * A loginType of "1" shows the username, and any other value shows the nickName. When logged
     * out, a fixed prompt text is shown instead.
     */
    private fun refreshUserName() {
        if (UserManager.getInstance().isLogin()) {
            val user = UserManager.getInstance().currentUser
            if ("1" == user.loginType) {
                (getViewById(ViewIds.userName) as TextView).text = user.username
            } else {
                (getViewById(ViewIds.userName) as TextView).text = user.nickName
            }
        } else {
            (getViewById(ViewIds.userName) as TextView).text = "登录/注册"
        }
    }

    // Looks up a view by id and caches it for later calls.
    fun getViewById(id: Int): View? {
        // If a view is not found, null is returned and nothing is cached, so a later call searches
        // again. requireView throws if the fragment has no view yet.
        if (!views.contains(id)) {
            val view: View = requireView().findViewById(id) ?: return null
            views.put(id, view)
        }
        return views[id]
    }

    /**
     * Runs on the main thread because refreshUserName writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }
}
