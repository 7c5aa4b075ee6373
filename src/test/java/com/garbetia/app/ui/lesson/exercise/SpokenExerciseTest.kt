/*
 * Plays a spoken conversation question wrongly, then rightly, through wrongThenRight, with say
 * taking the place of the submit step. Recording needs RECORD_AUDIO, which is granted first.
 * Between the two mic taps, say writes a zero-filled file of a given size where the recording is
 * read from. In this test, 3000 bytes is stored as the wrong answer and 8000 bytes as the right
 * one.
 */
package com.garbetia.app.ui.lesson.exercise

import android.Manifest
import android.view.View
import android.widget.Button
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.StorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpokenExerciseTest : ExerciseTest() {

    /** Records by the mic (the test supplies what the recorder wrote: [bytes] of audio), then stops. */
    private fun say(question: BaseExerciseFragment, bytes: Int): Button {
        val view = question.requireView()
        // The first mic tap must reveal record_mic. The file is written before the second tap, so
        // it exists when recording stops.
        view.findViewById<View>(R.id.img_mic).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.record_mic).visibility)
        File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/" + StorageManager.records + "/speechTest.wav")
            .writeBytes(ByteArray(bytes))
        // The answer count is taken before stopping. The wait then needs one more stored answer
        // and the Next label together.
        val sent = answers().size
        view.findViewById<View>(R.id.record_mic).performClick()
        val button = view.findViewById<Button>(R.id.btn_submit)
        waitFor { answers().size.takeIf { it > sent && button.text == question.getString(R.string.lang_next) } }
        return button
    }

    @Test
    fun conversationTypeThreeScoresTheSpokenReply() {
        // The permission is granted on the application before the lesson starts.
        shadowOf(GarbeTiaApp.instance).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val run = wrongThenRight("ex-qt_3", "lesson-c1", "Conversation", {}, {}, send = { say(it, 3000) },
            sendRight = { say(it, 8000) })
        assertTrue(run.question is ConversationExerciseTypeThreeFragment)
        // The wrong attempt names the question package and the answer id, with is_correct false.
        assertEquals(listOf("a-qt_3-right", false, "qp-qt_3"), run.wrong.let {
            listOf(it["answer"].asString, it["is_correct"].asBoolean, it["question_package"].asString) })
        assertEquals(true, run.right["is_correct"].asBoolean)
        assertEquals(true, run.right["is_reattempt"].asBoolean)
    }
}
