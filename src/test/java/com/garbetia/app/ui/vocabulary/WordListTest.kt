/*
 * Robolectric tests of a word-list lesson inside LessonActivity: flash cards with their teach
 * break, the paged review, the exercises and their templates, mastery, and failures. Each test
 * signs in, starts a lesson made by wordListLesson, sometimes resumed at a named component, and
 * then waits for the fragment in fragmentContainer. Progress is checked on screen and also on the
 * server through serverGet, reading the word list history and mastery endpoints to see what the
 * app sent. answer() takes one multiple-choice question from choosing an option to moving on, and
 * returns that question so the next call can wait for a different fragment.
 */
package com.garbetia.app.ui.vocabulary

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.mastery.MasteryDialog
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog
import com.garbetia.app.ui.lesson.speech.SpeechRecSentenceFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeFourFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseTypeOneFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabFlashCardFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabReviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WordListTest : VocabTest() {

    /**
     * The as? cast yields null while any other fragment fills the container, which keeps the wait
     * going until the flash card is shown.
     */
    private fun card(activity: LessonActivity) = waitFor {
        activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabFlashCardFragment
    }

    /**
     * Reads the text of the TextView with [id] under this view as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun wordListShowsWordsThenTeachBreak() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v1", "Family"))
        val view = card(activity).requireView()
        // "1/5" is the first of the five words in wl-v1.
        waitFor { view.text(R.id.wordsCount).takeIf { it == "1/5" } }
        assertEquals("mother", view.text(R.id.mainTitleWordList))
        assertEquals("அம்மா", view.text(R.id.titleWordList))
        assertEquals(1, view.findViewById<RecyclerView>(R.id.recyclerViewVocabFlashCard).adapter!!.itemCount)

        // The information icon opens SentenceWordsInfoDialog under the tag "dialog"; dismissing it
        // keeps later clicks on the card.
        view.findViewById<View>(R.id.imgInformation).performClick()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialog") is SentenceWordsInfoDialog)
        (activity.supportFragmentManager.findFragmentByTag("dialog") as SentenceWordsInfoDialog).dismiss()
        view.findViewById<View>(R.id.word_imgBookmark).performClick()
        // Bookmarking writes a tracking row for "w-mother"; the wait ends once its bookmarked
        // field is set.
        waitFor { GarbeTiaDatabase.getInstance().trackingDao().wordUserHistory("w-mother").firstOrNull()?.bookmarked }
        // The icon's tag turns to true once the word is bookmarked.
        assertEquals(true, view.findViewById<View>(R.id.word_imgBookmark).tag)

        // Three Next taps from word 1 reach word 4, "brother".
        repeat(3) { view.findViewById<View>(R.id.nextWord).performClick() }
        assertEquals("4/5", view.text(R.id.wordsCount))
        assertEquals("brother", view.text(R.id.mainTitleWordList))
        // The fifth tap brings the teach break rather than a fifth word, hosted in the card's own
        // child fragment manager.
        view.findViewById<View>(R.id.nextWord).performClick()
        waitFor { card(activity).childFragmentManager.findFragmentById(R.id.teach_break_container) as? VocabExerciseTypeFourFragment }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.teach_break_container).visibility)
        // The server still has the learner in the wordList component with status 1, so the teach
        // break has not moved the lesson on.
        val status = serverGet("api/v1/word_list_history?word_list=wl-v1&language=$TAMIL").asJsonObject
        assertEquals("wordList", status["currentComponent"].asString)
        assertEquals(1, status["status"].asInt)
    }

    /** Four words with a teach break after the fourth: no fifth word for the break, so the list just ends. */
    @Test
    fun fourWordListEndsWithoutTeachBreak() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v3", "Numbers"))
        val view = card(activity).requireView()
        // "1/4": wl-v3 has only four words.
        waitFor { view.text(R.id.wordsCount).takeIf { it == "1/4" } }
        // Four taps go past the last word; with no fifth word to follow, no teach break appears
        // and the review fragment comes next.
        repeat(4) { view.findViewById<View>(R.id.nextWord).performClick() }
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabReviewFragment }
    }

    @Test
    fun wordReviewPagesThroughTheList() {
        signIn()
        // resume = true with the current component "wordReview" starts the lesson at the review,
        // skipping the flash cards.
        val activity = startLesson(wordListLesson("wl-v1", "Family", "wordReview"), resume = true)
        val review = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabReviewFragment }
        val view = review.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewVocabReview)
        // The review has three pages, and the first page holds two words.
        waitFor { view.text(R.id.reviewWordsCount).takeIf { it == "1/3" } }
        assertEquals(2, list.adapter!!.itemCount)
        view.findViewById<View>(R.id.reviewNextWord).performClick()
        view.findViewById<View>(R.id.reviewNextWord).performClick()
        // After two Next taps the third page shows, holding a single word, so pages need not be
        // the same size.
        assertEquals("3/3", view.text(R.id.reviewWordsCount))
        assertEquals(1, list.adapter!!.itemCount)
        // One more tap past the last page moves on to the exercises.
        view.findViewById<View>(R.id.reviewNextWord).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabExerciseFragment }
        // The server's history follows, moving currentComponent to "wordExercise".
        waitFor { serverGet("api/v1/word_list_history?word_list=wl-v1&language=$TAMIL").asJsonObject["currentComponent"]
            .asString.takeIf { it == "wordExercise" } }
    }

    /** Detaching and attaching the review rebuilds its view: the pages are fetched again, not added to the old ones. */
    @Test
    fun wordReviewKeepsItsPagesWhenItsViewIsRebuilt() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v1", "Family", "wordReview"), resume = true)
        val review = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabReviewFragment }
        waitFor { review.requireView().text(R.id.reviewWordsCount).takeIf { it == "1/3" } }
        // The detach and the attach each commit at once, so the fragment's view is destroyed and
        // rebuilt before the next line runs.
        activity.supportFragmentManager.beginTransaction().detach(review).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(review).commitNow()
        // requireView now returns the rebuilt view, not the one from before the detach.
        val view = review.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewVocabReview)
        waitFor { list.adapter }
        assertEquals("1/3", view.text(R.id.reviewWordsCount))
        // Still two words on page 1 and "1/3": if the pages had been added again to the old ones,
        // these counts would grow.
        assertEquals(2, list.adapter!!.itemCount)
    }

    /** The subtitle follows the shown word: hidden for "rice", shown for the verb "eat" (after the teach break). */
    @Test
    fun flashCardShowsSubtitleForAVerb() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v2", "Food"))
        val card = card(activity)
        val view = card.requireView()
        waitFor { view.text(R.id.wordsCount).takeIf { it == "1/5" } }
        // The first word, "rice", has no subtitle.
        assertEquals(View.GONE, view.findViewById<View>(R.id.subTitleWordList).visibility)
        // Four taps reach the teach break after the fourth word.
        repeat(4) { view.findViewById<View>(R.id.nextWord).performClick() }
        waitFor { card.childFragmentManager.findFragmentById(R.id.teach_break_container) as? VocabExerciseTypeFourFragment }
        // Ending the break through teachBreakManager skips answering it on screen; the card then
        // shows the fifth word.
        card.teachBreakManager.onQuestionCompleted(true)
        assertEquals("eat", view.text(R.id.mainTitleWordList))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.subTitleWordList).visibility)
    }

    /** Picks [word] in the next question (a new one after [previous]), submits, and goes on. */
    private fun answer(activity: LessonActivity, word: String, previous: Fragment?): Fragment {
        val exercise = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabExerciseFragment }
        // The !== check skips the very fragment instance answered last, and view != null skips a
        // question not yet laid out, so the wait ends on the next question.
        val question = waitFor { exercise.childFragmentManager.findFragmentById(R.id.word_exercise_container)
            ?.takeIf { it !== previous && it.view != null } as? VocabExerciseTypeOneFragment }
        val view = question.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne)
        // Only laid-out children of the grid are scanned; the wait lasts until one of them reads
        // [word].
        waitFor { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.txtVocabAnswer) }
            .firstOrNull { it.text.toString() == word } }.performClick()
        val submit = view.findViewById<Button>(R.id.btn_submit)
        // The first tap on Submit checks the choice; the button is then relabelled with lang_next,
        // and a second tap moves on.
        submit.performClick()
        waitFor { submit.takeIf { it.text == activity.getText(R.string.lang_next) } }.performClick()
        // Returned so the next call can tell the following question from this one.
        return question
    }

    @Test
    fun wordExercisesRetryWrongAnswers() {
        signIn()
        // wl-v3 is resumed straight at its exercises.
        val activity = startLesson(wordListLesson("wl-v3", "Numbers", "wordExercise"), resume = true)
        // "two" is a wrong pick for the first word ("w-one"); the following four answers cover
        // two, three and four, and then the retry of the first word, where "one" is picked.
        var question = answer(activity, "two", null)
        for (word in listOf("two", "three", "four", "one")) question = answer(activity, word, question)
        // After the retry, the lesson moves to the speech sentence component.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? SpeechRecSentenceFragment }
        val mastery = serverGet("api/v1/mastery_word?course=600000000000000000000001&language=$TAMIL&offset=0&limit=10")
            .asJsonArray.map { it.asJsonObject }
        // One mastery entry per word, in the order the words were first asked.
        assertEquals(listOf("w-one", "w-two", "w-three", "w-four"), mastery.map { it["wordExercise"].asJsonObject["answer"].asJsonObject["id"].asString })
        // Worked example: "w-one" counts 0 correct and 1 incorrect even though its retry was
        // right, so the retry is not added to these totals.
        assertEquals(listOf(0, 1), mastery[0].let { listOf(it["totalCorrect"].asInt, it["totalIncorrect"].asInt) })
        assertEquals(false, mastery[0]["isMastered"].asBoolean)
        // "w-two", right the first time, is mastered, unlike "w-one".
        assertEquals(true, mastery[1]["isMastered"].asBoolean)
    }

    /** Templates 4 and 5 -> type one, 6 and 8 -> type three, 7 -> type four. */
    @Test
    fun exerciseTemplatesPickTheirFragments() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v1", "Family", "wordExercise"), resume = true)
        val exercise = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabExerciseFragment }
        var previous: Fragment? = null
        // Five questions are collected; each wait skips the previous fragment by identity and
        // waits for a built view.
        val shown = (1..5).map {
            val question = waitFor { exercise.childFragmentManager.findFragmentById(R.id.word_exercise_container)
                ?.takeIf { q -> q !== previous && q.view != null } }
            previous = question
            // The first four are completed directly on the exercise fragment; the fifth stays on
            // screen so its title can be read below.
            if (it < 5) exercise.onQuestionCompleted(true)
            question.javaClass.simpleName
        }
        // The order one, three, four, one, three matches the template mapping in this test's
        // description.
        assertEquals(listOf("VocabExerciseTypeOneFragment", "VocabExerciseTypeThreeFragment", "VocabExerciseTypeFourFragment",
            "VocabExerciseTypeOneFragment", "VocabExerciseTypeThreeFragment"), shown)
        assertEquals("கேட்டுத் தேர்ந்தெடுக்கவும்", previous!!.requireView().text(R.id.firstTitleVocab)) // wt-8's title in Tamil
    }

    /** Mastery asks the words the learner answered (kept from the server's mastery words), after the mastery dialog. */
    @Test
    fun masteryAsksAnsweredWords() {
        signIn()
        // Posts one wrong answer for the w-two word form, so the server has a mastery word for the
        // learner.
        serverPost("api/v1/user_vocab_answer", """{"word_list": "wl-v3", "word_form": "w-two-eWord", "template": "wt-4",
            "language": "$TAMIL", "answer": "w-one-eWord", "is_correct": false, "is_reattempt": false}""")
        var kept: List<*>? = null
        // The callback sets kept, and the wait below lasts until the server's mastery words are
        // fetched.
        WordListServices().fetchWordMasteryExercisesFromServer(0, 15) { list, _ -> kept = list }
        waitFor { kept }
        val lesson = wordListLesson("wl-v3", "Numbers")
        // The lesson is narrowed to a single "masteryWord" component, so it opens straight into
        // mastery.
        val activity = startLesson(lesson.copy(details = lesson.details!!.copy(componentNames = arrayListOf("masteryWord"))))
        val exercise = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabExerciseFragment }
        waitFor { exercise.childFragmentManager.findFragmentByTag("masteryDialog") as? MasteryDialog }
        val question = waitFor { exercise.childFragmentManager.findFragmentById(R.id.word_exercise_container) as? VocabExerciseTypeOneFragment }
        // The first mastery question is about "w-two", the word answered above.
        assertEquals("w-two", question.requireArguments().getParcelable<WordExercise>("wordExercise")!!.answer.id)
    }

    @Test
    fun unsentAnswerIsQueued() {
        signIn()
        val activity = startLesson(wordListLesson("wl-v3", "Numbers", "wordExercise"), resume = true)
        // The wait until the question's view exists comes before stopping the server, so the
        // lesson has loaded before it goes down.
        waitFor { (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? VocabExerciseFragment)
            ?.childFragmentManager?.findFragmentById(R.id.word_exercise_container)?.view }
        // With the server stopped, the answer below cannot be sent.
        server.stop()
        answer(activity, "one", null)
        val queued = GarbeTiaDatabase.getInstance().trackingDao().unsyncdRawUserVocabAnswerHistory()
        // The unsent answer is kept as one row with the chosen word form and its correctness.
        assertEquals(listOf("w-one-eWord" to true), queued.map { it.word to it.isCorrect })
    }

    @Test
    fun unknownWordListShowsErrorAndLeaves() {
        signIn()
        // "wl-none" is not known to the server, which answers with a 404.
        val activity = startLesson(wordListLesson("wl-none", "None"))
        assertTrue(alertMessage().contains("404"))
        // -1 is AlertDialog's BUTTON_POSITIVE; confirming the alert leaves the lesson.
        ShadowDialog.getLatestDialog().let { (it as androidx.appcompat.app.AlertDialog).getButton(-1).performClick() }
        assertEquals(DashboardActivity::class.java.name, nextActivity(activity).component?.className)
    }
}
