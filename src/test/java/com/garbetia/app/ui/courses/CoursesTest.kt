/*
 * Robolectric tests for the course module screens. Each test signs in a learner whose history
 * already holds C1, G1, P1, V1 and C2, then opens the course list and taps a module button. The
 * module screen is then built from the intent the list started, so it gets the same extras a real
 * tap would pass. The tests check the grammar progress count and the current lesson, the count
 * after a lesson is completed, the mandatory pre-test path into a lesson, and the phonics stories
 * link. Each check reads the intent of the activity that was started rather than running that
 * activity.
 */
package com.garbetia.app.ui.courses

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.dashboard.SignedIn
import com.garbetia.app.ui.dashboard.start
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonPreTestManager
import com.garbetia.app.ui.lesson.phonics.PhonicStoriesListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CoursesTest : AppTest() {
    /**
     * Of the grammar lessons only G1 is in this history, so the grammar module starts at "1/3"
     * with its second lesson current.
     */
    override val users = SignedIn.users(SignedIn.done("lesson-c1", "lesson-g1", "lesson-p1", "lesson-v1", "lesson-c2"))

    /**
     * Returns only the built activity, for tests that need no lifecycle control over the module
     * screen.
     */
    private fun module(button: Int) = moduleScreen(button).get()

    /**
     * Returns the controller so a test can pause and resume the module. Sign-in must come before
     * the course list is built.
     */
    private fun moduleScreen(button: Int): ActivityController<CoursesComponentActivity> {
        SignedIn.signIn()
        val courses = Robolectric.buildActivity(CoursesActivity::class.java,
            Intent().putExtra("newCourse", false)).setup().get()
        // The course list is used only for the intent this tap starts.
        courses.findViewById<View>(button).performClick()
        return Robolectric.buildActivity(CoursesComponentActivity::class.java, nextActivity(courses)).setup()
    }

    @Test
    fun aModuleShowsTheLessonsCompletedMeanwhileWhenItResumes() {
        val screen = moduleScreen(R.id.btn_grammar)
        val completed = screen.get().findViewById<TextView>(R.id.grammarLessonCompleted)
        // Waits for the first count to load, so the later refresh can be told apart from it.
        waitFor { completed.text.toString().ifEmpty { null } }
        // what the lesson player does at the end of lesson-g2
        var tracked: Boolean? = null
        // Completion is recorded on the server and not through the UI. The callback's status must
        // be true before the test goes on.
        LessonServices().trackLessonHistory("lesson-g2", "grammarReview", null, true) { status, _ -> tracked = status }
        assertEquals(true, waitFor { tracked })
        var refreshed: Any? = null
        // Refetches the course's lessons, so the local data holds G2 as done before the screen
        // resumes.
        CourseServices().fetchLessonsFromServer(SignedIn.COURSE, null) { lessons, _ -> refreshed = lessons }
        waitFor { refreshed }
        // Pausing and resuming makes the screen read its progress again: G1 and G2 done out of
        // three gives "2/3".
        screen.pause().resume()
        // takeIf turns the stale "1/3" into null, so the wait lasts until the new count shows.
        assertEquals("2/3", waitFor { completed.text.toString().takeIf { it != "1/3" } })
    }

    @Test
    fun aModuleListsItsLessonsAndPlayGoesThroughTheMandatoryPretestToTheLesson() {
        val grammar = module(R.id.btn_grammar)
        val completed = grammar.findViewById<TextView>(R.id.grammarLessonCompleted)
        assertEquals("1/3", waitFor { completed.text.toString().ifEmpty { null } })
        // The current lesson is the second grammar lesson, shown with its number and title.
        assertEquals("2.இறந்தகாலம்", grammar.findViewById<TextView>(R.id.grammarCurrentLesson).text.toString())
        grammar.findViewById<View>(R.id.imgGrammarPlay).performClick()
        // Play on this lesson first shows an alert, and the pre-test starts only once it is
        // confirmed.
        val alert = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper, so the pre-test start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val pretest = shadowOf(grammar).nextStartedActivityForResult
        assertEquals(LessonPreTestManager::class.java.name, pretest.intent.component?.className)
        // The result below goes back through the same intent and this request code.
        assertEquals(501, pretest.requestCode)
        // the pre-test ends asking for the lesson
        shadowOf(grammar).receiveResult(pretest.intent, Activity.RESULT_OK,
            Intent().putExtra("lesson", "lesson-g2").putExtra("startLesson", true))
        // The returned "lesson" and "startLesson" extras make the module open the lesson dialog.
        // start then waits for the lesson download and taps Start.
        start(waitFor { grammar.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog? })
        val next = nextActivity(grammar)
        assertEquals(LessonActivity::class.java.name, next.component?.className)
        assertEquals("lesson-g2", next.getParcelableExtra<Lesson>("lesson")!!.lessonId)
    }

    @Test
    fun phonicsOpensItsStories() {
        val phonics = module(R.id.btn_phonics)
        phonics.findViewById<View>(R.id.img_phonics_stories).performClick()
        assertEquals(PhonicStoriesListActivity::class.java.name, nextActivity(phonics).component?.className)
    }
}
