/*
 * Runs the speech recognition component of lesson-c1. The lesson opens SpeechRecLessonActivity
 * with an intent; the test builds that activity itself, plays the learner's turns, and hands the
 * result back to the lesson. Each recording is two clicks on the same button, with record()
 * writing the audio file between them, and the score is then shown. speechComponent must run first
 * in each test, because it signs in, grants the microphone permission and returns the intent that
 * every later step uses.
 */
package com.garbetia.app.ui.lesson

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.SentencePackage
import com.garbetia.app.ui.SpeechRecLessonActivity
import com.garbetia.stubserver.LessonApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpeechTest : LessonTest() {

    /**
     * Returns the text of the activity's TextView with this id as a String.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The recorder writes no file under Robolectric: the test writes the recording where the app records. */
    private fun record(bytes: Int) = File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/Audios/speechTest.wav")
        .writeBytes(ByteArray(bytes) { 'a'.code.toByte() })

    /** Signs in and resumes lesson-c1 at its speech component: the lesson and the intent it opens the speech screen with. */
    private fun speechComponent(): Pair<LessonActivity, Intent> {
        signIn()
        val lesson = startLesson(lesson("lesson-c1", "Conversation", LessonStatus(1, currentComponent = "speechRecSentence")), true)
        // The microphone permission is granted on the application, so the speech activity that the
        // test builds afterwards already holds it.
        shadowOf(lesson.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric records the activity the lesson started and runs nothing, so nextActivity
        // gives the intent for the test to build the speech screen with.
        return lesson to nextActivity(lesson)
    }

    @Test
    fun learnerSaysEachSentenceIsScoredAndTheLessonEnds() {
        val (lesson, intent) = speechComponent()
        // The intent names component sp-c1 and has isSentence set to true; the second test uses
        // the same id when it stores an empty sentence package.
        assertEquals("sp-c1", intent.getStringExtra("component_id"))
        assertTrue(intent.getBooleanExtra("isSentence", false))
        val speech = Robolectric.buildActivity(SpeechRecLessonActivity::class.java, intent).setup().get()

        waitFor { text(speech, R.id.txt_to_recite).takeIf { it == "Good morning." } }
        waitFor { LessonApi.phraseHistory(server, "+919000000011")["s-c1-1"] }
        speech.findViewById<View>(R.id.img_start_recording).performClick()
        record(4000)   // two words, a full recording by the server's rule
        speech.findViewById<View>(R.id.img_start_recording).performClick()
        // The rate text is empty until the score comes in, so the test waits for any text and only
        // then checks that it reads 100.
        waitFor { text(speech, R.id.txt_rate_numeral).takeIf { it.isNotEmpty() } }
        assertEquals("100", text(speech, R.id.txt_rate_numeral))

        speech.findViewById<View>(R.id.txt_next).performClick()
        assertEquals("How _ you?", text(speech, R.id.txt_to_recite))
        speech.findViewById<View>(R.id.img_start_recording).performClick()
        // A quarter of the size of the first recording, so the test only waits for a score other
        // than 100 and does not check its value.
        record(1000)
        speech.findViewById<View>(R.id.img_start_recording).performClick()
        waitFor { text(speech, R.id.txt_rate_numeral).takeIf { it != "100" } }
        speech.findViewById<View>(R.id.txt_next).performClick()

        // speechRecSentence is the lesson's end component: result 13, the history completes and the score card shows.
        assertEquals(Activity.RESULT_OK, shadowOf(speech).resultCode)
        // Robolectric does not pass the result back on its own, so the speech screen's result is
        // handed to the lesson here with the launch intent.
        shadowOf(lesson).receiveResult(intent, Activity.RESULT_OK, shadowOf(speech).resultIntent)
        // The score card is a fragment tagged lessonScoreCard, and it is added once the result is
        // handled.
        waitFor { lesson.supportFragmentManager.findFragmentByTag("lessonScoreCard") }
        assertTrue(lessonStatus("lesson-c1")["isComplete"].asBoolean)
    }

    @Test
    fun lessonWithNoSentencesSaysSoAndOkGoesBack() {
        val (_, intent) = speechComponent()
        // Stores an empty sentence list under sp-c1 before the speech screen is built, so the
        // screen starts with nothing to recite.
        GarbeTiaDatabase.instance.sentencePackageDao().addSentencePackage(SentencePackage("sp-c1", arrayListOf()))
        val speech = Robolectric.buildActivity(SpeechRecLessonActivity::class.java, intent).setup().get()

        // The screen reports that no speech sentence is available for this component.
        assertDialog(speech.getString(R.string.no_speech_sentence_available))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { speech.isFinishing.takeIf { it } }
        // The result is RESULT_CANCELED, and its currentSubComponent extra is an empty string.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(speech).resultCode)
        assertEquals("", shadowOf(speech).resultIntent.getStringExtra("currentSubComponent"))
    }
}
