/*
 * Keeps one shared handle to the CleverTap SDK and turns the app's current user and lesson into
 * CleverTap profile maps. setupDefaultInstance must run first; until then every push method
 * returns without sending anything. userClevertapProfile builds the full profile from
 * GarbeTiaManager's current user. onUserLogin and updateCurrentUserProfile both pass that map to
 * the SDK's onUserLogin. updateCurrentLesson pushes only the three lesson keys.
 */
package com.garbetia.app.core.clevertap

import com.clevertap.android.sdk.CleverTapAPI
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.Lesson

class CleverTapController {

    companion object {
        /**
         * Created on the first read of this property, so getSharedInstance never sees null here.
         */
        private var instance: CleverTapController? = null
            get() {
                if (field == null) {
                    field = CleverTapController()
                }
                return field
            }

        fun getSharedInstance() = instance!!
        /**
         * Gives Java callers a getter named sharedInstanceValue, so it does not clash with
         * getSharedInstance.
         */
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: CleverTapController get() = getSharedInstance()
    }

    /**
     * Null until setupDefaultInstance runs; the safe calls below turn every push into a no-op in
     * that state.
     */
    private var cleverTapAPI: CleverTapAPI? = null

    fun setupDefaultInstance(cleverTapAPI: CleverTapAPI) {
        this.cleverTapAPI = cleverTapAPI
    }

    fun pushEvent(eventName: String, parameters: HashMap<String, Any>) {
        cleverTapAPI?.pushEvent(eventName, parameters)
    }

    /**
     * Needs both a signed-in user and a configured SDK, otherwise nothing is pushed. A null
     * English or local name goes out as an empty string.
     */
    fun updateCurrentLesson(lesson: Lesson) {
        val currentUser = GarbeTiaManager.getSharedInstance().currentUser ?: return
        if (cleverTapAPI == null) {
            return
        }

        val profile: HashMap<String, Any> = HashMap()

        profile["currentLessonId"] = lesson.lessonId
        profile["currentLessonName"] = lesson.eName ?: ""
        profile["currentLessonLocalName"] = lesson.localName ?: ""

        cleverTapAPI?.pushProfile(profile)
    }

    /**
     * Returns an empty map when there is no current user or no SDK. Optional fields such as class,
     * region, teacher and email are added only when non-null, so a missing value leaves its key
     * out instead of sending a blank.
     */
    fun userClevertapProfile(): HashMap<String, Any> {
        val profile: HashMap<String, Any> = HashMap()

        val currentUser = GarbeTiaManager.getSharedInstance().currentUser ?: return profile

        if (cleverTapAPI == null) {
            return profile
        }

        val firstName = currentUser.profile?.firstName
        val lastName = currentUser.profile?.lastName
        val phoneNumber = currentUser.phone
        val dob = currentUser.profile?.dob

        // The phone number is used as both the identity key and the phone field.
        profile["Identity"] = phoneNumber
        profile["Phone"] = phoneNumber
        profile["DOB"] = dob ?: ""

        // First and last name are joined with one space, so "A" and "B" give "A B".
        profile["Name"] = "$firstName $lastName"

        profile["AppVersion"] = GarbeTiaApp.instance.version
        profile["Language"] = TYLanguageSettings.sharedInstance.currentLanguage.displayName

        currentUser.className?.let {
            profile["ClassName"] = it
        }

        currentUser.regionName?.let {
            profile["RegionName"] = it
        }

        currentUser.teacher?.let {
            profile["Teacher"] = it
        }

        currentUser.emailId?.let {
            profile["Email"] = it
        }

        currentUser.profile?.let {
            // Gender code 1 maps to "M"; any other value, 0 included, maps to "F". The key is set
            // only when a profile exists.
            profile["Gender"] = if (it.gender == 1) "M" else "F"
        }

        currentUser.course?.let {
            profile["course"] = it
        }

        currentUser.currentLesson?.let {
            profile["currentLessonId"] = it.lessonId
            profile["currentLessonName"] = it.eName ?: ""
            profile["currentLessonLocalName"] = it.localName ?: ""
        }

        currentUser.organization?.let {
            profile["organization"] = it.name
        }

        // Besides the three flat lesson keys above, the whole lesson object is also stored under
        // currentLesson.
        currentUser.currentLesson?.let {
            profile["currentLesson"] = it
        }

        return profile
    }

    fun onUserLogin() {
        val currentUser = GarbeTiaManager.getSharedInstance().currentUser ?: return
        if (cleverTapAPI == null) {
            return
        }

        val profile = userClevertapProfile()

        cleverTapAPI?.onUserLogin(profile)
    }

    /**
     * Takes the same path as onUserLogin: it rebuilds the full profile and sends it through the
     * SDK's onUserLogin.
     */
    fun updateCurrentUserProfile() {
        val currentUser = GarbeTiaManager.getSharedInstance().currentUser ?: return
        if (cleverTapAPI == null) {
            return
        }

        val profile = userClevertapProfile()

        cleverTapAPI?.onUserLogin(profile)
    }
}
