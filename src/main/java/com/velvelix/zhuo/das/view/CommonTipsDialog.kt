/*
 * Builds a confirm dialog in code. showDialog lays out the title, the content and a right-aligned
 * row of two text buttons in a white, padded vertical layout. It fills the public view fields,
 * shows the dialog and returns it. Either button dismisses the dialog before calling its listener
 * method.
 */
package com.velvelix.zhuo.das.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Plain confirm dialog: title, text, a left button that closes it and a right button. */
class CommonTipsDialog(context: Context) : Dialog(context) {

    /**
     * Both methods have empty defaults, so a caller overrides only the button it cares about.
     */
    interface TipListener {
        fun doLeftEvent(dialog: CommonTipsDialog) {}
        fun doRightEvent(dialog: CommonTipsDialog) {}
    }

    /**
     * Set only by showDialog; because they are lateinit, reading them on a dialog built another
     * way throws.
     */
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var leftButton: TextView
    lateinit var rightButton: TextView

    companion object {
        /** leftColor/rightColor are color resources; 0 keeps the default. */
        @JvmStatic
        fun showDialog(
            context: Context,
            title: String,
            content: String,
            leftText: String,
            rightText: String = "确定",
            leftColor: Int = 0,
            rightColor: Int = 0,
            listener: TipListener? = null
        ): CommonTipsDialog {
            val dialog = CommonTipsDialog(context)
            // 16 dp in pixels, e.g. 48 on a density-3 screen; half of it pads the buttons and the
            // text.
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.setPadding(pad, pad, pad, pad)
            root.setBackgroundColor(Color.WHITE)
            dialog.titleView = TextView(context).apply { text = title; textSize = 17f; setTextColor(Color.BLACK) }
            dialog.contentView = TextView(context).apply { text = content; setPadding(0, pad / 2, 0, pad) }
            val buttons = LinearLayout(context)
            // END pushes both buttons to the trailing side.
            buttons.gravity = Gravity.END
            dialog.leftButton = TextView(context).apply {
                text = leftText
                setPadding(pad, pad / 2, pad, pad / 2)
                if (leftColor != 0) setTextColor(ContextCompat.getColor(context, leftColor))
                setOnClickListener { dialog.dismiss(); listener?.doLeftEvent(dialog) }
            }
            dialog.rightButton = TextView(context).apply {
                text = rightText
                setPadding(pad, pad / 2, pad, pad / 2)
                if (rightColor != 0) setTextColor(ContextCompat.getColor(context, rightColor))
                setOnClickListener { dialog.dismiss(); listener?.doRightEvent(dialog) }
            }
            buttons.addView(dialog.leftButton)
            buttons.addView(dialog.rightButton)
            root.addView(dialog.titleView)
            root.addView(dialog.contentView)
            root.addView(buttons)
            dialog.setContentView(root)
            // The dialog is already visible when returned; callers may still change its views
            // through the fields.
            dialog.show()
            return dialog
        }
    }
}
