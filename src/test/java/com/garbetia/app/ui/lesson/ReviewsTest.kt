/*
 * Drives lesson screens under Robolectric with the `server` that LessonTest provides, resuming
 * each lesson at the component named in its LessonStatus and asserting on the fragment in
 * R.id.fragmentContainer. Every test signs in first, then starts the lesson with resume set to
 * true. The grammar review test runs twice over the same lesson: once with the server, and once
 * after stopping it, so the second pass can only show what the first one stored. The loading test
 * replaces RxJava's global error handler, which every later test shares, so it restores the
 * handler in a finally block.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.lesson.grammar.GrammarReviewFragment
import com.garbetia.app.ui.lesson.phonics.PhonicsReviewFragment
import com.garbetia.app.ui.lesson.phonics.RecommendedStoriesFragment
import com.garbetia.app.ui.lesson.phonics.StoryDetailActivity
import io.reactivex.exceptions.CompositeException
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The grammar and phonics reviews and the recommended stories of a lesson. */
@RunWith(RobolectricTestRunner::class)
class ReviewsTest : LessonTest() {

    /**
     * Returns the text of the TextView with this id as a String, so it can be compared with
     * literals such as "1/2".
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun grammarReviewPagesItsImagesAlsoFromTheCache() {
        signIn()
        val lesson = lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview"))
        // The as? cast gives null until a GrammarReviewFragment fills the container, and waitFor
        // is handed that null until then; review is a var because the second launch replaces it.
        var review = waitFor { startLesson(lesson, true).supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? GrammarReviewFragment }
        // The counter reads 1/2 once the first of the two items is shown, which is the sign that
        // the review has loaded before the server is stopped.
        waitFor { text(review.requireView(), R.id.lettersCount).takeIf { it == "1/2" } }

        server.stop()   // the review is now in the cache
        // The server is stopped and the fragment is cast without waiting, so the review must be in
        // place, from stored data alone, as soon as startLesson returns.
        review = startLesson(lesson, true).supportFragmentManager.findFragmentById(R.id.fragmentContainer) as GrammarReviewFragment
        val view = review.requireView()
        assertEquals("1/2", text(view, R.id.lettersCount))
        // Previous on the first item leaves the counter at 1/2, so paging does not wrap round to
        // the last item.
        view.findViewById<View>(R.id.previousWord).performClick()
        assertEquals("1/2", text(view, R.id.lettersCount))
        // Next moves the counter to 2/2 and previous brings it back to 1/2, so paging works both
        // ways without the server.
        view.findViewById<View>(R.id.nextWord).performClick()
        assertEquals("2/2", text(view, R.id.lettersCount))
        view.findViewById<View>(R.id.previousWord).performClick()
        assertEquals("1/2", text(view, R.id.lettersCount))
    }

    @Test
    fun grammarReviewLeftWhileLoadingDoesNotCrashWhenItArrives() {
        signIn()
        val lesson = lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview"))
        // Collects every error that reaches RxJava's global handler; a CompositeException is split
        // into the errors it wraps, so the final check sees each one.
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += (it as? CompositeException)?.exceptions ?: listOf(it) }
        try {
            // Built directly with the same lesson and shouldResume extras, so the test can step
            // the activity's lifecycle itself and tear it down before the review arrives.
            val lessonActivity = Robolectric.buildActivity(LessonActivity::class.java, Intent(GarbeTiaApp.instance,
                LessonActivity::class.java).putExtra("lesson", lesson).putExtra("shouldResume", true)).create().start().resume()
            lessonActivity.pause().stop().destroy()   // left before the review comes back
            // The gr-g1 row turning up in the database shows that the request finished after the
            // screen was already destroyed.
            waitFor { GarbeTiaDatabase.instance.grammarReviewDao().get("gr-g1").firstOrNull() }   // it has come back
            // An empty list means that no error reached the RxJava handler while the late response
            // was handled.
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Null restores RxJava's default handling, so the collecting lambda does not leak into
            // later tests.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun phonicsReviewShowsSoundThenLetterCardsWithBookmarks() {
        signIn()
        val activity = startLesson(lesson("lesson-p1", "Phonics", LessonStatus(1, currentComponent = "phonicsReview")), true)
        val review = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PhonicsReviewFragment }
        val view = review.requireView()
        waitFor { text(view, R.id.lettersCount).takeIf { it == "1/2" } }
        // The first card is the sound card, which shows the sound in square brackets.
        assertEquals("[æ]", text(view, R.id.txt_sound_card))

        val bookmark = view.findViewById<View>(R.id.imgBookmark)
        // The bookmark icon holds its state in its tag: false before the click and true after,
        // with the sc-p1-a card marked as bookmarked in the database as well.
        assertEquals(false, bookmark.tag)
        bookmark.performClick()
        assertEquals(true, bookmark.tag)
        assertTrue(GarbeTiaDatabase.instance.trackingDao().phonemeCard("sc-p1-a").first().bookmarked)

        // Next shows the letter card, and on it the bookmark tag reads false again.
        view.findViewById<View>(R.id.nextWord).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.txt_letter_card).visibility)
        assertEquals("a", text(view, R.id.txt_letter_card))
        assertEquals(false, bookmark.tag)
        // Next on the last card (2/2) ends the component; the test then polls the lesson status
        // until isComplete is true.
        view.findViewById<View>(R.id.nextWord).performClick()
        waitFor { lessonStatus("lesson-p1")["isComplete"].asBoolean.takeIf { it } }
    }

    @Test
    fun recommendedStoryOpensItsDetailAndCompletesTheComponent() {
        signIn()
        val activity = startLesson(lesson("lesson-p1", "Phonics", LessonStatus(1, currentComponent = "recommendedStories")), true)
        val stories = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as RecommendedStoriesFragment
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val label = stories.requireView().findViewById<TextView>(R.id.level_story_label_one)
        // waitFor returns once the label has a non-null tag, and only then is the label clicked.
        waitFor { label.tag }
        label.performClick()

        // Robolectric records the activity that the click starts for a result instead of running
        // it, so the request code, target class and label extra can be read from that record.
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals(15, detail.requestCode)
        assertEquals(StoryDetailActivity::class.java.name, detail.intent.component?.className)
        assertEquals(label.text.toString(), detail.intent.getStringExtra("label"))
        // setup() takes the detail activity through create, start, resume and visible, so its
        // views exist before the click.
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, detail.intent).setup().get()
        story.findViewById<View>(R.id.nextWord).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(story).resultCode)
        // Robolectric does not pass the result back on its own, so the detail's result intent is
        // handed to the lesson here, together with the launch intent.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, shadowOf(story).resultIntent)
        // The lesson finishes itself once this result arrives; takeIf turns a false isFinishing
        // into null, so waitFor keeps polling until it is true.
        waitFor { activity.isFinishing.takeIf { it } }   // the lesson's last component
    }
}
