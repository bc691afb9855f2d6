/*
 * Runs the same start-up for each screen: a splash hook, status bar styling, the layout, EventBus
 * registration and then the subclass's init(). Subclasses may override the open hooks for resume,
 * release, back press and status bar look. The class keeps at most one loading dialog at a time
 * and shows short tip dialogs that close themselves.
 */
package com.velvelix.zhuo.das.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of every screen: sets the layout, then calls init(); onPageResume() on each resume;
 * loading dialog and short tips.
 */
abstract class BaseActivity : AppCompatActivity() {
    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity
    private var loadingDialog: QMUITipDialog? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun init()

    protected open fun installSplashScreen() {}

    protected open fun onPageResume() {}

    protected open fun onRelease() {}

    protected open fun onExitRequested() {
        finish()
    }

    protected open fun isStatusTextDark(): Boolean = true

    protected open fun isTransparentStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        if (isTransparentStatusBar()) QMUIStatusBarHelper.translucent(this)
        if (isStatusTextDark()) QMUIStatusBarHelper.setStatusBarLightMode(this)
        setContentView(getLayoutId())
        // Registers only when a public method carries @Subscribe, because EventBus throws for an
        // object with no subscriber methods. Done before init() so handlers are live while it
        // runs.
        if (hasSubscriber(this)) EventBus.getDefault().register(this)
        init()
    }

    override fun onResume() {
        super.onResume()
        onPageResume()
    }

    override fun onBackPressed() {
        onExitRequested()
    }

    override fun onDestroy() {
        // The loading dialog is closed before the screen goes away, so its window is not left on a
        // destroyed activity.
        hideLoading()
        onRelease()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun showLoading(msg: String = "") {
        // Any earlier loading dialog is closed first, keeping just one. create(false) makes it not
        // cancelable, so only hideLoading closes it.
        hideLoading()
        loadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create(false)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showNormalTip(view: View, text: String) = showTip(view, text, QMUITipDialog.Builder.ICON_TYPE_INFO)

    fun showSuccessTip(view: View, text: String) = showTip(view, text, QMUITipDialog.Builder.ICON_TYPE_SUCCESS)

    fun showErrorTip(view: View, text: String) = showTip(view, text, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    private fun showTip(view: View, text: String, type: Int) {
        val dialog = QMUITipDialog.Builder(this).setIconType(type).setTipWord(text).create()
        dialog.show()
        // Closes the tip after 1500 ms, skipped when the screen is already finishing.
        view.postDelayed({ if (!isFinishing) dialog.dismiss() }, 1500)
    }

    companion object {
        /**
         * Class.methods lists public methods including inherited ones, so a subscriber declared in
         * a superclass also counts.
         */
        fun hasSubscriber(target: Any): Boolean =
            target.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
    }
}
