// Stand-in for Anko's intent helpers (org.jetbrains.anko): builds the Intent with the extras and
// starts the screen.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        val extras = Bundle()
        for ((key, value) in params) {
            // Anko stores an ArrayList as Serializable and throws AnkoException on a type it
            // lacks; this stub sends an all-Parcelable (or empty) ArrayList as a Parcelable list
            // and throws IllegalArgumentException.
            when (value) {
                null -> extras.putSerializable(key, null)
                is Int -> extras.putInt(key, value)
                is Long -> extras.putLong(key, value)
                is Boolean -> extras.putBoolean(key, value)
                is String -> extras.putString(key, value)
                is ArrayList<*> -> if (value.all { it is Parcelable }) {
                    @Suppress("UNCHECKED_CAST")
                    extras.putParcelableArrayList(key, value as ArrayList<Parcelable>)
                } else extras.putSerializable(key, value)
                is Parcelable -> extras.putParcelable(key, value)
                is Serializable -> extras.putSerializable(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        intent.putExtras(extras)
        return intent
    }
}
