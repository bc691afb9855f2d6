package com.velvelix.zhuo.das

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.velvelix.zhuo.das.activity.LauncherActivity
import com.velvelix.zhuo.das.activity.MainActivity
import com.velvelix.zhuo.das.activity.StartActivity
import com.velvelix.zhuo.das.config.AppConfig
import com.velvelix.zhuo.das.server.AppServerStub
import com.velvelix.zhuo.das.util.ApkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1 start and J2 main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun startApp(): StartActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return start
    }

    @Test
    fun agreeingOpensTheMainScreenAndIsRemembered() {
        val start = startApp()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        val launcherIntent = shadowOf(start).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, launcherIntent.component!!.className)
        assertTrue(start.isFinishing)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launcherIntent).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        ShadowDialog.reset()
        val again = startApp()
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(LauncherActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val start = startApp()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(start.isFinishing)
        assertEquals(null, shadowOf(start).nextStartedActivity)
    }

    @Test
    fun mainScreenShowsBothTabsAndTheStorageFigures() {
        val server = AppServerStub()
        AppConfig.baseUrl = server.start(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.findViewById<QMUITabSegment>(R.id.tabs).tabCount)
        val sizes = ApkUtils.getStorageInfo(main)
        assertEquals(sizes[0], main.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals(sizes[1], main.findViewById<TextView>(R.id.tv_used_size).text.toString())
        assertEquals(sizes[2], main.findViewById<TextView>(R.id.tv_percent).text.toString())
        assertTrue(sizes[2].endsWith("%"))
        assertFalse(sizes[0].isEmpty())
        server.stop()
    }
}
