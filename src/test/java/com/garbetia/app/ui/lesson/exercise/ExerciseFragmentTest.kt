/*
 * Plays a lesson's exercise component in Robolectric and checks three things: the questions the
 * learner sees, what the stub server stored for each answer, and what the tracking database holds
 * afterwards. Each test starts LessonActivity through the ExerciseTest helpers. Questions arrive
 * one after another through question(activity, previous), which waits for a new child fragment
 * that has its view, so every step depends on the Next click before it. Assertions on lastAnswer
 * only hold after a submit that was waited for, because the upload finishes off the main thread.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.settings.ContextualHelpActivity
import io.reactivex.exceptions.CompositeException
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExerciseFragmentTest : ExerciseTest() {

    /**
     * Reads the question's progress bar as a whole number. In the first test it is 0 on the first
     * question, 40 on the second and 80 on the retry.
     */
    private fun progress(question: BaseExerciseFragment) =
        question.requireView().findViewById<RoundCornerProgressBar>(R.id.newProgressbar).progress.toInt()

    @Test
    fun wrongAnswersComeBackOnceThenTheComponentCompletes() {
        val (activity, first) = start("ex-qt_1")
        val header = first.requireView()
        assertEquals("Choose the reply", header.findViewById<TextView>(R.id.firstTitleVocab).text.toString())
        assertEquals(0, progress(first))
        // The info icon opens a DialogFragment tagged lessonDialog. It is dismissed before any
        // option is tapped.
        header.findViewById<View>(R.id.img_info).performClick()
        val info = activity.supportFragmentManager.findFragmentByTag("lessonDialog") as DialogFragment
        assertEquals("Ravi meets Meena at the bus stop.\nMeena: Good morning! How are you?\n",
            info.requireView().findViewById<TextView>(R.id.txtExerciseInfo).text.toString())
        info.dismiss()

        // Answers wrongly first. That is what queues this question to come back after the others.
        tap(first.requireView(), "I am a bus.")
        submitAndWait(first).performClick()
        // Every field is compared as a string, so the booleans are expected as the text false.
        assertEquals(listOf("qp-qt_1-1", "a-qt_1-1-wrong", "lesson-c1", "false", "false", "false"), lastAnswer().let {
            listOf(it["question_package"], it["answer"], it["lesson"], it["is_correct"], it["is_reattempt"],
                it["is_pretest"]).map { v -> v.asString } })

        // The second question replaces the first only after Next. The previous fragment is passed
        // so that the wait skips it.
        val second = question(activity, first)
        assertEquals(40, progress(second))
        tap(second.requireView(), "I am going to school.")
        submitAndWait(second).performClick()

        // The wrongly answered first question returns as the retry, and its right answer is stored
        // with is_reattempt true.
        val retry = question(activity, second)
        assertEquals(80, progress(retry))
        tap(retry.requireView(), "I am fine, thank you.")
        submitAndWait(retry)
        assertEquals(listOf("a-qt_1-1-right", "true", "true"), lastAnswer().let {
            listOf(it["answer"], it["is_correct"], it["is_reattempt"]).map { v -> v.asString } })
        // The button already reads Next here, so this plain submit acts as Next and completes the
        // only component, and the activity finishes.
        submit(retry)
        waitFor { activity.isFinishing.takeIf { it } }

        val history = GarbeTiaDatabase.instance.trackingDao()
        // The first package keeps one incorrect answer and no correct one, even though its retry
        // was right. Only the second package counts as mastered.
        assertEquals(listOf(false, 0, 1), history.userMasteryQuestionHistory(0, 100).single { it.question_package.id == "qp-qt_1-1" }.let {
            listOf(it.isMastered, it.totalCorrect, it.totalIncorrect) })
        assertEquals(listOf(true, 1, 0), history.userMasteryQuestionHistory(0, 100).single { it.question_package.id == "qp-qt_1-2" }.let {
            listOf(it.isMastered, it.totalCorrect, it.totalIncorrect) })
    }

    @Test
    fun anAnswerTheServerNeverGetsIsQueuedAndBackLeavesTheLesson() {
        val (activity, first) = start("ex-qt_1")
        // With the stub server stopped the upload cannot succeed. The button still switches to
        // Next, and the answer is kept in the unsynced queue, which must hold exactly one row.
        server.stop()
        tap(first.requireView(), "I am fine, thank you.")
        val button = submit(first)
        waitFor { button.text.takeIf { it == first.getString(R.string.lang_next) } }
        val queued = GarbeTiaDatabase.instance.trackingDao().unsyncdRawUserAnswer().single()
        assertEquals(listOf("qp-qt_1-1", "a-qt_1-1-right", "lesson-c1"),
            listOf(queued.question_package, queued.answer, queued.lesson))
        assertTrue(queued.isCorrect)
        assertFalse(queued.isRepeatQuestion)

        first.requireView().findViewById<View>(R.id.helperYak).performClick()
        // The helper icon starts ContextualHelpActivity with the coach-mark flag set. The speaker
        // icon is expected to be disabled on this question.
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(ContextualHelpActivity::class.java.name, help.component?.className)
        assertTrue(help.getBooleanExtra("isCoachMarkAvailable", false))
        assertFalse(first.requireView().findViewById<View>(R.id.img_speaker).isEnabled)

        // The dashboard icon both starts DashboardActivity and finishes the lesson.
        first.requireView().findViewById<View>(R.id.img_dashboard_grammar_exercise).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anExerciseLeftWhileLoadingDoesNotCrashWhenItArrives() {
        val errors = mutableListOf<Throwable>()
        // Gathers errors that reach RxJava's global handler, unwrapping CompositeException, so an
        // error raised after the activity is gone fails the assertion below. The handler is
        // cleared in finally so later tests do not inherit it.
        RxJavaPlugins.setErrorHandler { errors += (it as? CompositeException)?.exceptions ?: listOf(it) }
        try {
            val lessonActivity = Robolectric.buildActivity(LessonActivity::class.java, Intent(GarbeTiaApp.instance,
                LessonActivity::class.java).putExtra("lesson", lesson("ex-qt_1"))).create().start().resume()
            lessonActivity.pause().stop().destroy()   // left before the exercise comes back
            waitFor { GarbeTiaDatabase.instance.exercisePackageDao().get("ex-qt_1").firstOrNull() }   // it has come back
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
