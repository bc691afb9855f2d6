package com.velvelix.zhuo.das

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvelix.zhuo.das.activity.StartActivity
import com.velvelix.zhuo.das.config.AppConfig
import com.velvelix.zhuo.das.server.AppServerStub
import com.velvelix.zhuo.das.view.PrivacyDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The README's start command (not one of the tests: its name matches no test pattern): starts the
 * stand-in server and the app from StartActivity, agrees in the privacy dialog, follows the
 * screens the app opens, prints the texts on the last one and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = AppServerStub()
        AppConfig.baseUrl = server.start(0)
        // the device's storage: 64 GiB, 20 GiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 5242880, 5242880)
        var activity: android.app.Activity = launch()
        ShadowDialog.getLatestDialog()?.let { dialog ->
            println("Dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            dialog.findViewById<View>(R.id.btn_agree).performClick()
        }
        var next: Intent? = shadowOf(activity).nextStartedActivity
        while (next != null) {
            println("-> " + next.component!!.className)
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            idle()
            next = shadowOf(activity).nextStartedActivity
        }
        val root = activity.window.decorView
        println("Screen " + activity.javaClass.simpleName + ": " + texts(root).joinToString(" | "))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("Dialog " + it.javaClass.simpleName + ": " + texts(it.window!!.decorView).joinToString(" | "))
        }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/screen.png")
        server.stop()
    }

    companion object {
        /**
         * Starts StartActivity in one go, as the host does, then idles the main looper until its
         * splash coroutine has shown the privacy dialog or opened the next screen.
         */
        fun launch(): StartActivity {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            val end = System.currentTimeMillis() + 30_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (ShadowDialog.getShownDialogs().any { it is PrivacyDialog && it.isShowing } ||
                    shadowOf(start).peekNextStartedActivity() != null) return start
                Thread.sleep(10)
            }
            return start
        }
    }

    private fun idle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
