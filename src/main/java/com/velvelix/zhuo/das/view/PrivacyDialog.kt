package com.velvelix.zhuo.das.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Button
import com.velvelix.zhuo.das.R

/**
 * The user agreement and privacy policy dialog shown on the first start; the agreement is
 * remembered, so later starts go straight on.
 */
class PrivacyDialog private constructor(activity: Activity, listener: OnClickBottomListener) : Dialog(activity) {

    interface OnClickBottomListener {
        fun onPositiveClick()

        fun onNegtiveClick()
    }

    init {
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
            dismiss()
            listener.onPositiveClick()
        }
        findViewById<Button>(R.id.btn_disagree).setOnClickListener {
            dismiss()
            listener.onNegtiveClick()
        }
    }

    companion object {
        private const val PREFS = "privacy"
        private const val KEY_AGREED = "agreed"

        /** Shows the dialog unless the user has agreed before; returns whether it is shown. */
        @JvmStatic
        fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
            if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
                return false
            }
            PrivacyDialog(activity, listener).show()
            return true
        }
    }
}
