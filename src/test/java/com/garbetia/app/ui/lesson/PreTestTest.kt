/*
 * Runs the pre-test that LessonPreTestManager gives before a lesson whose preTestMandatory is 1.
 * Each answer taps an option by its text, submits it, and waits until the server has recorded one
 * more answer. One test opens the pre-test from the LessonDialog, gets one of two answers right,
 * and checks the score message, the result that asks the caller to start the lesson, and the
 * server placing the lesson at its grammar review. The other gets none right and checks the stored
 * failure count and the lesson status.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.courses.CoursesComponentActivity
import com.garbetia.stubserver.ExerciseApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreTestTest : LessonTest() {

    /**
     * Depth-first search in child order for the first TextView whose text equals text; returns
     * null when none matches.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the option showing [text] (or its clickable parent) and submits it; a pre-test question then closes. */
    private fun answer(test: LessonPreTestManager, text: String) {
        // Polls until the exercise container holds the option's text, meaning the next question is
        // on screen.
        val root = waitFor { test.findViewById<View>(R.id.masteryExerciseFragment).takeIf { find(it, text) != null } }
        var option = find(root, text)!!
        // Climbs parents until one has a click listener, since the text may sit inside a clickable
        // row.
        while (!option.hasOnClickListeners()) option = option.parent as View
        option.performClick()
        val submit = root.findViewById<Button>(R.id.btn_submit)
        // Counts the answers before submitting, so the wait below ends only once this answer has
        // reached the server.
        val sent = ExerciseApi.answers(server).size
        submit.performClick()
        waitFor { ExerciseApi.answers(server).size.takeIf { it > sent } }
        // One second of main-looper time lets the question close and the next one appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun preTestFromTheLessonDialogScoresALevelAndStartsTheLesson() {
        signIn()
        val host = Robolectric.buildActivity(CoursesComponentActivity::class.java,
            Intent(GarbeTiaApp.instance, CoursesComponentActivity::class.java).putExtra("courseType", "Grammar")).setup().get()
        val lesson = lesson("lesson-g2", "Grammar", LessonStatus(1), preTestMandatory = 1)
        LessonDialog.newInstance(lesson, false).showNow(host.supportFragmentManager, "lessonDialog")
        (host.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog).requireView()
            .findViewById<View>(R.id.ResumeLesson).performClick()
        // With preTestMandatory 1, ResumeLesson starts LessonPreTestManager for a result instead
        // of the lesson.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(LessonPreTestManager::class.java.name, started.intent.component?.className)

        val test = Robolectric.buildActivity(LessonPreTestManager::class.java, started.intent).setup().get()
        answer(test, "walked")
        answer(test, "writes")
        assertTrue(ExerciseApi.answers(server).all { it["is_pretest"].asBoolean })

        // One of two right: level 1, so the lesson is to start at its review.
        val alert = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals(String.format(test.getString(R.string.lang_pretest_final_score_message_2), 2, 1),
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming must finish the activity with RESULT_OK, startLesson true and the lesson id,
        // so the caller can start the lesson.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { test.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(test).resultCode)
        assertTrue(shadowOf(test).resultIntent.getBooleanExtra("startLesson", false))
        assertEquals("lesson-g2", shadowOf(test).resultIntent.getStringExtra("lesson"))
        assertEquals(0, UserSharedPreferences.pretestFailureCount("Grammar"))
        // The server history reaches grammarReview asynchronously, so waitFor polls; meanwhile
        // currentComponent may be absent or JSON null.
        waitFor { lessonStatus("lesson-g2")["currentComponent"]?.takeIf { !it.isJsonNull && it.asString == "grammarReview" } }
    }

    @Test
    fun noRightAnswerCountsAFailure() {
        signIn()
        // Starts the pre-test straight from an intent, with no dialog in front.
        val intent = Intent(GarbeTiaApp.instance, LessonPreTestManager::class.java)
            .putExtra("lesson", lesson("lesson-g2", "Grammar", LessonStatus(1), preTestMandatory = 1))
        val test = Robolectric.buildActivity(LessonPreTestManager::class.java, intent).setup().get()
        // walk replaces walked, the option that was right in the first test, and writes was the
        // wrong answer there, so no answer here is right.
        answer(test, "walk")
        answer(test, "writes")
        waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Failing counts one Grammar pre-test failure, and the server keeps the lesson at status
        // 0.
        assertEquals(1, UserSharedPreferences.pretestFailureCount("Grammar"))
        assertEquals(0, lessonStatus("lesson-g2")["status"].asInt)
    }
}
