/*
 * Shared helpers that activities and fragments call for common UI and resource chores. They show
 * dialogs, hide the keyboard, check connectivity, reuse a tagged progress dialog, sort speech
 * scores into categories, play sound effects, and map an exercise template id to a module and to
 * an exercise fragment. Other helpers open the contextual help screen with feature flags chosen by
 * the caller's type, read raw resources into text and mark windows secure. Everything lives in the
 * companion object, so the three mutable flags at the top are one process-wide copy shared by
 * every caller, with no synchronization.
 */
package com.garbetia.app.utility

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.SpeechRecLessonActivity
import com.garbetia.app.ui.SpeechTestActivity
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.lesson.exercise.ExerciseFactory
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.lesson.exercise.GrammarAndConversationExerciseTypeOneFragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseSentenceFormationFragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType12Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType14Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType16Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType22Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType23Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType24Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType26Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType30Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType32Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType33Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType34Fragment
import com.garbetia.app.ui.lesson.exercise.GrammarExerciseType39Fragment
import com.garbetia.app.ui.lesson.exercise.PhonicsLetterExerciseType11Fragment
import com.garbetia.app.ui.lesson.exercise.PhonicsLetterExerciseType43Fragment
import com.garbetia.app.ui.lesson.exercise.PhonicsLettersExerciseType43bFragment
import com.garbetia.app.ui.lesson.exercise.PhonicsLettersExerciseType44Fragment
import com.garbetia.app.ui.lesson.exercise.PhonicsLettersExerciseType45Fragment
import com.garbetia.app.ui.lesson.exercise.PhonicsSoundExerciseTypeNineFragment
import com.garbetia.app.ui.lesson.exercise.PhonicsSoundExerciseTypeSevenFragment
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.ui.mastery.MasteryExerciseActivity
import com.garbetia.app.ui.mastery.MasteryWordExerciseActivity
import com.garbetia.app.ui.settings.ContextualHelpActivity
import com.garbetia.app.ui.vocabulary.VocabularyDetailActivity
import java.io.ByteArrayOutputStream
import java.io.IOException

class Utils {
    companion object {
        /**
         * Process-wide mutable flags: any caller that writes one changes it for every later
         * reader, and an activity being recreated does not reset them.
         */
        var isRecommendedActivityActive = false
        var showNewProgressBar = true
        var showingPitStopId: String? = null

        /**
         * The keyboard is hidden for whichever window owns this view's token, so the view must be
         * attached to that window; the flags value 0 requests no special hiding behaviour.
         */
        fun hideKeyboard(view: View, activity: Activity) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        @JvmStatic
        fun showAlertDialog(activity: Activity, message: String) {
            try {
                val alertDialogBuilder = AlertDialog.Builder(
                    activity,
                    R.style.CustomAlertDialog
                )
                alertDialogBuilder.create()
                alertDialogBuilder.setMessage(message)
                    .setPositiveButton(R.string.lang_ok) { _: DialogInterface?, _: Int -> }
               alertDialogBuilder.create().show()
            } catch (_: Exception) {
                // Failures to show the dialog are ignored
            }
        }

        @JvmStatic
        fun showAlertDialog(activity: Activity, message: String, clickListener: DialogInterface.OnClickListener) {
            try {
                val alertDialogBuilder = AlertDialog.Builder(
                    activity,
                    R.style.CustomAlertDialog
                )
                alertDialogBuilder.setMessage(message)
                    .setPositiveButton(R.string.lang_ok) { p0: DialogInterface, p1: Int -> clickListener.onClick(p0, p1) }
                // Turning off cancel means back press and outside taps do not close the dialog, so
                // the OK button, and with it clickListener, is the only way out.
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.create().show()
            } catch (_: Exception) {
                // Failures to show the dialog are ignored
            }
        }

        @JvmStatic
        fun showConfirmDialog(
            activity: Activity, message: String,
            clickListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener
        ) {
            try {
                val alertDialogBuilder = AlertDialog.Builder(
                    activity,
                    R.style.CustomAlertDialog
                )
                alertDialogBuilder.setMessage(message)
                    .setPositiveButton(R.string.lang_ok) { p0: DialogInterface, p1: Int -> clickListener.onClick(p0, p1) }
                    .setNegativeButton(R.string.lang_cancel) { p0: DialogInterface, p1: Int -> cancelListener.onClick(p0, p1) }
                // With cancelling disabled, the user must press OK or Cancel, so exactly one of
                // the two listeners runs before the dialog goes away.
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.create().show()
            } catch (_: Exception) {
                // Failures to show the dialog are ignored
            }
        }

        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val conManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns false when there is no active network, and also when one exists but is not
            // yet connected.
            val networkInfo = conManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        @JvmStatic
        fun showProgressBar(activity: FragmentActivity): ProgressBarDialog {
            // The dialog is looked up by the tag "progress" first, so repeated calls return the
            // same dialog instead of stacking new ones; showNow commits at once, so an immediate
            // second call already finds it.
            return if (activity.supportFragmentManager.findFragmentByTag("progress") != null) {
                activity.supportFragmentManager.findFragmentByTag("progress") as ProgressBarDialog
            } else {
                val progressDialog = ProgressBarDialog.newInstance()
                progressDialog.showNow(activity.supportFragmentManager, "progress")

                progressDialog
            }
        }

        fun getPixelFromDP(activity: FragmentActivity, sizeInDp: Int): Int {
            val scale = activity.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel for positive sizes, e.g. 3
            // dp at density 2.5 gives 7.5 + 0.5 = 8.0, so 8 px.
            return (sizeInDp * scale + 0.5f).toInt()
        }

        @JvmStatic
        fun showProgressBarFragment(activity: Fragment): ProgressBarDialog {
            // Same reuse-by-tag approach as the activity version, but scoped to this fragment's
            // child manager under the tag "progressBar", so it lives and dies with the fragment.
            return if (activity.childFragmentManager.findFragmentByTag("progressBar") != null) {
                activity.childFragmentManager.findFragmentByTag("progressBar") as ProgressBarDialog
            } else {
                val progressDialog = ProgressBarDialog.newInstance()
                progressDialog.showNow(activity.childFragmentManager, "progressBar")

                progressDialog
            }

        }

        /**
         * Score bands are 0–35, 36–69 and 70 or more, e.g. 50 lands in the second band and yields
         * the do_better pair; negative scores match no range and fall through to the try_again
         * default.
         */
        fun categoryBasedOnScore(context: Context, speechScore: Int): SpeechResultCategory {
            val finalSpeechResultCategory =
                SpeechResultCategory(context.getString(R.string.try_again), context.getString(R.string.lang_try_again))
            when (speechScore) {
                in 0..35 -> return finalSpeechResultCategory
                in 36..69 -> return SpeechResultCategory(
                    context.getString(R.string.do_better),
                    context.getString(R.string.lang_do_better)
                )
                in 70..Int.MAX_VALUE -> return SpeechResultCategory(
                    context.getString(R.string.fanstasic),
                    context.getString(R.string.lang_fantastic)
                )
            }
            return finalSpeechResultCategory
        }


        /**
         * A new player is created per call and plays asynchronously: prepareAsync returns at once,
         * the prepared listener starts playback, and the completion listener releases the player,
         * so callers keep no reference. If setup throws, the player is released immediately.
         */
        fun playCorrectOrWrongAudioFile(activity: Activity, myUri: Uri) {
            val mediaPlayer = MediaPlayer()

            //call try to set data source as an audio
            try {
                mediaPlayer.setDataSource(activity, myUri)
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                mediaPlayer.release()
            }
            mediaPlayer.setOnPreparedListener { mp: MediaPlayer -> mp.start() }
            mediaPlayer.setOnCompletionListener { mp: MediaPlayer -> mp.release() }
        }

        @get:JvmName("correctAudioFileValue")
        val correctAudioFile: Uri
            get() {
                // The URI combines the app's package name with the numeric raw resource id, which
                // Android resolves back to the bundled sound effect.
                val uri = "android.resource://com.garbetia.app/raw/" + R.raw.correct_sound_effect
                return Uri.parse(uri)
            }
        /**
         * The property getter is renamed on the JVM so that this explicit function can use the
         * name getCorrectAudioFile without clashing with the getter Kotlin would generate.
         */
        fun getCorrectAudioFile() = correctAudioFile


        @get:JvmName("wrongAudioFileValue")
        val wrongAudioFile: Uri
            get() {
                val uri = "android.resource://com.garbetia.app/raw/" + R.raw.wrong_sound_effect
                return Uri.parse(uri)
            }
        /**
         * Same renaming as for correctAudioFile, so Java callers see getWrongAudioFile as this
         * function.
         */
        fun getWrongAudioFile() = wrongAudioFile

        /**
         * Any id not listed, including null, maps to CONVERSATION; e.g. "qt_25a1" is in the second
         * list and yields GRAMMAR.
         */
        fun getModuleFromTemplateTyId(tyId: String?): Module {
            return when (tyId) {
                "qt_10a", "qt_10b", "qt_11a", "qt_11b", "qt_11c", "qt_43a", "qt_43b", "qt_44a", "qt_44b", "qt_44c", "qt_45a", "qt_45b", "qt_46a", "qt_46b", "qt_6", "qt_7", "qt_47", "qt_8a", "qt_8b", "qt_9a", "qt_9b" -> Module.PHONICS
                "qt_14a", "qt_16a", "qt_16b", "qt_23a", "qt_23b", "qt_25a", "qt_25b", "qt_25c", "qt_25d", "qt_27a", "qt_27b", "qt_30a", "qt_30b", "qt_30c", "qt_37a", "qt_37b", "qt_12", "qt_13", "qt_15", "qt_17", "qt_18", "qt_19", "qt_20", "qt_21", "qt_22", "qt_24", "qt_26", "qt_28", "qt_29", "qt_31", "qt_32", "qt_33", "qt_34", "qt_35", "qt_36", "qt_38", "qt_39", "qt_25a1", "qt_30b1" -> Module.GRAMMAR
                else -> Module.CONVERSATION
            }
        }

        fun getExerciseFragment(
            questionPackage: QuestionPackage,
            showSpeechAutomatically: Boolean,
            isPretest: Boolean,
            lesson: Lesson,
            listener: ExerciseQuestionListener
        ): Fragment {
            // Every id matched below also appears in the PHONICS or GRAMMAR list of
            // getModuleFromTemplateTyId, so any id that maps to CONVERSATION, and a null template,
            // gets the default PhonicsSoundExerciseTypeSevenFragment. A new template id usually
            // needs adding in both places.
            var fragment: Fragment?
            when (questionPackage.template?.tyId) {
                "qt_10a", "qt_10b", "qt_46a" -> fragment = PhonicsSoundExerciseTypeNineFragment()
                "qt_11a", "qt_11b", "qt_11c" -> fragment = PhonicsLetterExerciseType11Fragment()
                "qt_14a" -> fragment = GrammarExerciseType14Fragment()
                "qt_16a", "qt_16b", "qt_27a", "qt_27b", "qt_17", "qt_18", "qt_29", "qt_35", "qt_36" -> fragment =
                    GrammarExerciseType16Fragment()
                "qt_23a", "qt_23b", "qt_37a", "qt_37b" -> fragment = GrammarExerciseType23Fragment()
                "qt_25a", "qt_25b", "qt_25c", "qt_25d", "qt_12", "qt_13", "qt_15", "qt_28", "qt_25a1", "qt_30b1" -> fragment =
                    GrammarExerciseType12Fragment()
                "qt_30a", "qt_30b", "qt_30c" -> fragment = GrammarExerciseType30Fragment()
                "qt_43a", "qt_46b" -> fragment = PhonicsLetterExerciseType43Fragment()
                "qt_43b" -> fragment = PhonicsLettersExerciseType43bFragment()
                "qt_44a", "qt_44b", "qt_44c" -> fragment = PhonicsLettersExerciseType44Fragment()
                "qt_45a", "qt_45b" -> fragment = PhonicsLettersExerciseType45Fragment()
                "qt_6", "qt_7", "qt_47", "qt_8a", "qt_8b", "qt_9a", "qt_9b" -> fragment = PhonicsSoundExerciseTypeSevenFragment()
                "qt_19" -> fragment = GrammarAndConversationExerciseTypeOneFragment()
                "qt_20", "qt_21", "qt_31" -> fragment = GrammarExerciseSentenceFormationFragment()
                "qt_22" -> fragment = GrammarExerciseType22Fragment()
                "qt_24" -> fragment = GrammarExerciseType24Fragment()
                "qt_26" -> fragment = GrammarExerciseType26Fragment()
                "qt_32" -> fragment = GrammarExerciseType32Fragment()
                "qt_33", "qt_38" -> fragment = GrammarExerciseType33Fragment()
                "qt_34" -> fragment = GrammarExerciseType34Fragment()
                "qt_39" -> fragment = GrammarExerciseType39Fragment()
                else -> fragment = PhonicsSoundExerciseTypeSevenFragment()
            }
            // The bare fragment picked above is passed to ExerciseFactory together with the
            // question, lesson, package and the two flags; questionPackage.question() must not be
            // null, or the `!!` throws NullPointerException.
            return ExerciseFactory().newInstance(
                fragment,
                questionPackage.question()!!,
                lesson,
                questionPackage,
                showSpeechAutomatically,
                isPretest
            )
        }

        /**
         * All three overloads use request code 101, so the caller's onActivityResult can recognise
         * a return from the help screen by that code alone. This overload lets the caller choose
         * the coach-mark flag and always enables mastery and speech.
         */
        @JvmStatic
        fun openContextualHelpActivity(activity: Activity, showCoachMark: Boolean) {
            val i = Intent(activity, ContextualHelpActivity::class.java)
            i.putExtra("isCoachMarkAvailable", showCoachMark)
            i.putExtra("isMasteryAvailable", true)
            i.putExtra("isSpeechAvailable", true)
            activity.startActivityForResult(i, 101)
        }

        /**
         * The coach-mark flag depends on whether the activity is a TYBaseActivity. Mastery and
         * speech come from the same check, so they are always both true or both false.
         */
        @JvmStatic
        fun openContextualHelpActivity(activity: Activity) {
            val i = Intent(activity, ContextualHelpActivity::class.java)
            if (activity is TYBaseActivity) {
                i.putExtra("isCoachMarkAvailable", true)
            } else {
                i.putExtra("isCoachMarkAvailable", false)
            }
            i.putExtra("isMasteryAvailable", isSpeechRecAndMasteryAvailable(activity))
            i.putExtra("isSpeechAvailable", isSpeechRecAndMasteryAvailable(activity))

            activity.startActivityForResult(i, 101)
        }

        @JvmStatic
        fun openContextualHelpActivity(fragment: Fragment) {
            // Both mastery and speech are always off here. The launch goes through the host
            // activity, so the result arrives in the activity's onActivityResult, not the
            // fragment's, and nothing starts when the fragment has no activity.
            val i = Intent(fragment.activity, ContextualHelpActivity::class.java)
            if (fragment is CoachMarkFragment) {
                i.putExtra("isCoachMarkAvailable", true)
            } else {
                i.putExtra("isCoachMarkAvailable", false)
            }
            i.putExtra("isMasteryAvailable", false)
            i.putExtra("isSpeechAvailable", false)
            fragment.activity?.startActivityForResult(i, 101)
        }

        /**
         * Returns false for the speech-recognition, mastery and vocabulary-detail activities
         * listed and true for every other activity.
         */
        private fun isSpeechRecAndMasteryAvailable(activity: Activity): Boolean {
            if (activity is SpeechRecIntroActivity ||
                activity is SpeechTestActivity ||
                activity is SpeechRecLessonActivity ||
                activity is MasteryActivity ||
                activity is MasteryExerciseActivity ||
                activity is MasteryWordExerciseActivity ||
                activity is VocabularyDetailActivity
            ) {
                return false
            }
            return true
        }

        /**
         * Reads the whole raw resource into memory and decodes the bytes with the platform default
         * charset. If an IOException is thrown before writer is assigned, writer stays null and
         * the final `!!` throws NullPointerException instead of returning text.
         */
        fun readFileFromRawDirectory(resourceId: Int, context: Context): String {
            var writer: ByteArrayOutputStream? = null
            val inputStream = context.resources.openRawResource(resourceId)
            try {
                // The buffer is sized from available() and filled with a single read call.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                writer = ByteArrayOutputStream()
                writer.write(buffer)
                writer.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return writer!!.toString()
        }

        // Blocks screenshots and screen recording unless they are allowed
        @JvmStatic
        fun protectContent(window: Window) {
            // FLAG_SECURE is passed as both the value and the mask, so only that bit changes; it
            // is set only when AppConstants disallows screenshots and recording.
            if (!AppConstants.ALLOW_SCREEN_SHOTS_AND_VIDEO_RECORDING) {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }
        }

        /**
         * Holds the two strings that categoryBasedOnScore looks up for one band, taken from a pair
         * of string resources.
         */
        data class SpeechResultCategory(val category: String, val localCategory: String)
    }
}
