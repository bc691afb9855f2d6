/*
 * Keeps the personal-recommendation flag in the private "settings" preferences; the key exists
 * only after setNoticeOpen has run once.
 */
package com.velvelix.zhuo.das.common

import android.content.Context
import android.content.SharedPreferences
import com.velvelix.zhuo.das.App

/** Stored user settings: the personal-recommendation state, present only once it was stored. */
object SettingsPrefs {
    private const val KEY_NOTICE_OPEN = "notice_open"

    private fun prefs(): SharedPreferences =
        App.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun hasNoticeState(): Boolean = prefs().contains(KEY_NOTICE_OPEN)

    /**
     * Reads true while nothing has been stored yet.
     */
    fun isNoticeOpen(): Boolean = prefs().getBoolean(KEY_NOTICE_OPEN, true)

    fun setNoticeOpen(open: Boolean) {
        prefs().edit().putBoolean(KEY_NOTICE_OPEN, open).apply()
    }
}
