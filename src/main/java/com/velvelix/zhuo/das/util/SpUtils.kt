/*
 * Wraps a private SharedPreferences file for int values; getInt returns defValue for a missing
 * key.
 */
package com.velvelix.zhuo.das.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Values kept in one named SharedPreferences file.
 */
class SpUtils(context: Context, name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putInt(key: String, value: Int) {
        // apply writes to disk in the background; the new value can be read at once.
        preferences.edit().putInt(key, value).apply()
    }
}
