/*
 * Holds the key strings used with SharedPreferenceUtils, grouped under SP, and the remote config
 * parameter names, grouped under RemoteConfig. Changing a key's value makes earlier stored data
 * under the old key unreachable.
 */
package com.garbetia.app.v2.utils

class V2Constants {
    class SP {
        companion object {
            const val FIRST_TIME610 = "FirstTime610"
            const val SHOW_EDIT_PROFILE = "v2SHOW_EDIT_PROFILE"
            const val CLEAR_STATE_FOR_USER_STUCK_AT_700_CLEARED = "clearStateForUserStuckAt700Cleared"
            const val DEMO_COURSE_SKIP_TEXT_NEW = "v2demoCourseSkipTextNew"
            /**
             * Removed by clearForMu, clearForLanguageChange, clearKeysBeforePythonDtUpload and
             * clearStateForUserStuckAtCrash700.
             */
            const val BEGINNER = "v2BEGINNER"
            const val AUTH_LEARNER = "v2AuthLearner"
            /**
             * Removed by the same four clear methods as BEGINNER.
             */
            const val FIRST_TIME = "v2FirstTime"
            const val SHOW_LANG_SCREEN = "v2SHOW_LANG_SCREEN"
            const val ANSWER_RESPONSE = "v2AnswerResponse"
            /**
             * Read by SessionSingleton together with LAST_SESSION_TICK, and passed to
             * uploadLastSessionData.
             */
            const val LAST_SESSION_START = "v2lastSessionStart"
            const val LAST_SESSION_TICK = "v2lastSessionTick"
            /**
             * Removed by clearForLanguageChange and clearStateForUserStuckAtCrash700, but not by
             * clearForMu.
             */
            const val PYTHON_DT_UPLOAD_COMPLETE = "pythonDtUploadComplete"
            const val PARENT_USER_NUMBER = "v2parentusernumber"

            /* pre test related*/
            const val SHOULD_TAKE_PRE_TEST = "v2ShouldTakePretest"
            const val PRE_TEST_COMPLETED = "v2PretestCompleted"
            const val PRE_TEST_LEVEL = "v2PretestLevel"
            const val PRE_TEST_ANSWERS = "v2PretestAnswers"
            const val PRE_TEST_RESULTS_UPLOADED = "v2PretestResultsUploaded"
            const val USER_DT_RESPONSE = "v2UserDTResponse"
        }
    }

    class RemoteConfig {
        companion object {
            const val DT_DEMO_COURSES = "dtDemoCourses"
            const val DT_DONT_SHOW_LEVEL_SELECTION_COURSES = "dtDontShowLevelSelectionCourses"
            const val ANDROID_LATEST_VERSION = "androidLatestVersion"
            const val BEGINNER_TO_TAKE_DT = "beginnerToTakeDT"
        }
    }
}
