/*
 * Shows a given image with two buttons. Close just dismisses; open dismisses and then calls the
 * listener. The constructor is private, so show() is the only way in, and it shows the dialog at
 * once.
 */
package com.velvelix.zhuo.das.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.velvelix.zhuo.das.R

/** The VIP promotion: shows the server's image; its button opens the VIP screen. */
class VipAdDialog private constructor(context: Context, image: Drawable, listener: VipDialogListener) :
    Dialog(context) {

    interface VipDialogListener {
        fun onVipCenterClicked()
    }

    companion object {
        @JvmStatic
        fun show(context: Context, image: Drawable, listener: VipDialogListener): VipAdDialog {
            val dialog = VipAdDialog(context, image, listener)
            dialog.show()
            return dialog
        }
    }

    init {
        // Content is set before the findViewById calls, which need all three ids in this layout.
        setContentView(R.layout.dialog_vip_ad)
        findViewById<ImageView>(R.id.iv_vip_ad)!!.setImageDrawable(image)
        findViewById<View>(R.id.qtv_open_vip)!!.setOnClickListener {
            dismiss()
            listener.onVipCenterClicked()
        }
        findViewById<View>(R.id.iv_vip_ad_close)!!.setOnClickListener { dismiss() }
    }
}
