/*
 * Records in the default shared preferences whether coach marks have been shown for each activity
 * name, stored as one JSON object under a single key. Writes read the whole object, change one
 * entry and write it back, while reads parse it and fall back to false.
 */
package com.garbetia.app.core.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.utility.PreferenceHelper.set

class CoachMarkPreferences {

    companion object {

        /**
         * Preference key holding the JSON map of activity name to shown status
         */
        const val COACHMARK_SHARED_PREF_KEY = "COACHMARK_SHOWN_STATUS"
        /**
         * Update coachmark visit status
         */
        fun updateCoachmarkVisit(activityName: String, shownStatus : Boolean) {
            val sharedPref = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            val jsonText = sharedPref.getString(COACHMARK_SHARED_PREF_KEY, null)
            // With nothing stored yet, a new map holding just this entry is written.
            if (jsonText == null) {
                val contentMap = hashMapOf<String, Any>()
                contentMap[activityName] = shownStatus
                val data = Gson().toJson(contentMap)
                sharedPref.set(COACHMARK_SHARED_PREF_KEY, data)
            }
            else {
                // Otherwise the existing JSON is parsed, the entry for this activity is added or
                // replaced, and the whole map is saved again.
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                val resultMap : HashMap<String, Any> = Gson().fromJson(jsonText, type)
                resultMap[activityName] = shownStatus
                val data = Gson().toJson(resultMap)
                sharedPref.set(COACHMARK_SHARED_PREF_KEY, data)

            }
        }

        fun getShownStatusBasedOnActivityName(activityName : String) : Boolean {
            val sharedPref = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
            val jsonText = sharedPref.getString(COACHMARK_SHARED_PREF_KEY, null)
            // Returns false when nothing has been stored or the activity has no entry, so an
            // activity not yet recorded counts as not shown.
            return if (jsonText == null)
                false
            else {
                val type = object : TypeToken<HashMap<String,Boolean>>() {}.type
                val resultMap : HashMap<String,Boolean> = Gson().fromJson(jsonText, type)
                if(resultMap.containsKey(activityName)) {
                    resultMap[activityName]!!
                } else {
                    false
                }
            }
        }
    }
}
