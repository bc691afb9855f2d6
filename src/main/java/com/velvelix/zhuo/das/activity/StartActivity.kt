/*
 * Keeps the system splash screen up until a background coroutine marks startup done, then offers
 * the privacy dialog and either opens LauncherActivity or finishes. installSplashScreen must run
 * before init, because init uses the lateinit mSplashScreen. The splash condition polls
 * keepVisible, which the coroutine clears. The coroutine or onResume, whichever sees the finished
 * state while the activity is resumed, shows the dialog, and privacyShown limits it to once per
 * instance.
 */
package com.velvelix.zhuo.das.activity

import android.content.Intent
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen as installSystemSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.Lifecycle
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.base.BaseActivity
import com.velvelix.zhuo.das.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class StartActivity : BaseActivity() {

    private lateinit var mSplashScreen: SplashScreen
    private var splashFinished = false
    private var privacyShown = false

    /**
     * Starts true so the splash stays up; the splash condition reads it while the IO coroutine
     * clears it, so it is atomic.
     */
    private val keepVisible = AtomicBoolean(true)
    private lateinit var mCoroutineScope: CoroutineScope

    override fun installSplashScreen() {
        super.installSplashScreen()
        mSplashScreen = installSystemSplashScreen()
    }

    override fun init() {
        mSplashScreen.setKeepOnScreenCondition { shouldKeepVisible() }
        // SupervisorJob stops one failed child from cancelling the scope; onDestroy cancels the
        // scope, which drops a main-thread launch still pending.
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        mCoroutineScope.launch(Dispatchers.IO) {
            splashFinished = true
            keepVisible.compareAndSet(true, false)
            // Showing the dialog only when resumed keeps it off a paused activity; in that case
            // the next onResume shows it instead.
            launch(Dispatchers.Main) { if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) showPrivacyDialog() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // The privacy dialog appears on a resume only after the coroutine has set splashFinished;
        // a coroutine that ends after the resume shows it itself, and only once.
        if (splashFinished) {
            showPrivacyDialog()
        }
    }

    private fun shouldKeepVisible(): Boolean {
        return keepVisible.get()
    }

    private fun showPrivacyDialog(provider: SplashScreenViewProvider? = null) {
        // Set before showing, so a second call from onResume or the coroutine returns here.
        if (privacyShown) return
        privacyShown = true
        val showPrivacy = PrivacyDialog.showPrivacy(
            this,
            PrivacyChoiceListener(provider, this)
        )
        // On false from showPrivacy the launcher opens at once instead of waiting for a listener
        // callback.
        if (!showPrivacy) {
            provider?.remove()
            goToLauncher()
        }
    }

    /**
     * Positive goes on to the launcher, which reports the policy grant; negative only finishes, so
     * no grant is reported on that path.
     */
    class PrivacyChoiceListener(
        private val provider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) : PrivacyDialog.OnClickBottomListener {
        override fun onPositiveClick() {
            provider?.remove()
            activity.goToLauncher()
        }

        override fun onNegtiveClick() {
            provider?.remove()
            activity.finish()
        }
    }

    //跳转到启动界面
    private fun goToLauncher() {
        // Reports the privacy policy as granted to the Umeng SDK before leaving the splash.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        val intent = Intent(this@StartActivity, LauncherActivity::class.java)
        startActivity(intent)
        finish()
        // Zero for both animations, so the move from this screen to the launcher has no
        // transition.
        overridePendingTransition(0, 0)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

}
