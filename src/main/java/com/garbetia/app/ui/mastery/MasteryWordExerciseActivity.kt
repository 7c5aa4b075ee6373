/*
 * Runs a paged series of word-mastery exercises. It fetches one page of exercises from
 * WordListServices and shows them one at a time as fragments, moving on each time a fragment
 * reports completion through ExerciseQuestionListener. currentIndex points at the exercise on
 * screen, and page selects which batch to fetch. After the last exercise, a batch of exactly 15
 * offers a dialog to continue with the next page, while any other size ends the activity. The back
 * button is ignored, so the user leaves only by cancelling or through that dialog.
 */
package com.garbetia.app.ui.mastery

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.exercise.BaseExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.speech.ConfirmQuitDialog
import com.garbetia.app.ui.speech.ConfirmQuitDialogInterface
import com.garbetia.app.ui.vocabulary.VocabBase
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeFourFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeOneFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeThreeFragment
import com.garbetia.app.utility.Utils

private const val MODULE = "module"

class MasteryWordExerciseActivity : TYBaseActivity(), ExerciseQuestionListener {
    private val wordListServices = WordListServices()
    /**
     * Starts at -1 so the first showNextExercise call moves it to 0; the dialog's yes path sets it
     * back to -1 before loading the next page.
     */
    private var currentIndex = -1
    var page = 1

    private lateinit var lesson:Lesson
    var wordExerciseList = ArrayList<WordExercise>()
    private var module: String? = null
    private var confirmQuitDialog: ConfirmQuitDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // oldProgress is held on the ExerciseFragment class, so it is zeroed here to keep a value
        // left by an earlier screen from carrying over.
        ExerciseFragment.oldProgress = 0
        Utils.protectContent(window)
        this.setContentView(R.layout.activity_mastery_word_exercise)
        module = intent.getStringExtra(MODULE)
        loadWordExercises()
        if(super.uploadCoachmarks("MasteryWordExerciseActivity"))
            super.showCoachmark(false)
    }

    private fun loadWordExercises() {
        //reset the progress of the current exercise fragment
        try {
            // Resets the bar of the last attached fragment before a page loads. Any failure is
            // swallowed, such as last() throwing on an empty fragment list.
            supportFragmentManager?.fragments?.let {
                (it?.last() as BaseExerciseFragment?)?.updateProgress(0)
            }
        } catch (e: Exception) {}

        val progressBar = Utils.showProgressBar(this)
        // A non-null list replaces the whole batch, and an empty one shows an alert that finishes
        // the activity. A null list finishes after an alert only when an error text is given; with
        // both null nothing further happens.
        wordListServices.fetchWordMasteryExercises(page) { list: ArrayList<WordExercise>?, error: String? ->
            progressBar.dismiss()
            if (list != null) {
                wordExerciseList = list
                if(wordExerciseList.isEmpty())
                    Utils.showAlertDialog(this,getString(R.string.lang_no_exercises_found)) { _, _ ->
                        this.finish()
                    }
                else {
                    showNextExercise()
                }
            } else {
                error?.let { Utils.showAlertDialog(this,error,{ _, _ -> finish() }) }
            }
        }
    }

     fun showNextExercise() {
         // Increments before the bounds check, so a completed exercise at index 14 of 15 makes it
         // 15 and falls through to the 15-size branch.
         currentIndex++
         if (currentIndex < wordExerciseList.size) {
             val wordExercise = wordExerciseList[currentIndex]
             openExercise(wordExercise )
         }
         else if (wordExerciseList.size==15){
            this@MasteryWordExerciseActivity.let {
                ConfirmQuitDialog(this, ConfirmQuitDialogCallback()).also { dialog ->
                    confirmQuitDialog = dialog
                    dialog.show()
                }
            }
        } else {
             this@MasteryWordExerciseActivity.finish()
        }
         try {
             supportFragmentManager?.fragments?.let {
                 val base = it.last() as VocabBase
                 // Progress is the share of the batch already passed. Index 3 of 15 gives 3/15*100
                 // = 20, and index 15 gives 100. A last fragment that is not a VocabBase throws,
                 // and the catch below skips the update.
                 val progress = ((currentIndex.toFloat() / wordExerciseList.size) *100).toInt()
                 ExerciseFragment.oldProgress = progress
                 base.updateProgress(progress)
             }
         } catch (e: Exception) {}
    }

    private fun openExercise(wordExercise: WordExercise) {
        val exerciseType = wordExercise.template.type

        // Only wordListId comes from the exercise; every other Lesson argument is a fixed value.
        this.lesson = Lesson(LessonStatus(1),
            false,
            1,
            false,
            "",
            1,
            "",
            "",
            false,
            "",
            "",
            0,
            wordExercise.wordListId,
            "",
            "",
            null,
            false)

        // Types 4, 5 and any unknown type use TypeOne, 6 and 8 use TypeThree, and 7 uses TypeFour,
        // the only one without the fromMastery flag.
        val fragment = when(exerciseType) {
            // The type comes from wordExercise.template.type and picks which vocab fragment shows
            // the exercise.
            4 -> {
                VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false, fromMastery = true)
            }
            5 -> {
                VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false, fromMastery = true)
            }
            6 -> {
                VocabExerciseTypeThreeFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false, fromMastery = true)
            }
            7 -> {
                VocabExerciseTypeFourFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false)
            }
            8 -> {
                VocabExerciseTypeThreeFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false, fromMastery = true)
            }
            else -> { VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, wordExercise.wordListId, isReattempt = false, fromMastery = true) }
        }

        createFragment(fragment)
    }

    private fun createFragment(fragment: Fragment) {
        // replace leaves one exercise fragment in the container. commitAllowingStateLoss lets the
        // swap go through even after the state has been saved.
        supportFragmentManager.beginTransaction().replace(R.id.masteryExerciseFragment, fragment).commitAllowingStateLoss()
    }

    override fun onQuestionCancelled() {
        CleverTapEvents.sharedInstance.closeMastery()
        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops this task's back stack, so the dashboard becomes its root
        // and back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onQuestionCompleted(replay: Boolean) {
        showNextExercise()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 101 with RESULT_OK is passed to every attached fragment. Other results are
        // dropped, and super is not called.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The empty body blocks the default back navigation.
     */
    override fun onBackPressed() {
    }


    private inner class ConfirmQuitDialogCallback : ConfirmQuitDialogInterface {
        override fun onYesClicked() {
            confirmQuitDialog?.dismiss()
            // Moves to the next batch and rewinds the index, so loadWordExercises starts again
            // from the first exercise of that page.
            page++
            currentIndex = -1
            loadWordExercises()
        }

        override fun onNoClicked() {
            confirmQuitDialog?.dismiss()
            // Declining further pages closes the activity without sending the closeMastery event
            // that onQuestionCancelled sends.
            this@MasteryWordExerciseActivity.finish()
        }

    }
}
