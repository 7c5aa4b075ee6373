/*
 * Runs the sentence screen, ConceptReviewFragment, and the lesson start-up paths around it, with
 * lessons resumed at sentence, compulsory bonus and recommended bonus components. The first test
 * walks both sentences of lesson-c1 in order, covering the counter, the note dialog, the bookmark
 * and the clickable blank, and checks that the stub server records each sentence and that the
 * conversation component follows. The second test starts with neither server nor cached data, and
 * the lesson must end on the dashboard. The last test shows the bonus label for compulsory bonus
 * sentences, hides it for recommended ones, and declines the offer, which also leads to the
 * dashboard.
 */
package com.garbetia.app.ui.lesson

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.lesson.conversations.ConversationFragment
import com.garbetia.app.ui.lesson.phrase.ConceptReviewFragment
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.stubserver.LessonApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SentencesTest : LessonTest() {

    /**
     * Returns the text of the TextView with this id as a String.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun sentencesWithNotesBlanksBookmarkAndHistory() {
        signIn()
        val activity = startLesson(lesson("lesson-c1", "Conversation", LessonStatus(1, currentComponent = "sentenceList")), true)
        val fragment = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }
        val view = fragment.requireView()
        // The counter reads 1/2 once both sentences are loaded and the first one is on screen.
        waitFor { text(view, R.id.sentencesCount).takeIf { it == "1/2" } }
        assertEquals("Good morning.", text(view, R.id.engSentence))
        assertEquals("காலை வணக்கம்.", text(view, R.id.langSentence))
        // The server's phrase history for the signed-in number gains s-c1-1 once the first
        // sentence has been shown, so the test waits for that entry.
        waitFor { LessonApi.phraseHistory(server, "+919000000011")["s-c1-1"] }

        // The notes: the words of the sentence that have one.
        view.findViewById<View>(R.id.imgInformation).performClick()
        // The dialog is added under the tag "dialog", and its list holds one entry: the only word
        // of this sentence that has a note.
        var info = activity.supportFragmentManager.findFragmentByTag("dialog") as SentenceWordsInfoDialog
        assertEquals(1, info.requireView().findViewById<RecyclerView>(R.id.recyclerViewWordInfo).adapter!!.itemCount)
        info.dismiss()
        // dismiss() removes the fragment later, not at once, so the test waits until the tag no
        // longer resolves; the let turns a missing fragment into true and a present one into null.
        waitFor { activity.supportFragmentManager.findFragmentByTag("dialog").let { if (it == null) true else null } }
        // The concept list holds one row for each sentence, which makes two here.
        assertEquals(2, view.findViewById<RecyclerView>(R.id.recyclerViewConcept).adapter!!.itemCount)

        view.findViewById<View>(R.id.imgBookmark).performClick()
        // The bookmark is saved to the database for s-c1-1 and also shows in the icon's tag.
        assertTrue(GarbeTiaDatabase.instance.trackingDao().phraseHistory("s-c1-1").first().bookmarked)
        assertEquals(true, view.findViewById<View>(R.id.imgBookmark).tag)

        // The blank of the second sentence opens its words and note.
        view.findViewById<View>(R.id.nextWord).performClick()
        assertEquals("2/2", text(view, R.id.sentencesCount))
        val sentence = view.findViewById<TextView>(R.id.engSentence)
        (sentence.text as Spanned).getSpans(0, sentence.text.length, ClickableSpan::class.java).single().onClick(sentence)
        info = activity.supportFragmentManager.findFragmentByTag("dialog") as SentenceWordsInfoDialog
        // The dialog's title is the blank's note, and its list again holds one word.
        assertEquals("'are' goes with 'you'.", text(info.requireView(), R.id.txtWordTitle))
        assertEquals(1, info.requireView().findViewById<RecyclerView>(R.id.recyclerViewWordInfo).adapter!!.itemCount)
        info.dismiss()
        // Moving to the second sentence adds s-c1-2 to the server's history.
        waitFor { LessonApi.phraseHistory(server, "+919000000011")["s-c1-2"] }

        // Next past the last sentence replaces the sentence screen with the conversation
        // component.
        view.findViewById<View>(R.id.nextWord).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConversationFragment }
    }

    @Test
    fun noServerAndNoCacheCancelsTheLesson() {
        signIn()
        val lesson = lesson("lesson-c1", "Conversation", LessonStatus(1, currentComponent = "sentenceList"))
        // The server is stopped before the lesson starts, and this test caches nothing, so the
        // sentence list has no source to load from.
        server.stop()
        val activity = startLesson(lesson, true)
        // The alert may come up after startLesson returns, so the as? cast keeps waitFor polling
        // until the latest dialog is an AlertDialog.
        val alert = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The alert's positive button leads to the dashboard.
        assertEquals(DashboardActivity::class.java.name, nextActivity(activity).component?.className)
    }

    @Test
    fun bonusSentencesAreLabelledAndTheRecommendedOnesMayBeDeclined() {
        signIn()
        var activity = startLesson(lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "compulsoryBonus")), true)
        var view = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.bonus_label).visibility)
        waitFor { text(view, R.id.engSentence).takeIf { it == "I walk to school." } }

        activity = startLesson(lesson("lesson-c1", "Conversation", LessonStatus(1, currentComponent = "recommendedBonusSentences")), true)
        view = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }.requireView()
        // Recommended bonus sentences hide the label and open an offer alert.
        assertEquals(View.GONE, view.findViewById<View>(R.id.bonus_label).visibility)
        // Earlier dialogs are still on Robolectric's shown list, so the offer is the last
        // AlertDialog that is still showing.
        val offer = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        assertEquals(activity.getString(R.string.lang_bonus_phrases), offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Declining the offer takes the learner to the dashboard.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(DashboardActivity::class.java.name, nextActivity(activity).component?.className)
    }
}
