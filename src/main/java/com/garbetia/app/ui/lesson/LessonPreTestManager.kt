/*
 * Runs a lesson's pre-test as a sequence of exercise screens and reports how it ended. onCreate
 * reads the Lesson from the intent and fetches the question packages for its pre-test code. Each
 * package is shown in turn in one fragment container. The fragments report back through
 * ExerciseQuestionListener, so onQuestionCompleted adds to the score and advances currentIndex.
 * Once the index passes the end of the list, completePreTest turns score and totalQuestions into a
 * level, shows a message, records the result and returns RESULT_OK with startLesson and the lesson
 * id.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.core.services.LessonTrackerService
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.exercise.ConversationExerciseTypeThreeFragment
import com.garbetia.app.ui.lesson.exercise.ConversationExerciseTypeTwoFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFactory
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.lesson.exercise.GrammarAndConversationExerciseTypeOneFragment
import com.garbetia.app.utility.ExerciseUtils
import com.garbetia.app.utility.Utils

class LessonPreTestManager : TYBaseActivity(), ExerciseQuestionListener {
    /**
     * Counts correct answers; together with totalQuestions it decides the level in
     * completePreTest.
     */
    var score: Int = 0
    var totalQuestions:Int = 0
    private var exerciseList: ArrayList<QuestionPackage> = ArrayList()
    private var lesson: Lesson? = null
    private val exerciseServices = ExerciseServices()
    /**
     * Starts at -1 so that the first showNextExercise call moves it to 0, the first package.
     */
    var currentIndex = -1
    private val lessonTrackerService = LessonTrackerService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_mastery_exercise)
        // The "lesson" extra must be present and be a Lesson, because this non-null cast throws
        // otherwise.
        lesson = intent.getParcelableExtra<Parcelable>("lesson") as Lesson
        loadExercisesWithCheck()
        // Shared static flag, cleared while this screen is alive and set back to true in
        // onDestroy.
        Utils.showNewProgressBar = false
    }
    override fun onDestroy() {
        super.onDestroy()
        Utils.showNewProgressBar = true
    }
    /**
     * Reports the cancellation, then finishes with the same RESULT_OK, startLesson and lesson id
     * that completion returns.
     */
    fun cancelPreTest(){
        val pre = lesson?.details?.components?.preTest ?: ""
        CleverTapEvents.sharedInstance.cancelPreTest(pre, lesson!!)
        val intent = Intent()
        intent.putExtra("startLesson", true)
        intent.putExtra("lesson", lesson?.lessonId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    fun completePreTest() {
        // Levels 0, 1 and 2 each pick their own message, and any other value reuses the level 0
        // message. Each message is formatted with totalQuestions first, then score.
        val level = ExerciseUtils.getPreTestLevel(score, totalQuestions)
        var message:String?
        when(level){
            0 ->{
                message = String.format(getString(R.string.lang_pretest_final_score_message_1), totalQuestions, score)
            }
            1 -> {
                message = String.format(getString(R.string.lang_pretest_final_score_message_2), totalQuestions, score)
            }
            2 -> {
                message = String.format(getString(R.string.lang_pretest_final_score_message_3), totalQuestions, score)
            }
            else ->{
                message = String.format(getString(R.string.lang_pretest_final_score_message_1), totalQuestions, score)
            }
        }
        // Stores true for the module when the level is anything but 0. A null lesson stores under
        // an empty module name.
        UserSharedPreferences.updatePretest(lesson?.module ?: "", level != 0)
        if(lesson != null){
            // The turnOffPreTest event fires only when the lesson is no longer pre-test eligible.
            if(!lesson!!.isPretestEligible) {
                CleverTapEvents.sharedInstance.turnOffPreTest(lesson!!.module)
            }
        }


        // The level-specific tracking, the end event and the activity result all run only when the
        // dialog's button is clicked.
        Utils.showAlertDialog(this, message!!, DialogInterface.OnClickListener { dialogInterface, i ->
            if(level == 1){
                // Level 1 marks the lesson's review component as started, and level 2 below does
                // the same for the exercise component. Each does this only if the lesson has that
                // component.
                LessonComponentHelper.getReviewComponent(lesson!!)?.let { component ->
                    lessonTrackerService.componentStarted(lesson!!, component, null)
                }
            }
            if(level == 2){
                LessonComponentHelper.getExerciseComponent(lesson!!)?.let { component ->
                    lessonTrackerService.componentStarted(lesson!!, component, null)
                }
            }
            val pre = lesson?.details?.components?.preTest ?: ""
            CleverTapEvents.sharedInstance.endPreTest(pre, score, totalQuestions, lesson!!)
            val intent = Intent()
            intent.putExtra("startLesson", true)
            intent.putExtra("lesson", lesson?.lessonId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    private fun loadExercisesWithCheck(){

        loadExercises()
    }

    private fun loadExercises() {
        // When the lesson has no pre-test code, nothing is fetched or shown.
        val code = lesson?.details?.components?.preTest
        if (code != null) {

            CleverTapEvents.sharedInstance.openPreTest(code, lesson!!)
            val progressDialog = Utils.showProgressBar(this)


            // The progress dialog is dismissed before the result is checked, whether the fetch
            // returned packages or an error.
            exerciseServices.fetchExercise(code, false, null) { questionPackages, error ->
                progressDialog.dismiss()
                if (questionPackages != null) {
                    exerciseList = questionPackages
                    totalQuestions = questionPackages.size
                    // An empty list shows a notice, and its button leads to cancelPreTest.
                    if (exerciseList.isEmpty()) {
                        Utils.showAlertDialog(
                            this,
                            getString(R.string.lang_no_exercises_found),
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                cancelPreTest()
                            }
                        )


                    } else {
                        showNextExercise()
                    }

                } else {
                    // If both the packages and the error are null, no dialog is shown.
                    if(error != null) {
                        Utils.showAlertDialog(this, error, DialogInterface.OnClickListener { dialog, i ->
                            cancelPreTest()
                        })
                    }
                }
            }
        }
    }



    /**
     * Example with 3 packages: the first three calls show indexes 0, 1 and 2, and the fourth call
     * reaches 3 and completes the test.
     */
    internal fun showNextExercise() {
        currentIndex++
        if (currentIndex < exerciseList.size) {
            val questionCards = exerciseList[currentIndex]
            openExercise(questionCards, false)

        } else {
            completePreTest()
        }
    }
    private fun openExercise(questionPackage: QuestionPackage, isRetry: Boolean) {

        // Template types 1 to 3 map to fixed fragment classes. Any other type, or a null template,
        // goes to Utils.getExerciseFragment. The cases that use question() need it to be non-null.
        val fragment: Fragment = when (questionPackage.template?.type) {
            1 -> {
                ExerciseFactory().newInstance(GrammarAndConversationExerciseTypeOneFragment(), questionPackage.question()!!, lesson, questionPackage, isRetry, true)
            }
            2 -> {
                ExerciseFactory().newInstance(ConversationExerciseTypeTwoFragment(), questionPackage.question()!!, lesson, questionPackage, isRetry, true)
            }
            3 -> {
                ExerciseFactory().newInstance(ConversationExerciseTypeThreeFragment(), questionPackage.question()!!, lesson, questionPackage, isRetry, true)
            }

            else -> {
                Utils.getExerciseFragment(questionPackage, isRetry, true, lesson!!, this)
            }
        }
        createFragment(fragment)

    }
    // Back only reports the cancellation; the pre-test stays open.
    override fun onBackPressed() {
        val pre = lesson?.details?.components?.preTest ?: ""
        CleverTapEvents.sharedInstance.cancelPreTest(pre, lesson!!)
    }
    /**
     * Replacing the content keeps only one exercise on screen. commitAllowingStateLoss lets the
     * swap happen even after the activity state has been saved.
     */
    private fun createFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.masteryExerciseFragment, fragment)
            .commitAllowingStateLoss()

    }
    /**
     * Unlike cancelPreTest, this sets no result. It clears the task and opens the dashboard.
     */
    override fun onQuestionCancelled() {
        val pre = lesson?.details?.components?.preTest ?: ""
        CleverTapEvents.sharedInstance.cancelPreTest(pre, lesson!!)
        val i = Intent(this, DashboardActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
        finish()
    }

    /**
     * Example: with 4 questions and 3 correct answers, completePreTest receives score 3 and
     * totalQuestions 4.
     */
    override fun onQuestionCompleted(isCorrect: Boolean) {

        if (isCorrect) {
            score += 1
        }


        showNextExercise()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results for request 101 that come back with RESULT_OK are passed to every attached
        // fragment.
        if (requestCode == 101 && resultCode == RESULT_OK && resultCode == RESULT_OK) {
            val fragmentManager = supportFragmentManager
            fragmentManager.fragments.forEach { fragment ->
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    companion object{
        const val Code = 501
    }
}
