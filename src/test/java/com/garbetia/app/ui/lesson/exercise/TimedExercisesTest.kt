/*
 * Plays the multi-word grammar questions and reads each stored answer through sent as its id
 * string and its correctness. Instead of tapping Submit, expire moves the main looper past the 30
 * s limit, so the question's timer does the sending. A stored answer joins the tapped option ids
 * with semicolons, in the order they were tapped.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Looper
import android.view.View
import android.widget.Button
import com.garbetia.app.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The exercises where the learner picks several words, some against a 30 s timer. */
@RunWith(RobolectricTestRunner::class)
class TimedExercisesTest : ExerciseTest() {

    /**
     * Reduces a stored answer to its answer id string and its is_correct value, for example
     * a-qt_26-r1 and false.
     */
    private fun sent(answer: JsonObject) = listOf(answer["answer"].asString, answer["is_correct"].asBoolean)

    /** Lets the question's 30 s run out; the timer sends what is picked. */
    private fun expire(question: BaseExerciseFragment): Button {
        // 31 s is one second past the timer's 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val button = question.requireView().findViewById<Button>(R.id.btn_submit)
        // The wait only needs some stored answer (more than 0), not one more than before, together
        // with the Next label.
        waitFor { answers().size.takeIf { it > 0 && button.text == question.getString(R.string.lang_next) } }
        return button
    }

    @Test
    fun grammarType26NeedsEveryRightWordBeforeTheTimeRunsOut() {
        // The wrong attempt picks only one of the two needed words and lets the timer send it. The
        // right attempt picks both and is sent with the default submitAndWait.
        val run = wrongThenRight("ex-qt_26", "lesson-g1", "Grammar", { tap(it.requireView(), "big") },
            { tap(it.requireView(), "grey"); tap(it.requireView(), "big") }, send = ::expire)
        assertTrue(run.question is GrammarExerciseType26Fragment)
        assertEquals(listOf("a-qt_26-r1", false), sent(run.wrong))
        // The right answer lists r2 before r1 because grey was tapped before big.
        assertEquals(listOf("a-qt_26-r2;a-qt_26-r1", true), sent(run.right))
    }

    @Test
    fun grammarType30PicksTwoWords() {
        // Both attempts are sent with submitAndWait. Type 30 is judged on two tapped words, one of
        // them wrong in the first attempt.
        val run = wrongThenRight("ex-qt_30a", "lesson-g1", "Grammar",
            { tap(it.requireView(), "is"); tap(it.requireView(), "ate") },
            { tap(it.requireView(), "eating"); tap(it.requireView(), "is") })
        assertTrue(run.question is GrammarExerciseType30Fragment)
        assertEquals(listOf("a-qt_30a-r1;a-qt_30a-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_30a-r2;a-qt_30a-r1", true), sent(run.right))
    }

    @Test
    fun aSubmitTapBeforeEnoughIsPickedStillLetsTheTimerSendTheQuestion() {
        // Runs once with nothing picked and once with one of two words picked. ShadowDialog.reset
        // keeps the earlier run's dialog from matching assertDialog.
        for ((exercise, picks) in listOf("ex-qt_25a" to listOf(), "ex-qt_26" to listOf("big"))) {
            ShadowDialog.reset()
            val (_, question) = start(exercise, "lesson-g1", "Grammar")
            picks.forEach { tap(question.requireView(), it) }
            // Submit with too little picked only shows the select-answer dialog. The timer still
            // sends the question afterwards.
            submit(question)
            assertDialog(question.getString(R.string.lang_select_answer))
            expire(question)
            // The activity is destroyed before the next exercise starts, so its timer cannot fire
            // into the next run.
            controller.pause().stop().destroy()
        }
        // The empty pick is stored as an empty answer string, and both stored answers are wrong.
        assertEquals(listOf(listOf("", false), listOf("a-qt_26-r1", false)), answers().map(::sent))
    }

    @Test
    fun timersStopWhenTheLearnerLeaves() {
        for (exercise in listOf("ex-qt_25a", "ex-qt_26", "ex-qt_30a")) {
            val (activity, question) = start(exercise, "lesson-g1", "Grammar")
            // Leaves through the dashboard icon, then destroys the activity. Letting 31 s pass
            // afterwards must not send any of the three questions.
            question.requireView().findViewById<View>(R.id.img_dashboard_grammar_exercise).performClick()
            assertTrue(activity.isFinishing)
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        }
        assertEquals(0, answers().size)
    }
}
