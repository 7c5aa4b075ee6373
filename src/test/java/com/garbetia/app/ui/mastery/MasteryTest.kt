/*
 * Covers mastery practice. Before each test, one wrong answer to qp-qt_12 is posted through
 * ExerciseServices and the mastery list is fetched, so the tracking database holds that package
 * with no correct and one incorrect answer. pick opens MasteryActivity, chooses a module from its
 * list, confirms the alert and returns the intent of the screen that comes next. The grammar tests
 * answer the one question rightly, either from the mastery screen or from a lesson's mastery
 * component, and expect the package to become mastered with one correct and one incorrect answer.
 */
package com.garbetia.app.ui.mastery

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garbetia.app.R
import com.garbetia.app.core.api.response.MasteryResponse
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.lesson.exercise.BaseExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MasteryTest : ExerciseTest() {

    /** The learner once answered the grammar picture question wrongly; the app's sync brings the mastery list down. */
    @Before
    fun answeredBefore() {
        // Stays null until the callback runs. waitFor polls until it holds a value, so the post
        // has finished before the fetch starts.
        var sent: Boolean? = null
        ExerciseServices().submitAnswerToServer("a-qt_12-w1", "lesson-g1", false, false, false, "qp-qt_12") { r, _ ->
            sent = r
        }
        waitFor { sent }
        var list: ArrayList<MasteryResponse>? = null
        ExerciseServices().fetchMasteryExerciseFromServer(null, 0, 15) { l, _ -> list = l }
        // The fetched list must be exactly that one package, in Grammar and unmastered, with
        // counts 0 and 1.
        assertEquals(listOf("qp-qt_12", "Grammar", false, 0, 1), waitFor { list }.single().let {
            listOf(it.questionPackage.id, it.module, it.isMastered, it.totalCorrect, it.totalIncorrect) })
    }

    /**
     * single fails if the package is missing from the first hundred history rows or appears more
     * than once.
     */
    private fun masteredCounts() = GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(0, 100).single { it.question_package.id == "qp-qt_12" }
        .let { listOf(it.isMastered, it.totalCorrect, it.totalIncorrect) }

    /** Picks [module] from the mastery screen's list and confirms the warning; the screen started. */
    private fun pick(module: Int): Intent {
        val mastery = Robolectric.buildActivity(MasteryActivity::class.java).setup().get()
        mastery.findViewById<View>(R.id.pick_one_label).performClick()
        // Lets the main looper show the list opened by the label before searching it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The search starts at the window's decor view, so the module's text is found wherever the
        // opened list sits in the window.
        tap(mastery.window.decorView, mastery.getString(module))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the warning starts the next screen, whose intent is returned for the test to
        // build.
        return nextActivity(mastery)
    }

    @Test
    fun aPickedModulePlaysItsQuestionsToMastery() {
        val intent = pick(R.string.lang_grammar)
        assertEquals(MasteryExerciseActivity::class.java.name, intent.component?.className)
        assertEquals("Grammar", intent.getStringExtra("module"))

        val exercise = Robolectric.buildActivity(MasteryExerciseActivity::class.java, intent).setup().get()
        // Waits for the question fragment in masteryExerciseFragment once its view exists.
        val question = waitFor {
            (exercise.supportFragmentManager.findFragmentById(R.id.masteryExerciseFragment) as? BaseExerciseFragment)
                ?.takeIf { it.view != null }
        }
        tap(question.requireView(), "apple")
        submitAndWait(question).performClick()
        // There is only one question to practise, so its Next finishes the activity.
        waitFor { exercise.isFinishing.takeIf { it } }
        // A mastery answer is stored as a first attempt, with is_reattempt false.
        assertEquals(listOf("qp-qt_12", "a-qt_12-right", "lesson-g1", "true", "false"), lastAnswer().let {
            listOf(it["question_package"], it["answer"], it["lesson"], it["is_correct"], it["is_reattempt"])
                .map { v -> v.asString } })
        // The incorrect answer from the setup stays counted next to the new correct one.
        assertEquals(listOf(true, 1, 1), masteredCounts())
    }

    @Test
    fun aLessonsMasteryComponentExplainsItselfThenAsksTheModulesQuestions() {
        // A lesson whose only component is mastery, with an empty exercise id and the Grammar
        // module.
        val activity = startLesson(lesson("", "lesson-g1", "Grammar", component = "mastery"))
        // The explanation dialog is a child of the exercise fragment, tagged masteryDialog, and
        // must be dismissed with its OK button before the question appears.
        val dialog = waitFor { exercise(activity).childFragmentManager.findFragmentByTag("masteryDialog") as? DialogFragment }
        dialog.requireDialog().findViewById<View>(R.id.btnMasteryOk).performClick()
        val question = question(activity)
        tap(question.requireView(), "apple")
        submitAndWait(question).performClick()
        waitFor { activity.isFinishing.takeIf { it } }
        assertEquals(listOf(true, 1, 1), masteredCounts())
    }

    @Test
    fun vocabularyOpensTheWordMasteryWhichClosesWithNoWordsToPractise() {
        // Vocabulary leads to MasteryWordExerciseActivity instead of the grammar mastery screen.
        val intent = pick(R.string.lang_vocabulary)
        assertEquals(MasteryWordExerciseActivity::class.java.name, intent.component?.className)
        val words = Robolectric.buildActivity(MasteryWordExerciseActivity::class.java, intent).setup().get()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        // With no words to practise, the word screen opens an alert with the no-exercises message,
        // and its positive button finishes the activity.
        assertEquals(words.getString(R.string.lang_no_exercises_found), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { words.isFinishing.takeIf { it } }
    }
}
