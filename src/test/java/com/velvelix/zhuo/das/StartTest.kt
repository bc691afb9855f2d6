/*
 * Covers first launch. The start screen shows a privacy dialog, and agreeing starts
 * LauncherActivity, which starts MainActivity. A second launch skips the dialog because the
 * agreement is remembered. Disagreeing finishes the start screen without starting anything. The
 * last test fakes the storage figures with ShadowStatFs and checks the capacity, used space and
 * percentage on the main screen.
 */
package com.velvelix.zhuo.das

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.velvelix.zhuo.das.activity.LauncherActivity
import com.velvelix.zhuo.das.activity.MainActivity
import com.velvelix.zhuo.das.activity.StartActivity
import com.velvelix.zhuo.das.config.AppConfig
import com.velvelix.zhuo.das.server.AppServerStub
import com.velvelix.zhuo.das.view.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/** J1 start and J2 main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun startApp(): StartActivity = AppStart.launch()

    // a late answer of an earlier test's update check may show its own dialog
    private fun privacyDialog() = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().lastOrNull()

    @Test
    fun agreeingOpensTheMainScreenAndIsRemembered() {
        val start = startApp()
        val dialog = privacyDialog()!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        val launcherIntent = shadowOf(start).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, launcherIntent.component!!.className)
        assertTrue(start.isFinishing)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launcherIntent).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        // Clears the list of shown dialogs, so the first launch's dialog cannot be found after the
        // second launch.
        ShadowDialog.reset()
        val again = startApp()
        assertEquals(null, privacyDialog())
        assertEquals(LauncherActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val start = startApp()
        privacyDialog()!!.findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(start.isFinishing)
        // A null intent means the start screen finished without opening any other screen.
        assertEquals(null, shadowOf(start).nextStartedActivity)
    }

    @Test
    fun mainScreenShowsBothTabsAndTheStorageFigures() {
        val server = AppServerStub()
        // The main screen makes server requests at start-up, so a server is started just for this
        // test.
        AppConfig.baseUrl = server.start(0)
        // a device of 64 GiB with 20 GiB free, in 4 KiB blocks
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 5242880, 5242880)
        val start = startApp()
        privacyDialog()!!.findViewById<View>(R.id.btn_agree).performClick()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Runs the main screen's posted work, which fills in the storage labels.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.findViewById<QMUITabSegment>(R.id.tabs).tabCount)
        // 16777216 blocks of 4096 bytes are 64 GiB, shown as "64.00GB". 5242880 free blocks are 20
        // GiB, leaving 44 GiB used.
        assertEquals("64.00GB", main.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals("44.00GB", main.findViewById<TextView>(R.id.tv_used_size).text.toString())
        // 44 of 64 is 68.75%, shown as "68%", so the fraction is cut off rather than rounded.
        assertEquals("68%", main.findViewById<TextView>(R.id.tv_percent).text.toString())
        server.stop()
    }
}
