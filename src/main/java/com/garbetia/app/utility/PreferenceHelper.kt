package com.garbetia.app.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's preferences file: the default one under the name "Garbetia.sp", else the file named spName.
 */
object PreferenceHelper {
    var spName = "Garbetia.sp"
        private set

    fun setSpName(name: String) {
        spName = name
    }

    fun defaultPrefs(context: Context): SharedPreferences =
        if (spName == "Garbetia.sp") PreferenceManager.getDefaultSharedPreferences(context)
        else context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    /** Stores value under key; null removes the key. */
    operator fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    @JvmName("setValue")
    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        when (value) {
            is String? -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        editor.apply()
    }
}
