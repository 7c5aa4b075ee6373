package com.garbetia.app.ui.speech

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.SpeechTestActivity
import com.garbetia.stubserver.VocabularyApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpeechPracticeTest : AppTest() {
    private val tamil = "5bd8647a4033e87c2f90aebe"

    /** lesson-c1 is complete, so its two phrases are the learner's phrases_history. */
    override val users = """[{"phone": "+919000000015", "verified": true, "access_token": "speech-token",
        "profile": {"first_name": "Asha", "gender": 2},
        "history": [{"lesson": "lesson-c1", "language": "$tamil", "is_complete": true, "updated": 1}]}]"""

    @Before
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        UserSharedPreferences.saveUser(User(phone = "+919000000015", accessCode = "speech-token", course = null,
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Job 4: intro -> sentences -> record a phrase -> its score; Next through the page, then the end of the phrases. */
    @Test
    fun sentencePracticeRecordsAndScores() {
        val intro = Robolectric.buildActivity(SpeechRecIntroActivity::class.java).setup().get()
        assertEquals("Speaking practice", text(intro, R.id.txt_label_lang_speech_prac))
        intro.findViewById<View>(R.id.btn_sentences_speech_rec).performClick()
        val confirm = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val intent = nextActivity(intro)
        assertTrue(intent.getBooleanExtra("isSentence", false))

        val test = Robolectric.buildActivity(SpeechTestActivity::class.java, intent).setup().get()
        val first = waitFor { text(test, R.id.txt_to_recite).takeIf { it.isNotEmpty() } }
        assertTrue(first in listOf("Good morning", "How are you today"))
        test.findViewById<View>(R.id.img_start_recording).performClick()
        // The recorder writes no file under Robolectric: a second of audio per word of the phrase.
        record(2000 * first.split(" ").size)
        test.findViewById<View>(R.id.img_start_recording).performClick()
        waitFor { text(test, R.id.txt_rate_numeral).takeIf { it.isNotEmpty() } }
        assertEquals("100", text(test, R.id.txt_rate_numeral))
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.rlt_rating).visibility)
        test.findViewById<View>(R.id.img_bookmark).performClick()
        val id = if (first == "Good morning") "phrase-good-morning" else "phrase-how-are-you"
        assertTrue(GarbeTiaDatabase.getInstance().trackingDao().phraseHistory(id).first().bookmarked)

        test.findViewById<View>(R.id.txt_next).performClick()
        assertEquals(setOf("Good morning", "How are you today"), setOf(first, text(test, R.id.txt_to_recite)))
        assertEquals(View.GONE, test.findViewById<View>(R.id.rlt_rating).visibility)
    }

    /** Job 4 rules: after the last phrase the quit dialog's Yes asks for the next page, and there is none. */
    @Test
    fun endOfPhrasesAsksForMoreThenSaysNoMore() {
        val test = start(true)
        waitFor { text(test, R.id.txt_to_recite).takeIf { it.isNotEmpty() } }
        repeat(2) {
            test.findViewById<View>(R.id.img_start_recording).performClick()
            record(2000)
            test.findViewById<View>(R.id.img_start_recording).performClick()
            waitFor { test.findViewById<View>(R.id.rlt_rating).takeIf { it.visibility == View.VISIBLE } }
            test.findViewById<View>(R.id.txt_next).performClick()
        }
        val quit = ShadowDialog.getLatestDialog() as ConfirmQuitDialog
        quit.findViewById<View>(R.id.txt_btn_yes).performClick()
        val alert = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals(test.getString(R.string.no_more_speech_sentence_available), shadowOf(alert).message.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(test.isFinishing)
    }

    /** Job 4: words practice shows the words of a completed lesson; the server stores each word shown. */
    @Test
    fun wordPracticeShowsTheLessonsWords() {
        var done: Boolean? = null
        LessonServices().trackLessonHistory("lesson-v1", "speechRecWord", null, true) { ok, _ -> done = ok }
        assertTrue(waitFor { done })
        val test = start(false)
        val word = waitFor { text(test, R.id.txt_to_recite).takeIf { it.isNotEmpty() } }
        assertTrue(word in listOf("apple", "run", "ran"))
        waitFor { VocabularyApi.wordHistory(server, "+919000000015").firstOrNull() }
    }

    /** Job 4 error path: words practice with no words seen yet (words_history empty): the app says so, OK closes it. */
    @Test
    fun noWordsClosesPractice() {
        saysAndCloses(start(false), R.string.no_speech_word_available)
    }

    /** Job 4 error path: the phrases can't be fetched (server down): the app stops waiting and says so, OK closes it. */
    @Test
    fun phrasesThatCannotBeFetchedClosePractice() {
        server.stop()
        saysAndCloses(start(true), R.string.no_speech_sentence_available)
    }

    /** The screen's alert says [message]; its OK closes the screen. */
    private fun saysAndCloses(test: SpeechTestActivity, message: Int) {
        val alert = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals(test.getString(message), shadowOf(alert).message.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(test.isFinishing)
    }

    private fun start(sentences: Boolean): SpeechTestActivity = Robolectric.buildActivity(SpeechTestActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SpeechTestActivity::class.java).putExtra("isSentence", sentences))
        .setup().get()

    /** Writes the recording where the app records, as the recorder would. */
    private fun record(bytes: Int) = File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/Audios/speechTest.wav")
        .writeBytes(ByteArray(bytes) { 'a'.code.toByte() })
}
