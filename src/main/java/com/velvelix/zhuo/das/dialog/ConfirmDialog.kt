/*
 * Shows a fixed tip dialog that back presses and outside touches cannot dismiss. Its positive
 * button, styled with backgroundRes, calls event with 1 and ignores repeat clicks within 200 ms.
 */
package com.velvelix.zhuo.das.dialog

import android.app.Dialog
import android.content.Context
import com.velvelix.zhuo.das.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class ConfirmDialog(context: Context, backgroundRes: Int, event: (_type: Int) -> Unit) : Dialog(context, R.style.Custom_Progress) {
    init {
        this.setContentView(R.layout.inc_white_tip_dialog)
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(backgroundRes)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setOnClickListener(DebounceClickListener(findViewById<QMUIAlphaTextView>(R.id.tvPositive), 200) {
            event(1)
        })
    }
}
