/*
 * Plays the conversation component of lesson C1, resumed at that component: the title and speaker
 * icon appear, a wrong reply changes nothing, right replies extend the exchange and enable submit,
 * and submitting moves on to the exercise.
 */
package com.garbetia.app.ui.lesson

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.lesson.conversations.ConversationFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationTest : LessonTest() {

    /** Taps the option showing [text] and lets its audio play to the end. */
    private fun pick(options: RecyclerView, text: String) {
        // The list is laid out first so every option holder exists; single fails the test unless
        // exactly one option shows text. The two-second idle on the main looper lets the reply's
        // 100 ms audio finish before the next step.
        options.measure(0, 0); options.layout(0, 0, 1000, 2000)
        (0 until options.adapter!!.itemCount).map { options.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtAnswer) }
            .single { it.text.toString() == text }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun learnerPicksRepliesThenSubmits() {
        // Registers the tone URL with ShadowMediaPlayer, giving it a 100 ms duration and no
        // preparation delay, so each option's audio can be prepared and played to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/media/tone.wav"), ShadowMediaPlayer.MediaInfo(100, 0))
        signIn()
        val activity = startLesson(lesson("lesson-c1", "Conversation", LessonStatus(1, currentComponent = "conversation")), true)
        val fragment = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConversationFragment }
        val view = fragment.requireView()
        // Waits until the fragment's conversation is non-null before reading the title.
        waitFor { fragment.conversation }
        assertEquals("Ravi", view.findViewById<TextView>(R.id.conversation_title).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.img_speaker).visibility)
        val prompts = view.findViewById<RecyclerView>(R.id.recyclerViewConversation)
        val options = view.findViewById<RecyclerView>(R.id.recyclerViewConversationOptions)
        val submit = view.findViewById<Button>(R.id.btn_submit)

        pick(options, "It is Monday.")              // a wrong reply leaves the exchange as it was
        assertEquals(2, prompts.adapter!!.itemCount)
        assertFalse(submit.isEnabled)
        pick(options, "I am fine, thank you.")
        // A right reply extends the exchange from 2 to 4 rows.
        assertEquals(4, prompts.adapter!!.itemCount)
        pick(options, "I am going to work.")
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ExerciseFragment }
    }
}
