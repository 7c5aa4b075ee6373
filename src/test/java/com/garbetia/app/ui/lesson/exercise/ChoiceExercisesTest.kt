/*
 * Checks the single-choice exercises with the same wrongThenRight flow from ExerciseTest: one
 * wrong pick, then the right pick. Some wrong attempts first assert what the question shows.
 * Options are found by their visible text: through tap in most tests, and through tapOption on the
 * exercise's list for sound type nine. Each test then asserts the fragment class. It also asserts
 * that the wrong answer is sent as one w-numbered id and the right one as the question's right id,
 * both marked with is_correct.
 */
package com.garbetia.app.ui.lesson.exercise

import android.widget.TextView
import com.garbetia.app.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The exercises where the learner picks an option (a word, letters, a picture) for the question. */
@RunWith(RobolectricTestRunner::class)
class ChoiceExercisesTest : ExerciseTest() {

    /**
     * Puts the answer string and the is_correct flag into one list, so a single assertEquals
     * checks both.
     */
    private fun sent(answer: JsonObject) = listOf(answer["answer"].asString, answer["is_correct"].asBoolean)

    /**
     * Fails unless a TextView with exactly this text is shown; isShown also needs every parent to
     * be visible, so hidden views do not count.
     */
    private fun shows(question: BaseExerciseFragment, text: String) =
        assertNotNull(find(question.requireView()) { it is TextView && it.text.toString() == text && it.isShown })

    @Test
    fun soundTypeSevenPicksTheLetters() {
        // The question id and the class name carry different numbers: ex-qt_6 opens
        // PhonicsSoundExerciseTypeSevenFragment.
        val run = wrongThenRight("ex-qt_6", "lesson-p1", "Phonics", { tap(it.requireView(), "ch") },
            { tap(it.requireView(), "sh") })
        assertTrue(run.question is PhonicsSoundExerciseTypeSevenFragment)
        assertEquals(listOf("a-qt_6-w1", false), sent(run.wrong))
        assertEquals(listOf("a-qt_6-right", true), sent(run.right))
    }

    @Test
    fun soundTypeNineFillsTheWordsBlank() {
        val run = wrongThenRight("ex-qt_10a", "lesson-p1", "Phonics", {
            // Before any tap, the texts i, p and th are all on screen.
            shows(it, "i"); shows(it, "p"); shows(it, "th")
            tapOption(it, R.id.recyclerViewExerciseTypeNine, "th")
            shows(it, "\u25A1")
        }, { tapOption(it, R.id.recyclerViewExerciseTypeNine, "sh") })
        assertTrue(run.question is PhonicsSoundExerciseTypeNineFragment)
        // The wrong pick th is sent as w2.
        assertEquals(listOf("a-qt_10a-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_10a-right", true), sent(run.right))
    }

    @Test
    fun grammarType12PicksTheWordForThePicture() {
        val run = wrongThenRight("ex-qt_12", "lesson-g1", "Grammar", { tap(it.requireView(), "ball") },
            { tap(it.requireView(), "apple") })
        assertTrue(run.question is GrammarExerciseType12Fragment)
        assertEquals(listOf("a-qt_12-w1", false), sent(run.wrong))
        assertEquals(listOf("a-qt_12-right", true), sent(run.right))
    }

    @Test
    fun grammarType14PicksThePicture() {
        val run = wrongThenRight("ex-qt_14a", "lesson-g1", "Grammar", { tap(it.requireView(), "bus") },
            { tap(it.requireView(), "mango") })
        assertTrue(run.question is GrammarExerciseType14Fragment)
        // The wrong pick, bus, is sent as w2.
        assertEquals(listOf("a-qt_14a-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_14a-right", true), sent(run.right))
    }

    @Test
    fun grammarType16FillsTheSentencesBlank() {
        val run = wrongThenRight("ex-qt_16b", "lesson-g1", "Grammar", {
            tap(it.requireView(), "going")
            // After the tap, the picked word "going" is still on screen.
            shows(it, "going")
        }, { tap(it.requireView(), "goes") }, {
            // The corrected sentence shows the right word in place of the blank.
            assertEquals("She goes to school every day",
                it.requireView().findViewById<TextView>(R.id.txtCorrectAnswer).text.toString())
        })
        assertTrue(run.question is GrammarExerciseType16Fragment)
        assertEquals(listOf("a-qt_16b-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_16b-right", true), sent(run.right))
    }

    @Test
    fun grammarType23PicksTheWordForTheSentence() {
        val run = wrongThenRight("ex-qt_23a", "lesson-g1", "Grammar", {
            // The question shows the sentence with its blank as ___.
            shows(it, "The cat ___ on the mat.")
            tap(it.requireView(), "sitting")
        }, { tap(it.requireView(), "sits") })
        assertTrue(run.question is GrammarExerciseType23Fragment)
        assertEquals(listOf("a-qt_23a-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_23a-right", true), sent(run.right))
    }

    @Test
    fun grammarType24PicksTheAnswerToTheQuestion() {
        val run = wrongThenRight("ex-qt_24", "lesson-g1", "Grammar", {
            shows(it, "Which word tells what the boy does?")
            tap(it.requireView(), "fast")
        }, { tap(it.requireView(), "runs") })
        assertTrue(run.question is GrammarExerciseType24Fragment)
        assertEquals(listOf("a-qt_24-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_24-right", true), sent(run.right))
    }

    @Test
    fun grammarType33PicksTheRightSentence() {
        val run = wrongThenRight("ex-qt_33", "lesson-g1", "Grammar", {
            shows(it, "He ___ football every Sunday.")
            // The options here are whole sentences, so tap matches the full sentence text.
            tap(it.requireView(), "He play football every Sunday.")
        }, { tap(it.requireView(), "He plays football every Sunday.") })
        assertTrue(run.question is GrammarExerciseType33Fragment)
        assertEquals(listOf("a-qt_33-w1", false), sent(run.wrong))
        assertEquals(listOf("a-qt_33-right", true), sent(run.right))
    }

    @Test
    fun letterType43PicksTheMissingLetter() {
        val run = wrongThenRight("ex-qt_43a", "lesson-p1", "Phonics", { tap(it.requireView(), "u") },
            { tap(it.requireView(), "a") })
        assertTrue(run.question is PhonicsLetterExerciseType43Fragment)
        assertEquals(listOf("a-qt_43a-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_43a-right", true), sent(run.right))
    }

    @Test
    fun conversationTypeTwoPicksTheReply() {
        val run = wrongThenRight("ex-qt_2", "lesson-c1", "Conversation", {
            shows(it, "Ravi: May I come in?")
            tap(it.requireView(), "It is raining.")
            // The chosen reply is shown in txtSelectedAnswer as soon as it is tapped.
            assertEquals("It is raining.", it.requireView().findViewById<TextView>(R.id.txtSelectedAnswer).text.toString())
        }, { tap(it.requireView(), "Yes, please come in.") })
        assertTrue(run.question is ConversationExerciseTypeTwoFragment)
        assertEquals(listOf("a-qt_2-w2", false), sent(run.wrong))
        // The wrong reply is sent as w2, and the right one as a-qt_2-right.
        assertEquals(listOf("a-qt_2-right", true), sent(run.right))
    }
}
