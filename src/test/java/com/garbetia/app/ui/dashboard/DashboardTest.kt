/*
 * Robolectric tests for the dashboard's lesson path. users holds five learners with different
 * histories and pre-test placements, and each test signs in as one of them by token and phone.
 * open grants the microphone permission and builds the dashboard. row scrolls and lays out the
 * path list until the holder at a position is bound. The tests cover the diagnostic upload and
 * data sync on first open, the top icons, the coach marks, the lesson, pit stop and recreate
 * dialogs, the mandatory pre-test, and denied or failed requests that close the dashboard.
 */
package com.garbetia.app.ui.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.ui.settings.ContextualHelpActivity
import com.garbetia.app.ui.settings.ScoringPageActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonPreTestManager
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.vocabulary.PitStopActivity
import com.garbetia.app.ui.vocabulary.PitstopDialog
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    /**
     * The five learners are: the default one, with C1 done and a C2 drop point from answers;
     * "skipped-g1", with C1, P1, V1 and C2 done but not G1; "all-done", with every lesson through
     * V3 done; "before-g2", done up to C2; and "placed-g2", with only G2 done and placed at G2 by
     * the pre-test. Each extra starts with a comma because user() appends it right after the
     * history field.
     */
    override val users = "[" + SignedIn.user(SignedIn.done("lesson-c1"),
        ""","pretest":{"dropPoint":"C2","conceptsToLearn":["G1"],"selectedLevel":"medium","by":"answers"}""") +
        "," + SignedIn.user(SignedIn.done("lesson-c1", "lesson-p1", "lesson-v1", "lesson-c2"), phone = "+919800000002", token = "skipped-g1") +
        "," + SignedIn.user(SignedIn.done("lesson-c1", "lesson-g1", "lesson-p1", "lesson-v1", "lesson-c2", "lesson-g2",
            "lesson-p2", "lesson-v2", "lesson-c3", "lesson-g3", "lesson-p3", "lesson-v3"), phone = "+919800000003", token = "all-done") +
        "," + SignedIn.user(SignedIn.done("lesson-c1", "lesson-g1", "lesson-p1", "lesson-v1", "lesson-c2"), phone = "+919800000004", token = "before-g2") +
        "," + SignedIn.user(SignedIn.done("lesson-g2"), ""","pretest":{"dropPoint":"G2","conceptsToLearn":[],"selectedLevel":"medium","by":"pretest"}""",
            phone = "+919800000005", token = "placed-g2") + "]"

    private fun open(): DashboardActivity {
        // Granting the microphone permission before the build keeps the dashboard from asking for
        // it (see refusingTheMicrophoneClosesTheApp).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    /** The text of the path's lesson button at adapter position [position] (1 is the first lesson). */
    private fun DashboardActivity.row(position: Int): View = waitFor {
        val list = findViewById<RecyclerView>(R.id.recyclerViewDashboard)
        // scrollToPosition only sets the target. The holder is bound by the fixed 480x2000 measure
        // and layout, and until then the lookup yields null and the wait goes on.
        list.layoutManager?.scrollToPosition(position)
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        list.findViewHolderForAdapterPosition(position)?.itemView
    }

    @Test
    fun firstOpenUploadsTheDiagnosticResultsSyncsAndShowsThePathFromTheDropPoint() {
        // With synced false the upload and sync flags are left unset, so the dashboard runs both
        // when it opens. registerLearner stores the learner from the second server.
        SignedIn.signIn(synced = false)
        SignedIn.registerLearner()
        val dashboard = open()
        val first = dashboard.row(1)
        // C1..V1 are below the drop point the server computed from the uploaded results
        assertEquals("C2", first.findViewById<TextView>(R.id.txt_lesson).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.txt_label_lesson).visibility)
        assertEquals("", dashboard.row(2).findViewById<TextView>(R.id.txt_lesson).text.toString()) // G2 locked
        // Both flags are set once the upload and the sync have finished.
        assertTrue(SharedPreferenceUtils.getBoolean("pythonDtUploadComplete"))
        assertTrue(SharedPreferenceUtils.getBoolean("DATASYNC_KEY"))
        // The popup was created, so it is not null, but it is no longer added.
        assertFalse(dashboard.dataSyncPopup!!.isAdded) // shown during the sync, then dismissed
        assertEquals(dashboard.getString(R.string.pretest_end_popup),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // the coach marks over the path, once
        assertTrue(dashboard.punchHoleCoachMark != null)
        // The shown flag is saved, so later opens skip the coach marks.
        assertTrue(CoachMarkPreferences.getShownStatusBasedOnActivityName("DashboardActivity"))
    }

    @Test
    fun theTopIconsOpenTheirScreensAndHelpReplaysTheCoachMarks() {
        SignedIn.signIn()
        // The coach marks count as already shown, so none cover the icons when the dashboard
        // opens.
        CoachMarkPreferences.updateCoachmarkVisit("DashboardActivity", true)
        val expected = mapOf(R.id.ham_burger to SettingActivity::class.java, R.id.speech to SpeechRecIntroActivity::class.java,
            R.id.mastery to MasteryActivity::class.java, R.id.streak_icon to ScoringPageActivity::class.java,
            R.id.helperYak to ContextualHelpActivity::class.java)
        val dashboard = open()
        // Waits until the path has loaded before any icon is tapped.
        dashboard.row(1)
        for ((id, screen) in expected) {
            dashboard.findViewById<View>(id).performClick()
            assertEquals(screen.name, nextActivity(dashboard).component?.className)
        }
        // With the visit recorded at the start, opening the dashboard set up no coach mark.
        assertNull(dashboard.punchHoleCoachMark) // shown before
        // An OK result from the contextual help screen makes the dashboard show the coach marks
        // again.
        shadowOf(dashboard).receiveResult(Intent(dashboard, ContextualHelpActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(dashboard.punchHoleCoachMark != null)
    }

    @Test
    fun tappingTheCurrentLessonOpensItsDialogThenTheLesson() {
        SignedIn.signIn()
        val dashboard = open()
        dashboard.row(2).findViewById<TextView>(R.id.txt_lesson).performClick() // G1 after the completed C1
        val dialog = waitFor { dashboard.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog? }
        // Opening the lesson dialog also saves that dialog's coach marks as shown.
        assertTrue(CoachMarkPreferences.getShownStatusBasedOnActivityName("LessonDialog"))
        start(dialog)
        val next = nextActivity(dashboard)
        assertEquals(LessonActivity::class.java.name, next.component?.className)
        assertEquals("lesson-g1", next.getParcelableExtra<Lesson>("lesson")!!.lessonId)
    }

    @Test
    fun aLearnerPlacedPastPhonicsGoesOnAfterTheDropPointLesson() {
        // This learner is unsynced too, so its pre-test placement at G2 goes through the upload on
        // open.
        SignedIn.signIn(synced = false, phone = "+919800000005", token = "placed-g2")
        SignedIn.registerLearner("+919800000005")
        val dashboard = open()
        val next = dashboard.row(2).findViewById<TextView>(R.id.txt_lesson) // after the done G2; P2 is out of the path
        assertEquals("V2", next.text.toString())
        next.performClick()
        val dialog = waitFor { dashboard.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog? }
        assertEquals("lesson-v2", dialog.lesson.lessonId)
        // A visible Start means the lesson can be played from the dialog.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.StartLesson).visibility)
    }

    @Test
    fun aLessonWaitsForItsPrerequisiteAndALockedPitStopOnlyShowsItsDialog() {
        // G1 was never done, so it stays current even though later lessons are done.
        SignedIn.signIn(token = "skipped-g1")
        val dashboard = open()
        assertEquals("G1", dashboard.row(2).findViewById<TextView>(R.id.txt_lesson).text.toString()) // current
        assertEquals("", dashboard.row(6).findViewById<TextView>(R.id.txt_lesson).text.toString()) // G2 locked: G1 not done
        // Row 12 is the pit stop after V3, and for this learner it is still locked.
        dashboard.row(12).findViewById<View>(R.id.txt_bonus).performClick() // the pit stop after V3
        assertTrue(dashboard.supportFragmentManager.findFragmentByTag("pitstopDialog") is PitstopDialog)
        // A locked pit stop shows only its dialog and starts no activity.
        assertNull(shadowOf(dashboard).nextStartedActivity)
    }

    @Test
    fun anUnlockedPitStopOpensIt() {
        // With every lesson through V3 done, the same pit stop is unlocked.
        SignedIn.signIn(token = "all-done")
        val dashboard = open()
        dashboard.row(12).findViewById<View>(R.id.txt_bonus).performClick()
        val next = nextActivity(dashboard)
        assertEquals(PitStopActivity::class.java.name, next.component?.className)
        // The pit stop is passed as a Lesson, like a lesson.
        assertEquals("pitstop-1", next.getParcelableExtra<Lesson>("lesson")!!.lessonId)
    }

    @Test
    fun aDoneLessonOpensTheRecreateDialog() {
        SignedIn.signIn(token = "all-done")
        open().run {
            row(1).findViewById<View>(R.id.txt_lesson).performClick()
            // as? yields null while the fragment under that tag is missing or of another type, so
            // this wait is the test's only check.
            waitFor { supportFragmentManager.findFragmentByTag("lessonDialog") as? LessonRecreateDialog }
        }
    }

    @Test
    fun aMandatoryPretestOpensBeforeTheLesson() {
        // This learner has done everything up to C2, so G2 in row 6 is next.
        SignedIn.signIn(token = "before-g2")
        val dashboard = open()
        dashboard.row(6).findViewById<View>(R.id.txt_lesson).performClick() // G2
        val alert = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        assertEquals(dashboard.getString(R.string.lang_pretest_mandatory_message),
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper, so the pre-test start is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val pretest = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(LessonPreTestManager::class.java.name, pretest.intent.component?.className)
        assertEquals("lesson-g2", pretest.intent.getParcelableExtra<Lesson>("lesson")!!.lessonId)
    }

    @Test
    fun refusingTheMicrophoneClosesTheApp() {
        SignedIn.signIn()
        // The permission is not granted here, so the dashboard asks for it when it opens.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // single() fails if any other permission is asked for in the same request.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(dashboard).lastRequestedPermission.requestedPermissions.single())
        // A denied result for the microphone finishes the dashboard.
        dashboard.onRequestPermissionsResult(123, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun resultsTheMainServerRefusesCloseTheDashboard() {
        // An unsynced learner with a course the main server refuses: the alert shows "Try after
        // some time", confirming it finishes the dashboard, and the upload flag stays false.
        SignedIn.signIn(synced = false, course = "another-course")
        SignedIn.registerLearner()
        val dashboard = open()
        val alert = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        assertEquals("Try after some time", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dashboard.isFinishing)
        assertFalse(SharedPreferenceUtils.getBoolean("pythonDtUploadComplete"))
    }

    @Test
    fun anUnknownLearnerOnTheSecondServerIsANetworkErrorThatClosesTheDashboard() {
        SignedIn.signIn(synced = false)
        // The stored second-server learner has a uid that server does not know.
        SharedPreferenceUtils.update("v2AuthLearner",
            """{"_id":"x","joinMode":"app","uid":"unknown","phone":"${SignedIn.PHONE}","name":"A","gender":1,
            "dob":"2000-01-01T00:00:00.000Z","blocked":false,"activated":true,"tyClass":""}""")
        val dashboard = open()
        val alert = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dashboard.isFinishing)
    }
}
