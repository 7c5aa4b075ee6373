/*
 * Checks how LessonActivity, the lesson dialogs and the video selection dialog move a learner
 * through a lesson, using the LessonTest helpers to sign in, fetch lessons from the server and
 * start the activity. Lessons are resumed into a component and run to the score card, started or
 * resumed from a dialog, and played with a picked video, also after the host is recreated. Further
 * tests cover locked, cancelled and offline runs, pit stop word lists, and vocabulary components.
 * Robolectric never runs the activities these screens start: nextActivity reads their intents, and
 * receiveResult feeds back results as if those activities had returned.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.vocabulary.fragments.VocabExerciseFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabFlashCardFragment
import com.garbetia.app.ui.vocabulary.fragments.VocabReviewFragment
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.courses.CoursesComponentActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.grammar.GrammarReviewFragment
import com.garbetia.app.ui.lesson.phrase.ConceptReviewFragment
import com.garbetia.app.ui.lesson.video.VideoPlayerActivity
import com.garbetia.app.ui.lesson.video.VideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonFlowTest : LessonTest() {

    /**
     * Builds CoursesComponentActivity for one module: courseType picks the module's lesson list,
     * and the activity hosts the dialogs shown with showNow.
     */
    private fun courses(module: String) = Robolectric.buildActivity(CoursesComponentActivity::class.java,
        Intent(GarbeTiaApp.instance, CoursesComponentActivity::class.java).putExtra("courseType", module)).setup().get()

    /**
     * Gives the fragment in the lesson's container, which shows the active component; it is null
     * until one is attached.
     */
    private fun LessonActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    @Test
    fun resumedLessonRunsToTheScoreCardAndOn() {
        signIn()
        val lesson = lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview"))
        val activity = startLesson(lesson, resume = true)

        val review = waitFor { activity.shown() as? GrammarReviewFragment }
        val count = review.requireView().findViewById<TextView>(R.id.lettersCount)
        // Waiting for 1/2 ensures the review has loaded before the server's history is read.
        waitFor { count.text.toString().takeIf { it == "1/2" } }
        assertEquals("grammarReview", lessonStatus("lesson-g1")["currentComponent"].asString)

        // The first tap moves to the second item; the second tap passes the last item and ends the
        // component.
        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()
        assertEquals("2/2", count.text.toString())
        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()

        // grammarReview is the lesson's end component: the history completes and the score card shows.
        val card = waitFor { activity.supportFragmentManager.findFragmentByTag("lessonScoreCard") as? LessonScoreCard }
        // isComplete is read from the server, so completing also synced the history.
        assertTrue(lessonStatus("lesson-g1")["isComplete"].asBoolean)
        // After the card closes, the activity keeps running and shows the next component.
        card.requireView().findViewById<View>(R.id.closeLessonScore).performClick()
        waitFor { activity.shown() as? ConceptReviewFragment }
    }

    @Test
    fun lessonDialogStartsTheLessonAtItsFirstComponent() {
        signIn()
        val host = courses("Grammar")
        // A LessonDialog for G1 with the default LessonStatus(0).
        LessonDialog.newInstance(lesson("lesson-g1", "Grammar"), false).showNow(host.supportFragmentManager, "lessonDialog")
        val dialog = host.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog
        dialog.requireView().findViewById<TextView>(R.id.StartLesson).performClick()

        val start = nextActivity(host)
        assertEquals(LessonActivity::class.java.name, start.component?.className)
        // The default true in getBooleanExtra makes this assertion fail if the extra is missing.
        assertFalse(start.getBooleanExtra("shouldResume", true))
        val activity = Robolectric.buildActivity(LessonActivity::class.java, start).setup().get()
        // Without resume the lesson opens at its first component, a video, whose fragment then
        // launches VideoPlayerActivity.
        assertTrue(activity.shown() is VideoPlayerFragment)
        assertEquals(VideoPlayerActivity::class.java.name, nextActivity(activity).component?.className)
    }

    @Test
    fun recreateDialogResumesOrStartsAPickedConversationVideo() {
        signIn()
        val host = courses("Conversation")
        // A completed lesson (status 2, 3 stars) shown in the recreate dialog; Resume must pass
        // shouldResume true, and the default false makes a missing extra fail.
        val lesson = lesson("lesson-c1", "Conversation", LessonStatus(2, isComplete = true, stars = 3f))
        LessonRecreateDialog.newInstance(lesson, false).showNow(host.supportFragmentManager, "lessonDialog")
        val dialog = host.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonRecreateDialog
        dialog.requireView().findViewById<TextView>(R.id.txtResume).performClick()
        assertTrue(nextActivity(host).getBooleanExtra("shouldResume", false))

        // The same host can open the video list again because the activity started by Resume never
        // ran.
        openVideoList(host, lesson)
        pickVideo(host, 1)
    }

    @Test
    fun aVideoPickedAfterTheScreenIsRecreatedStillStartsTheLesson() {
        signIn()
        val screen = Robolectric.buildActivity(CoursesComponentActivity::class.java,
            Intent(GarbeTiaApp.instance, CoursesComponentActivity::class.java).putExtra("courseType", "Conversation")).setup()
        openVideoList(screen.get(), lesson("lesson-c1", "Conversation", LessonStatus(2, isComplete = true, stars = 3f)))
        // recreate destroys and rebuilds the activity and its fragments; pickVideo looks up the
        // selection dialog in the rebuilt activity, so the pick must start the lesson through the
        // new host.
        screen.recreate()
        pickVideo(screen.get(), 0)
    }

    /** The recreate dialog's video component, then Start: the list of the lesson's videos. */
    private fun openVideoList(host: CoursesComponentActivity, lesson: Lesson) {
        LessonRecreateDialog.newInstance(lesson, false).showNow(host.supportFragmentManager, "lessonDialog")
        val dialog = host.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonRecreateDialog
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerViewComponents)
        // Manual layout, so the component holders exist before row 0 is read.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.componentName).performClick()
        dialog.requireView().findViewById<TextView>(R.id.StartLesson).performClick()
    }

    /**
     * Expects C1 to offer two videos; whichever index is clicked through the ListView shadow, the
     * started lesson's current component must be video.
     */
    private fun pickVideo(host: CoursesComponentActivity, index: Int) {
        val videos = host.supportFragmentManager.findFragmentByTag("LessonVideoSelectionDialog") as LessonVideoSelectionDialog
        val list = videos.requireView().findViewById<ListView>(R.id.list)
        assertEquals(2, list.adapter.count)
        shadowOf(list).performItemClick(index)
        val start = nextActivity(host)
        assertEquals("video", start.getParcelableExtra<Lesson>("lesson")!!.status.currentComponent)
    }

    @Test
    fun lockedLessonCancelAndLostServer() {
        signIn()
        // A locked lesson lists its prerequisites and cannot be started.
        val host = courses("Grammar")
        // copy keeps the fetched details but sets two prerequisites, G1 and C1, which match the
        // two rows expected in playout.
        val locked = lesson("lesson-g2", "Grammar", unlocked = false).copy(preReq = "G1,C1")
        LessonDialog.newInstance(locked, false).showNow(host.supportFragmentManager, "lessonDialog")
        val view = (host.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog).requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.StartLesson).visibility)
        assertEquals(2, view.findViewById<LinearLayout>(R.id.playout).childCount)

        // Cancel from a component goes back to the Dashboard as the only screen.
        var activity = startLesson(lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview")), true)
        var review = waitFor { activity.shown() as? GrammarReviewFragment }
        // Cancelling is checked through the FLAG_ACTIVITY_CLEAR_TASK bit on the dashboard intent
        // and the lesson activity finishing.
        review.requireView().findViewById<View>(R.id.img_dashboard_grammar).performClick()
        val dashboard = nextActivity(activity)
        assertEquals(DashboardActivity::class.java.name, dashboard.component?.className)
        assertTrue(dashboard.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)

        // Without the server the history is kept unsynced and the lesson goes on with no score card.
        activity = startLesson(lesson("lesson-g1", "Grammar", LessonStatus(1, currentComponent = "grammarReview")), true)
        review = waitFor { activity.shown() as? GrammarReviewFragment }
        val count = review.requireView().findViewById<TextView>(R.id.lettersCount)
        waitFor { count.text.toString().takeIf { it == "1/2" } }
        // The server stops only after the review has loaded, so only the completion step runs
        // offline.
        server.stop()
        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()
        review.requireView().findViewById<TextView>(R.id.nextWord).performClick()
        waitFor { activity.shown() as? ConceptReviewFragment }
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("lessonScoreCard"))
        assertFalse(GarbeTiaDatabase.instance.trackingDao().lessonHistory("lesson-g1").first().isSynced)
    }

    @Test
    fun videoClosingAsTheLastComponentEndsTheLesson() {
        signIn()
        val lesson = lesson("lesson-g1", "Grammar")
        // Replacing componentNames makes video the only component, and therefore the last one.
        lesson.details!!.componentNames = arrayListOf("video")
        val activity = startLesson(lesson, resume = false)
        // Hands back the video player's result: componentIndex 0 with closeButComplete true counts
        // the video as done, and with no component left the activity must finish.
        shadowOf(activity).receiveResult(nextActivity(activity), Activity.RESULT_OK,
            Intent().putExtra("componentIndex", 0).putExtra("closeButComplete", true))
        waitFor { activity.isFinishing.takeIf { it } }
    }

    @Test
    fun lastWordListOfAPitStopCompletesThePitStop() {
        signIn()
        var lists: ArrayList<WordList>? = null
        // Both service calls answer through callbacks; the vars stay null until the callback runs,
        // and waitFor blocks on them.
        WordListServices().getWordListsForPitstop("pitstop-1") { l, _ -> lists = l }
        waitFor { lists }
        var done: Boolean? = null
        // Tracking speechRecWord for wl-mother first leaves wl-v1 as the pit stop's last open word
        // list.
        WordListServices().trackWordListHistory(null, "wl-mother", "speechRecWord", null, true) { ok, _ -> done = ok }
        waitFor { done }
        // Turns the wl-v1 word list into a lesson for pitstop-1; setting currentComponent and
        // showingPitStopId makes the resumed lesson open at speech recognition for that pit stop.
        val lesson = CategoryServices().convertWordListToLesson(arrayListOf(lists!!.first { it.id == "wl-v1" }), "pitstop-1")[0]
        lesson.status.currentComponent = "speechRecWord"
        Utils.showingPitStopId = "pitstop-1"

        val activity = startLesson(lesson, resume = true)
        val speech = nextActivity(activity)
        // The speech activity is started for words, not sentences; the default true makes a
        // missing extra fail.
        assertFalse(speech.getBooleanExtra("isSentence", true))
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, Intent().putExtra("componentIndex", 3))
        waitFor { activity.supportFragmentManager.findFragmentByTag("lessonScoreCard") }
        // Reads the learner's course path from the server; entries whose pitstopId is missing or
        // JSON null are skipped, and single fails unless pitstop-1 appears exactly once.
        val path = serverGet("api/v1/todo_courses?course=600000000000000000000001&language=$TAMIL&limit=500").asJsonArray
        val pitstop = path.map { it.asJsonObject }.single { it["pitstopId"]?.takeIf { p -> !p.isJsonNull }?.asString == "pitstop-1" }
        assertEquals(2, pitstop["status"].asJsonObject["status"].asInt)
    }

    @Test
    fun pitStopWhoseWordListsCannotBeFetchedStillShowsTheScoreCard() {
        signIn()
        var lists: ArrayList<WordList>? = null
        WordListServices().getWordListsForPitstop("pitstop-1") { l, _ -> lists = l }
        val lesson = CategoryServices().convertWordListToLesson(arrayListOf(waitFor { lists }.first { it.id == "wl-v1" }), "pitstop-1")[0]
        lesson.status.currentComponent = "speechRecWord"
        Utils.showingPitStopId = "no-such-pitstop"   // the server answers 404 for its word lists

        val activity = startLesson(lesson, resume = true)
        // Even though the word lists for the tracked pit stop cannot be fetched, finishing the
        // component must still show the score card.
        shadowOf(activity).receiveResult(nextActivity(activity), Activity.RESULT_OK, Intent().putExtra("componentIndex", 3))
        waitFor { activity.supportFragmentManager.findFragmentByTag("lessonScoreCard") }
    }

    @Test
    fun vocabularyLessonShowsTheWordComponentsOfItsWordList() {
        signIn()
        var path: ArrayList<Lesson>? = null
        // The course path supplies lesson-v1; its details are fetched separately and attached so
        // the activity has the word component list.
        CourseServices().fetchLessonsFromServer("600000000000000000000001", null) { lessons, _ -> path = lessons }
        val v1 = waitFor { path }.first { it.lessonId == "lesson-v1" }
        var details: LessonDetails? = null
        LessonServices().fetchLessonDetails("lesson-v1") { d, _ -> details = d }
        assertEquals(listOf("wordList", "wordReview", "wordExercise", "speechRecWord"), waitFor { details }.componentNames)
        v1.details = details
        // Each word component is resumed in its own LessonActivity built from a copy of v1, and
        // the comparison of javaClass requires exactly that fragment class, not a subclass.
        for ((component, fragment) in listOf("wordList" to VocabFlashCardFragment::class.java,
                "wordReview" to VocabReviewFragment::class.java, "wordExercise" to VocabExerciseFragment::class.java)) {
            val activity = startLesson(v1.copy(status = LessonStatus(1, currentComponent = component)), resume = true)
            assertEquals(fragment, activity.shown()!!.javaClass)
        }
    }
}
