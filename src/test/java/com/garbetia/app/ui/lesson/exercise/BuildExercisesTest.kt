/*
 * Checks the exercises that are filled in order, using wrongThenRight from ExerciseTest. That
 * helper takes a question id, a lesson id and a lesson kind, a wrong attempt, a right attempt and,
 * in some calls, a check of the corrected answer; it returns the question fragment and the two
 * answer objects. Each attempt taps options by their visible text in a given order. Each test then
 * asserts the fragment class and the answer string. A wrong attempt sends the ids of the tapped
 * options joined by semicolons. A right attempt sends either one ...-final id or the ids in tap
 * order, and type 32 ends its ids with a semicolon.
 */
package com.garbetia.app.ui.lesson.exercise

import android.view.View
import android.widget.TextView
import com.garbetia.app.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The exercises where the learner fills blanks in order: letters of a word, words of sentences. */
@RunWith(RobolectricTestRunner::class)
class BuildExercisesTest : ExerciseTest() {

    /**
     * Puts the answer string and the is_correct flag into one list, so a single assertEquals
     * checks both.
     */
    private fun sent(answer: JsonObject) = listOf(answer["answer"].asString, answer["is_correct"].asBoolean)

    /**
     * Returns the text of the question view's TextView with this id as a String.
     */
    private fun text(question: BaseExerciseFragment, id: Int) =
        question.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun letterType11SpellsTheWord() {
        val run = wrongThenRight("ex-qt_11a", "lesson-p1", "Phonics",
            { q -> listOf("a", "c", "t").forEach { tap(q.requireView(), it) } },
            { q -> listOf("c", "a", "t").forEach { tap(q.requireView(), it) } },
            { assertEquals("cat", text(it, R.id.correctName)) })
        assertTrue(run.question is PhonicsLetterExerciseType11Fragment)
        // The wrong spelling sends the id of each tapped letter in tap order, joined by
        // semicolons; the right spelling sends only the final id.
        assertEquals(listOf("a-qt_11a-a;a-qt_11a-c;a-qt_11a-t", false), sent(run.wrong))
        assertEquals(listOf("a-qt_11a-final", true), sent(run.right))
    }

    @Test
    fun sentenceFormationPutsTheWordsInOrder() {
        val run = wrongThenRight("ex-qt_21", "lesson-g1", "Grammar",
            { q -> listOf("am", "I", "happy").forEach { tap(q.requireView(), it) } },
            { q -> listOf("I", "am", "happy").forEach { tap(q.requireView(), it) } },
            { assertEquals("I am happy", text(it, R.id.txtCorrectAnswer)) })
        assertTrue(run.question is GrammarExerciseSentenceFormationFragment)
        // The option "I" has the id a-qt_21-i, so the ids here are option ids and not the tapped
        // text.
        assertEquals(listOf("a-qt_21-am;a-qt_21-i;a-qt_21-happy", false), sent(run.wrong))
        assertEquals(listOf("a-qt_21-final", true), sent(run.right))
    }

    @Test
    fun grammarType22PutsAWordUnderEachPicture() {
        val run = wrongThenRight("ex-qt_22", "lesson-g1", "Grammar",
            { q -> listOf("small", "tall").forEach { tap(q.requireView(), it) } },
            { q -> listOf("tall", "small").forEach { tap(q.requireView(), it) } },
            { assertEquals("tall", text(it, R.id.correctAnswer1)); assertEquals("small", text(it, R.id.correctAnswer2)) })
        assertTrue(run.question is GrammarExerciseType22Fragment)
        assertEquals(false, run.wrong["is_correct"].asBoolean)
        // The ids are compared as a set, so the check holds whatever order they are joined in.
        assertEquals(setOf("a-qt_22-tall", "a-qt_22-small"), run.wrong["answer"].asString.split(";").toSet())
        assertEquals(true, run.right["is_correct"].asBoolean)
    }

    @Test
    fun grammarType32MatchesFourWords() {
        val run = wrongThenRight("ex-qt_32", "lesson-g1", "Grammar",
            { q -> listOf("dog", "cat", "bird", "fish").forEach { tap(q.requireView(), it) } },
            { q -> listOf("cat", "dog", "bird", "fish").forEach { tap(q.requireView(), it) } })
        assertTrue(run.question is GrammarExerciseType32Fragment)
        // Tapping dog and cat the wrong way round leaves only bird and fish, the two options in
        // their right places, in the wrong answer, each id followed by a semicolon; the right
        // answer lists all four in tap order.
        assertEquals(listOf("a-qt_32-bird;a-qt_32-fish;", false), sent(run.wrong))
        assertEquals(listOf("a-qt_32-cat;a-qt_32-dog;a-qt_32-bird;a-qt_32-fish;", true), sent(run.right))
    }

    /** Steps down through the blank's options until [word] shows, then places it. */
    private fun place(question: BaseExerciseFragment, word: String) {
        val option = question.requireView().findViewById<TextView>(R.id.txtOption)
        // At most three down-arrow presses, and the option text is checked before each one, so the
        // arrow stops once word shows; if word is not among the first four options, the click
        // places whatever option is showing.
        repeat(3) { if (option.text != word) question.requireView().findViewById<View>(R.id.imgDownArrow).performClick() }
        option.performClick()
    }

    @Test
    fun grammarType34PlacesTheChosenOption() {
        val run = wrongThenRight("ex-qt_34", "lesson-g1", "Grammar", { place(it, "one") }, { place(it, "two") },
            { assertEquals("I have two brothers", text(it, R.id.txtCorrectAnswer)) })
        assertTrue(run.question is GrammarExerciseType34Fragment)
        // The placed wrong option, "one", is sent as its id w1.
        assertEquals(listOf("a-qt_34-w1", false), sent(run.wrong))
        assertEquals(listOf("a-qt_34-final", true), sent(run.right))
    }

    @Test
    fun grammarType39MarksEachSentenceByItsOwnBlanks() {
        val run = wrongThenRight("ex-qt_39", "lesson-g1", "Grammar",
            { q -> listOf("two", "one", "stay").forEach { tap(q.requireView(), it) } },
            { q -> listOf("two", "one", "live").forEach { tap(q.requireView(), it) } }, {
                // Type 39 hides the shared corrected-answer view and shows the corrected sentence
                // in txtCorrectAnswer1.
                assertEquals(View.GONE, it.requireView().findViewById<View>(R.id.txtCorrectAnswer).visibility)
                assertEquals("We live in Chennai.", text(it, R.id.txtCorrectAnswer1))
            })
        assertTrue(run.question is GrammarExerciseType39Fragment)
        // Only the third blank is wrong: "two" and "one" are sent under their own ids, and "stay"
        // is sent as w2.
        assertEquals(listOf("a-qt_39-two;a-qt_39-one;a-qt_39-w2", false), sent(run.wrong))
        assertEquals(listOf("a-qt_39-final", true), sent(run.right))
    }

    @Test
    fun lettersType43bFillsTwoWords() {
        val run = wrongThenRight("ex-qt_43b", "lesson-p1", "Phonics",
            { q -> listOf("ch", "sh").forEach { tap(q.requireView(), it) } },
            { q -> listOf("sh", "ch").forEach { tap(q.requireView(), it) } },
            { assertEquals(listOf("sh", "ch"), listOf(text(it, R.id.correctName), text(it, R.id.correctName1))) })
        assertTrue(run.question is PhonicsLettersExerciseType43bFragment)
        assertEquals(listOf("a-qt_43b-ch;a-qt_43b-sh", false), sent(run.wrong))
        assertEquals(listOf("a-qt_43b-sh;a-qt_43b-ch", true), sent(run.right))
    }

    @Test
    fun lettersType45FillsTheMissingLetters() {
        val run = wrongThenRight("ex-qt_45a", "lesson-p1", "Phonics",
            // The right letters in swapped blanks.
            { q -> listOf("t", "c").forEach { tap(q.requireView(), it) } },
            { q -> listOf("c", "t").forEach { tap(q.requireView(), it) } },
            { assertEquals("cat", text(it, R.id.txtCorrectAnswer)) })
        assertTrue(run.question is PhonicsLettersExerciseType45Fragment)
        // The swapped letters are sent as ids in tap order, t before c, and this is marked wrong.
        assertEquals(listOf("a-qt_45a-t;a-qt_45a-c", false), sent(run.wrong))
        assertEquals(listOf("a-qt_45a-c;a-qt_45a-t", true), sent(run.right))
    }

    @Test
    fun lettersType44FillsEachRowsOwnBlank() {
        val run = wrongThenRight("ex-qt_44a", "lesson-p1", "Phonics",
            { q -> listOf("ch", "sh").forEach { tap(q.requireView(), it) } },
            { q -> listOf("sh", "ch").forEach { tap(q.requireView(), it) } },
            { q -> assertNotNull(find(q.requireView()) { it is TextView && it.id == R.id.correctName && it.text == "sh" }) })
        assertTrue(run.question is PhonicsLettersExerciseType44Fragment)
        // Each row's blank has its own ids: 1-w and 2-w for the wrong letters, 1-r and 2-r for the
        // right ones.
        assertEquals(listOf("a-qt_44a-1-w;a-qt_44a-2-w", false), sent(run.wrong))
        assertEquals(listOf("a-qt_44a-1-r;a-qt_44a-2-r", true), sent(run.right))
    }
}
