/*
 * Stores the logged-in user as Gson JSON under one preference key and keeps a failure counter per
 * module for the pretest. Saving and fetching also push the user into GarbeTiaManager, so the
 * in-memory current user matches the stored one. Logging out clears the counters of four modules,
 * then clears the user in both places.
 */
package com.garbetia.app.core.cache.file

import com.google.gson.Gson
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.utility.PreferenceHelper

class UserSharedPreferences {
    companion object {
        private const val USER_SHARED_PREF_KEY = "USER_LOGGED_IN"
        private const val PRETEST_TEST_KEY = "PRETEST"

        /**
         * The manager is updated before the preference write, and the handler is called
         * synchronously with true in every case.
         */
        fun saveUser(user: User, completionHandler: (success: Boolean) -> Unit) {
            GarbeTiaManager.sharedInstance.setCurrentUser(user)
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            val json = Gson().toJson(user)
            PreferenceHelper.set(prefs, USER_SHARED_PREF_KEY, json)
            completionHandler(true)
        }

        fun pretestFailureCount(module: String): Int {
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            // The key is the prefix joined to the module string, e.g. module "abc" gives
            // "PRETESTabc"; a module never counted reads as 0.
            val key = PRETEST_TEST_KEY + module
            return prefs.getInt(key, 0)
        }

        /**
         * A pass resets the counter and a failure adds one, e.g. 2 then a failure gives 3, and a
         * later pass gives 0.
         */
        fun updatePretest(module: String, status: Boolean) {
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            val key = PRETEST_TEST_KEY + module
            var failureCount = prefs.getInt(key, 0)
            if (status) {
                failureCount = 0
            } else {
                failureCount++
            }
            PreferenceHelper.set(prefs, key, failureCount)
        }

        private fun clearPretest(module: String) {
            val key = PRETEST_TEST_KEY + module
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            PreferenceHelper.set(prefs, key, 0)
        }

        /**
         * Only the conversation, grammar, vocabulary and phonics counters are reset; the user is
         * then cleared in memory before the stored JSON is set to null.
         */
        fun setUserNull() {
            clearPretest(Module.CONVERSATION.lessonType)
            clearPretest(Module.GRAMMAR.lessonType)
            clearPretest(Module.VOCABULARY.lessonType)
            clearPretest(Module.PHONICS.lessonType)
            GarbeTiaManager.sharedInstance.setCurrentUser(null)
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            PreferenceHelper.set(prefs, USER_SHARED_PREF_KEY, null)
        }

        /**
         * The handler is called synchronously, with null when nothing is stored; otherwise the
         * parsed user also becomes the manager's current user first.
         */
        fun fetchUser(completionHandler: (user: User?) -> Unit) {
            val prefs = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            val stringObj = prefs.getString(USER_SHARED_PREF_KEY, null)
            if (stringObj != null) {
                val user = Gson().fromJson(stringObj, User::class.java)
                GarbeTiaManager.sharedInstance.setCurrentUser(user)
                completionHandler(user)
            } else {
                completionHandler(null)
            }
        }
    }
}
