/*
 * Names the app's analytics events and sends each one through the shared CleverTapController, so
 * nothing reaches CleverTap until that controller holds an SDK instance. Each method builds a
 * fresh HashMap of properties. Lesson-related events start from lesson.asCTParamers() and add
 * their own keys, while the rest fill a new map or send an empty one. The class holds no state
 * beyond its lazily created shared instance.
 */
package com.garbetia.app.core.clevertap

import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.models.Lesson

class CleverTapEvents {
    companion object {
        private var instance: CleverTapEvents? = null
            get() {
                if (field == null) {
                    field = CleverTapEvents()
                }
                return field
            }
        fun getSharedInstance() = instance!!
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: CleverTapEvents get() = getSharedInstance()
    }

    /**
     * The profile is pushed through onUserLogin before the Login event is sent, so the event
     * follows the identity update on the SDK.
     */
    fun loginEvent() {
        CleverTapController.getSharedInstance().onUserLogin()

        CleverTapController.getSharedInstance().pushEvent("Login", HashMap())
    }

    fun logoutEvent() {
        CleverTapController.getSharedInstance().pushEvent("Logout", HashMap())
    }

    /**
     * The coachmark key is the only property, and it uses the same "key" name as
     * coachmarkDismissedEvent.
     */
    fun coachmarkShownEvent(key: String) {
        CleverTapController.getSharedInstance()
            .pushEvent("CoachmarkShown", HashMap<String, Any>().also { it["key"] = key })
    }

    fun coachmarkDismissedEvent(key: String) {
        CleverTapController.getSharedInstance()
            .pushEvent("CoachmarkDismissed", HashMap<String, Any>().also { it["key"] = key })
    }

    /**
     * Reads the version from the app instance at call time; appOpen sends the same "version"
     * property under the AppOpen name.
     */
    fun appVersionEvent() {
        val version = GarbeTiaApp.instance.version

        CleverTapController.getSharedInstance()
            .pushEvent("AppVersion", HashMap<String, Any>().also { it["version"] = version })
    }

    fun profileSetupEvent() {
        CleverTapController.getSharedInstance().pushEvent("ProfileSetup", HashMap())
    }

    fun appOpen() {
        val version = GarbeTiaApp.instance.version

        CleverTapController.getSharedInstance()
            .pushEvent("AppOpen", HashMap<String, Any>().also { it["version"] = version })
    }

    fun tapALesson(lesson: Lesson) {
        CleverTapController.getSharedInstance()
            .pushEvent("TapLesson", lesson.asCTParamers())
    }

    fun unlockLesson(lesson: Lesson) {
        CleverTapController.getSharedInstance()
            .pushEvent("UnlockLesson", lesson.asCTParamers())
    }

    fun unlockPitstop(pitstopId: String) {
        CleverTapController.getSharedInstance().pushEvent("UnlockPitstop", HashMap<String, Any>().apply {
            this["pitstopId"] = pitstopId
        })
    }

    fun completeAllPitstops() {
        CleverTapController.getSharedInstance().pushEvent("CompleteAllPitstops", HashMap())
    }

    fun closeLessonPopup(lesson: Lesson) {
        CleverTapController.getSharedInstance()
            .pushEvent("CloseLessonPopup", lesson.asCTParamers())
    }

    fun openPreTest(exercise: String, lesson: Lesson) {
        // The lesson properties are extended with pretestId. It is taken from the caller here, but
        // from lesson.pretestId() in skipPreTest.
        CleverTapController.getSharedInstance().pushEvent("StartPretest", lesson.asCTParamers().apply {
            this["pretestId"] = exercise
        })
    }

    fun skipPreTest(lesson: Lesson) {
        CleverTapController.getSharedInstance().pushEvent("SkipPretest", lesson.asCTParamers().apply {
            this["pretestId"] = lesson.pretestId()
        })
    }

    /**
     * Only the module name is sent; no lesson properties are attached.
     */
    fun turnOffPreTest(module: String) {
        CleverTapController.getSharedInstance().pushEvent("TurnOffPretest", HashMap<String, Any>().apply {
            this["module"] = module
        })
    }

    /**
     * score goes out as correctAnswers and totalScore as totalQuestions. A pretest with 7 of 10
     * right sends correctAnswers=7 and totalQuestions=10 alongside the lesson properties.
     */
    fun endPreTest(exercise: String, score: Int, totalScore: Int, lesson: Lesson) {
        CleverTapController.getSharedInstance().pushEvent("EndPretest", lesson.asCTParamers().apply {
            this["pretestId"] = exercise
            this["correctAnswers"] = score
            this["totalQuestions"] = totalScore
        })
    }

    fun cancelPreTest(exercise: String, lesson: Lesson) {
        CleverTapController.getSharedInstance().pushEvent("CancelPretest", lesson.asCTParamers().apply {
            this["pretestId"] = exercise
        })
    }

    /**
     * isOffline is stored as a Boolean value, not as a string.
     */
    fun startVideo(videoId: String, isOffline: Boolean, lesson: Lesson) {
        CleverTapController.getSharedInstance().pushEvent("StartVideo", lesson.asCTParamers().apply {
            this["videoId"] = videoId
            this["isOffline"] = isOffline
        })
    }

    /**
     * No event is pushed directly from here. Closing is reported through
     * LessonComponentEvents.closeLesson with the component type "video".
     */
    fun closeVideo(videoId: String, lesson: Lesson) {
        lesson.asCTParamers().also { it["videoId"] = videoId }
        LessonComponentEvents.getSharedInstance().closeLesson("video", videoId, lesson)
    }

    /**
     * EndVideo carries the lesson properties plus the videoId.
     */
    fun endVideo(videoId: String, lesson: Lesson) {
        val props = lesson.asCTParamers().apply {
            this["videoId"] = videoId
        }
        CleverTapController.getSharedInstance().pushEvent("EndVideo", props)
    }

    /**
     * Sends the pitstopId together with the number of wordlists passed in by the caller.
     */
    fun openPitstop(pitstopId: String, numberOfWordlists: Int) {
        CleverTapController.getSharedInstance().pushEvent("OpenPitstop", HashMap<String, Any>().also { it["pitstopId"] = pitstopId; it["numberOfWordlists"] = numberOfWordlists })
    }

    fun closePitstop(pitstopId: String) {
        CleverTapController.getSharedInstance().pushEvent("ClosePitstop", HashMap<String, Any>().also { it["pitstopId"] = pitstopId })
    }

    fun openMastery() {
        CleverTapController.getSharedInstance().pushEvent("OpenMastery", HashMap<String, Any>())
    }

    fun closeMastery() {
        CleverTapController.getSharedInstance().pushEvent("CloseMastery", HashMap<String, Any>())
    }

    fun openSpech() {
        CleverTapController.getSharedInstance().pushEvent("OpenSpeech", HashMap<String, Any>())
    }

    fun closeSpeech() {
        CleverTapController.getSharedInstance().pushEvent("CloseSpeech", HashMap<String, Any>())
    }

    fun downloadVideo(lesson: Lesson) {
        lesson.asCTParamers().also {
            // Uses the first video id among the lesson's components. A null details, components or
            // video list falls back to an empty string.
            val videoId = lesson.details?.components?.video?.first() ?: ""
            it["videoId"] = videoId
            CleverTapController.getSharedInstance().pushEvent("DownloadVideo", it)
        }
    }

    fun watchOfflineVideo(lesson: Lesson) {
        lesson.asCTParamers().also {
            CleverTapController.getSharedInstance().pushEvent("WatchOfflineVideo", it)
        }
    }

    /**
     * A null lesson still sends the event, with an empty property map.
     */
    fun doOfflineExercise(lesson: Lesson?) {
        (lesson?.asCTParamers() ?: HashMap()).also {
            CleverTapController.getSharedInstance().pushEvent("DoOfflineExercise", it)
        }
    }

    /**
     * The three strings go into the map unchanged; accessBookmark below sends the same keys under
     * AccessBookmarkContent.
     */
    fun bookmarkContent(contentId: String, content: String, module: String) {
        CleverTapController.getSharedInstance().pushEvent("BookmarkContent", HashMap<String, Any>().also {
            it["contentId"] = contentId
            it["content"] = content
            it["module"] = module
        })
    }

    fun accessBookmark(contentId: String, content: String, module: String) {
        CleverTapController.getSharedInstance().pushEvent("AccessBookmarkContent", HashMap<String, Any>().also {
            it["contentId"] = contentId
            it["content"] = content
            it["module"] = module
        })
    }
}
