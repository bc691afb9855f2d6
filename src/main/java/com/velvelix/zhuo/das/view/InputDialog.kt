/*
 * Fills the dialog_input layout with the given title, hint and starting text. Cancel dismisses,
 * and confirm hands over the current text as typed, untrimmed and possibly empty.
 */
package com.velvelix.zhuo.das.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.velvelix.zhuo.das.R

/** Asks for a name: the typed text goes to the listener on 确定; the caller dismisses. */
class InputDialog(
    context: Context,
    private val title: String,
    private val hint: String,
    private val text: String
) : Dialog(context) {

    /**
     * Null until setListener; confirm then does nothing.
     */
    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /**
     * The views exist only after setContentView, so the lookups come after it; onCreate runs on
     * the first show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        val edit = findViewById<EditText>(R.id.input_edit)
        findViewById<TextView>(R.id.input_title).text = title
        edit.hint = hint
        edit.setText(text)
        findViewById<TextView>(R.id.input_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.input_confirm).setOnClickListener {
            listener?.invoke(edit.text.toString())
        }
    }
}
