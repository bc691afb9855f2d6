/*
 * Checks for a newer app version by posting the package name to api/checkVersion and comparing the
 * answer's versionName with the installed one. A newer version shows the update dialog on the
 * resumed activity. That activity is known through lifecycle callbacks, which trackResumedActivity
 * registers on the first call, and it is held weakly.
 */
package com.velvelix.zhuo.das.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.velvelix.zhuo.das.App
import com.velvelix.zhuo.das.entity.AppUpdateModel
import com.velvelix.zhuo.das.entity.AppUpdateResp
import io.reactivex.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import java.lang.ref.WeakReference

/** Update check: asks the server for the newest version; a newer one shows a dialog with renewContent. */
object CheckVersionUtils {
    private var trackedApp: Application? = null
    /**
     * Weak, so a closed activity can still be collected; null while no activity is resumed.
     */
    private var resumed: WeakReference<Activity>? = null

    @JvmStatic
    fun checkVersion() {
        // Registers before the request, so an activity resumed while the request runs is known
        // when the answer arrives.
        trackResumedActivity()
        val app = App.getInstance()
        RxHttp.postForm("api/checkVersion")
            .add("packageName", app.packageName)
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // versionName can be null; "" then parses to [0], so any remote version with a
                // non-zero part counts as newer.
                val current = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
                if (it.code == 200 && isNewer(it.obj.versionName, current)) {
                    resumed?.get()?.let { activity -> showUpdateDialog(activity, it.obj) }
                }
            }, { it.printStackTrace() })
    }

    /** Compares dotted version names part by part as numbers: "2.3.0" is newer than "2.2.10". */
    fun isNewer(remote: String, current: String): Boolean {
        // Parts that are no number count as 0, e.g. "1.2-beta" reads as [1, 0].
        val r = remote.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val c = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        // A missing part counts as 0, so "1.2" and "1.2.0" are equal and the result is false.
        for (i in 0 until maxOf(r.size, c.size)) {
            val a = r.getOrElse(i) { 0 }
            val b = c.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    private fun showUpdateDialog(activity: Activity, model: AppUpdateModel) {
        // No dialog for an activity that is closing, since its window is going away.
        if (activity.isFinishing) return
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("发现新版本 V${model.versionName}")
            .setMessage(model.renewContent)
            .addAction("以后再说") { dialog, _ -> dialog.dismiss() }
            .addAction("立即更新") { dialog, _ ->
                dialog.dismiss()
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.apkUrl)))
            }
            .show()
    }

    private fun trackResumedActivity() {
        val app = App.getInstance()
        // Registers the callbacks only once per Application.
        if (trackedApp === app) return
        trackedApp = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears only when the paused activity is the one held, so a later activity's
                // reference survives.
                if (resumed?.get() === activity) resumed = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
