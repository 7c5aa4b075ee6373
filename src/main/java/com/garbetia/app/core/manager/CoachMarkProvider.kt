/*
 * Looks up coach mark settings by activity name from a JSON configuration in the app's raw
 * resources. The configuration is parsed once, the first time sharedInstance is read, and kept in
 * a companion field. Both lookups then scan its activities for a matching name. Either lookup
 * returns an empty list or false when the configuration is missing, the feature is switched off,
 * or no activity matches.
 */
package com.garbetia.app.core.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbetia.app.R
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.models.Activity
import com.garbetia.app.core.models.CoachMarksConfiguration
import com.garbetia.app.core.models.CoachmarkItem
import com.garbetia.app.utility.Utils

class CoachMarkProvider {

    companion object {
        private var instance: CoachMarkProvider? = null
        private var coachMarksConfiguration : CoachMarksConfiguration? = null

        @get:JvmName("sharedInstanceValue")
        val sharedInstance: CoachMarkProvider
            get() {
                if (instance == null) {
                    instance =
                        CoachMarkProvider()
                    // Only the first access parses the file, and later calls reuse the stored
                    // configuration.
                    val type = object : TypeToken<CoachMarksConfiguration>() {}.type
                    coachMarksConfiguration = Gson().fromJson(
                        Utils.readFileFromRawDirectory(
                            R.raw.coach_marks_configuration,
                            GarbeTiaApp.instance
                        ), type)
                }
                return instance!!
            }
        fun getSharedInstance() = sharedInstance
    }

    /**
     * Returns the coach marks of the first activity whose name equals the argument, so any later
     * activity with the same name is ignored.
     */
    fun getCoachmarksBasedOnActivity(activityName: String?) : List<CoachmarkItem> {
        if (coachMarksConfiguration != null && coachMarksConfiguration!!.isFeatureEnabled) {
            val activities : List<Activity> = coachMarksConfiguration?.activities ?: emptyList()
            for(activity in activities) {
                if(activity.name == activityName) {
                     return activity.coachmarks
                }
            }
            }
        return emptyList()
        }

    fun getShouldShownOnLaunchStatus(activityName: String?) : Boolean {
        if (coachMarksConfiguration != null && coachMarksConfiguration!!.isFeatureEnabled) {
            val activities : List<Activity> = coachMarksConfiguration?.activities ?: emptyList()
            for(activity in activities) {
                if(activity.name == activityName) {
                    return activity.shouldShownOnLaunch
                }
            }
        }
        return false
    }
}
