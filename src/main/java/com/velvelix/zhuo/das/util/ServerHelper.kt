package com.velvelix.zhuo.das.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.velvelix.zhuo.das.config.AppConfig

/** Online customer service: opens a QQ chat with the service account of AppConfig. */
object ServerHelper {
    fun openServer(context: Context?) {
        if (context == null) return
        val uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=${AppConfig.customerServiceQq}")
        try {
            // NEW_TASK lets a non-activity context start the chat.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "请先安装QQ，客服QQ: ${AppConfig.customerServiceQq}", Toast.LENGTH_SHORT).show()
        }
    }
}
