/*
 * Runs a paged session of mastery exercises. `onCreate` reads the module extra and calls
 * `loadMasteryExercises`, which fetches one page from `ExerciseServices` and passes it to
 * `showNextExercise`. `showNextExercise` advances `currentIndex`, uses `openExercise` to build a
 * fragment for the question's template type, swaps it into the container and sets the top
 * fragment's progress bar. Fragments report back through the `ExerciseQuestionListener` callbacks,
 * which move to the next question or return to the dashboard. When a page of exactly 15 runs out,
 * a dialog offers to load page + 1, and accepting it resets `currentIndex` to -1 first.
 */
package com.garbetia.app.ui.mastery

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.exercise.BaseExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ConversationExerciseTypeThreeFragment
import com.garbetia.app.ui.lesson.exercise.ConversationExerciseTypeTwoFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFactory
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.lesson.exercise.GrammarAndConversationExerciseTypeOneFragment
import com.garbetia.app.ui.speech.ConfirmQuitDialog
import com.garbetia.app.ui.speech.ConfirmQuitDialogInterface
import com.garbetia.app.utility.Utils

/**
 * Key of the intent extra that names the module; an empty value is treated the same as a missing
 * one.
 */
private const val MODULE = "module"
class MasteryExerciseActivity : TYBaseActivity(), ExerciseQuestionListener {

    private var exerciseList: ArrayList<QuestionPackage> = ArrayList()
    private val exerciseServices = ExerciseServices()
    private var module: String? = null
    private var lesson: Lesson? = null
    private var confirmQuitDialog: ConfirmQuitDialog? = null
    /**
     * Position in `exerciseList` of the question on screen; it is -1 before the first question, so
     * the first `showNextExercise` call makes it 0.
     */
    var currentIndex = -1
    /**
     * 1-based page number passed to `fetchMasteryExercise`; only the dialog's yes callback raises
     * it.
     */
    var page: Int = 1

    /**
     * Back presses are swallowed, so the session only ends through the cancel callback, a dialog,
     * or running out of questions.
     */
    override fun onBackPressed() {
        // On back pressed do nothing.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the shared static progress so a new session does not start from a previous run's
        // value.
        ExerciseFragment.oldProgress = 0
        Utils.protectContent(window)
        setContentView(R.layout.activity_mastery_exercise)
        module = intent.getStringExtra(MODULE)
        // Turns an empty string into null, so the fetch receives null rather than "" when no
        // module was given.
        if (module != null && module!!.isEmpty()) {
            module = null
        }
        loadMasteryExercises()

        if (super.uploadCoachmarks("MasteryExerciseActivity")) {
            showCoachmark(false)
        }
    }

    private fun loadMasteryExercises() {
        // Resets the current fragment's progress bar before a page loads; on the first load there
        // is no fragment yet, so `last()` throws and the catch swallows it, as it does a failed
        // cast.
        try {
            val fragments = supportFragmentManager.fragments
            val fragment = fragments.last()
            (fragment as BaseExerciseFragment).updateProgress(0)
        } catch (ex: Exception) {
            // Do nothing
        }
        val progressBarDialog = Utils.showProgressBar(this)

        exerciseServices.fetchMasteryExercise(module, page) { masteryExercisesList, errorMessage ->
            progressBarDialog.dismiss()
            // A null list with a null message only dismisses the progress dialog and leaves the
            // screen empty.
            if (masteryExercisesList == null) {
                if (errorMessage != null) {
                    Utils.showAlertDialog(
                        this,
                        errorMessage
                    ) { _, _ -> finish() }
                }
            } else {
                exerciseList = masteryExercisesList
                if (exerciseList.isEmpty()) {
                    val message = getString(R.string.lang_no_exercises_found)
                    Utils.showAlertDialog(this, message) { _, _ -> finish() }
                } else {
                    showNextExercise()
                }
            }
        }
    }

    internal fun showNextExercise() {

        currentIndex++

        if (currentIndex < exerciseList.size) {
            val questionPackage = exerciseList[currentIndex]
            // The result only drives print calls; `openExercise` chooses the fragment from the
            // template type, not from this module.
            val module = Utils.getModuleFromTemplateTyId(questionPackage.template.tyId)
            when (module) {
                Module.GRAMMAR -> print("conversation")
                Module.PHONICS -> print("conversation")
                Module.CONVERSATION -> print("conversation")
                Module.VOCABULARY -> print("conversation")
            }
            openExercise(questionPackage)
        } else {
            // Any size other than 15 is taken to mean this was the last page, so the session ends.
            if (exerciseList.size == 15) {
                // A full page of exercises: offer to load the next page
                confirmQuitDialog = ConfirmQuitDialog(this, ConfirmQuitDialogCallback())
                (confirmQuitDialog ?: throw NullPointerException()).show()
            } else {
                finish()
            }
        }

        try {
            val fragments = supportFragmentManager.fragments
            val fragment = fragments.last() as BaseExerciseFragment
            // For example, after opening index 3 of 15 the progress is 3 / 15 * 100 = 20; once the
            // index reaches the size it is 100. This also runs after `finish` or the dialog.
            val progress = ((currentIndex.toFloat() / exerciseList.size) * 100).toInt()
            ExerciseFragment.oldProgress = progress
            fragment.updateProgress(progress)
        } catch (ex: Exception) {
            // Do nothing
        }
    }

    private fun openExercise(questionPackage: QuestionPackage, replay: Boolean = false) {

        val fragment: Fragment
        // A null template or type falls through to the else branch below.
        val type = questionPackage.template?.type
        // Apart from the module name and `lessonId`, every field is a fixed value.
        // `module.toString()` yields "null" when no module was passed, and a null `lessonId`
        // throws.
        lesson = Lesson(
            LessonStatus(1),
            false,
            1,
            false,
            "",
            1,
            "",
            "",
            false,
            "",
            module.toString(),
            0,
            questionPackage.lessonId ?: throw NullPointerException(),
            "",
            "",
            null,
            false
        )
        // Types 1 to 3 get their fragment class here through `ExerciseFactory`; every other type
        // is left to `Utils.getExerciseFragment` with this activity passed in.
        when (type) {
            1 -> fragment = ExerciseFactory().newInstance(
                GrammarAndConversationExerciseTypeOneFragment(),
                questionPackage.question() ?: throw NullPointerException(),
                lesson, questionPackage,
                replay
            )
            2 -> fragment = ExerciseFactory().newInstance(
                ConversationExerciseTypeTwoFragment(),
                questionPackage.question() ?: throw NullPointerException(),
                lesson, questionPackage,
                replay
            )
            3 -> fragment = ExerciseFactory().newInstance(
                ConversationExerciseTypeThreeFragment(),
                questionPackage.question() ?: throw NullPointerException(),
                lesson, questionPackage,
                replay
            )
            else -> fragment = Utils.getExerciseFragment(
                questionPackage,
                replay,
                false,
                lesson ?: throw NullPointerException(),
                this
            )
        }

        createFragment(fragment)
    }

    /**
     * `replace` keeps a single exercise fragment in the container. `commitAllowingStateLoss` lets
     * the swap go through even if the fetch callback arrives after the state was saved.
     */
    private fun createFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.masteryExerciseFragment, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * `availableOffline` is ignored; every completed question simply advances.
     */
    override fun onQuestionCompleted(availableOffline: Boolean) {
        showNextExercise()
    }

    /**
     * Clearing the task makes the dashboard the only activity left when the user quits.
     */
    override fun onQuestionCancelled() {
        CleverTapEvents.sharedInstance.closeMastery()
        val intent = Intent(this@MasteryExerciseActivity, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Only request 101 with `RESULT_OK` is forwarded, and it goes to every attached fragment;
     * other results are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val stackCount = supportFragmentManager.fragments.size
            for (i in 0 until stackCount) {
                val fragment = supportFragmentManager.fragments[i]
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private inner class ConfirmQuitDialogCallback : ConfirmQuitDialogInterface {

        override fun onYesClicked() {
            if (confirmQuitDialog != null) {
                (confirmQuitDialog ?: throw NullPointerException()).dismiss()
            }
            // Moves to the next page. The -1 index makes the first question of the new list index
            // 0, and `loadMasteryExercises` replaces `exerciseList`.
            page++
            currentIndex = -1
            loadMasteryExercises()
        }

        /**
         * Declining more exercises ends the session without going to the dashboard.
         */
        override fun onNoClicked() {
            if (confirmQuitDialog != null) {
                (confirmQuitDialog!!).dismiss()
            }
            finish()
        }
    }
}
