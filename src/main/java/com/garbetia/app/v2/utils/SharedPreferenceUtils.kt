/*
 * Reads and writes single boolean, string and long values, and removes chosen groups of keys, all
 * in one preferences store. Each call looks up PreferenceHelper.spName again, so changing that
 * name switches every later read and write to the new store. Writes use commit, so they are
 * applied synchronously before the call returns.
 */
package com.garbetia.app.v2.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.v2.V2GarbeTiaApp

class SharedPreferenceUtils {

    companion object {

        /**
         * Each access builds a fresh editor. When PreferenceHelper.spName is "Garbetia.sp", the
         * default shared preferences are used; otherwise the file with that name is used.
         */
        private val editor: SharedPreferences.Editor
            get() = if (PreferenceHelper.spName == "Garbetia.sp") {
                PreferenceManager.getDefaultSharedPreferences(V2GarbeTiaApp.getGlobalContext()).edit()
            } else {
                (V2GarbeTiaApp.getGlobalContext()).getSharedPreferences(PreferenceHelper.spName, Context.MODE_PRIVATE).edit()
            }

        /**
         * Returns the same store as the editor getter, for read-only access.
         */
        private val withoutEditor: SharedPreferences
            get() = if (PreferenceHelper.spName == "Garbetia.sp") {
                PreferenceManager.getDefaultSharedPreferences(V2GarbeTiaApp.getGlobalContext())
            } else {
                V2GarbeTiaApp.getGlobalContext().getSharedPreferences(PreferenceHelper.spName, Context.MODE_PRIVATE)
            }

        /**
         * Returns commit's result, which is false when the write to storage failed.
         */
        fun update(key: String, value: Boolean): Boolean {
            val e = editor
            e.putBoolean(key, value)
            return e.commit()
        }

        fun getBoolean(key: String): Boolean {
            return withoutEditor.getBoolean(key, false)
        }

        fun update(key: String, value: String?): Boolean {
            val e = editor
            e.putString(key, value)
            return e.commit()
        }

        fun update(key: String, value: Long): Boolean {
            val e = editor
            e.putLong(key, value)
            return e.commit()
        }

        /**
         * A missing key reads as 0, so a stored 0 cannot be told apart from an absent key.
         */
        fun getLong(key: String): Long {
            return withoutEditor.getLong(key, 0)
        }

        fun getString(key: String): String? {
            return withoutEditor.getString(key, null)
        }

        /**
         * Removes every key in the currently selected store, not only the keys named in
         * V2Constants.
         */
        fun clearAllForLogout() {
            val e = editor
            e.clear()
            e.commit()
        }

        fun clearForMu() {
            val e = editor
            e.remove("DATASYNC_KEY")
            e.remove(V2Constants.SP.BEGINNER)
            e.remove(V2Constants.SP.FIRST_TIME)
            e.remove(V2Constants.SP.SHOULD_TAKE_PRE_TEST)
            e.commit()
        }

        /**
         * Removes the same keys as clearForMu, plus PYTHON_DT_UPLOAD_COMPLETE.
         */
        fun clearForLanguageChange() {
            val e = editor
            e.remove("DATASYNC_KEY")
            e.remove(V2Constants.SP.BEGINNER)
            e.remove(V2Constants.SP.FIRST_TIME)
            e.remove(V2Constants.SP.SHOULD_TAKE_PRE_TEST)
            e.remove(V2Constants.SP.PYTHON_DT_UPLOAD_COMPLETE)
            e.commit()
        }

        /**
         * Resets only BEGINNER and FIRST_TIME and leaves the pre-test and upload flags in place.
         */
        fun clearKeysBeforePythonDtUpload() {
            val e = editor
            e.remove(V2Constants.SP.BEGINNER)
            e.remove(V2Constants.SP.FIRST_TIME)
            e.commit()
        }

        fun clearStateForUserStuckAtCrash700() {
            val e = editor
            e.remove(V2Constants.SP.BEGINNER)
            e.remove(V2Constants.SP.FIRST_TIME)
            e.remove(V2Constants.SP.PYTHON_DT_UPLOAD_COMPLETE)
            e.commit()
        }
    }
}
