/*
 * Follows the video component through VideoPlayerActivity. The lesson starts the player by intent
 * with a list of video ids, and the test builds the player itself from that intent. The player
 * sets videoUrl for the current id, either to the URL the stub server gives or to a file path when
 * a FileURLCache row exists, and the lesson status records which video is current. After the last
 * video the player's result goes back to the lesson, which moves on to its sentence component.
 * When the device is offline, or the server does not know a video id, an alert is shown instead.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.FileURLCache
import com.garbetia.app.ui.lesson.phrase.ConceptReviewFragment
import com.garbetia.app.ui.lesson.video.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest : LessonTest() {

    @Test
    fun lessonVideosPlayFromVimeoInTurnThenTheLessonGoesOn() {
        signIn()
        // With resume false the lesson opens the video player, and nextActivity gives the intent
        // it was started with.
        val lesson = startLesson(lesson("lesson-c1", "Conversation"), resume = false)
        val intent = nextActivity(lesson)
        // The intent lists both video ids, in the order they are to play.
        assertEquals(arrayListOf("vid-c1-1", "vid-c1-2"), intent.getStringArrayListExtra("videos"))
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()

        // videoUrl stays null until the first video's address is set, so waitFor polls until then.
        waitFor { player.videoUrl }
        assertEquals("http://127.0.0.1/media/tone.wav", player.videoUrl.toString())
        // The lesson status names the video that is playing as the current sub-component.
        assertEquals("vid-c1-1", lessonStatus("lesson-c1")["currentSubComponent"].asString)

        player.findViewById<View>(R.id.t_exo_prev).performClick()   // the first video has none before it: it plays again
        waitFor { player.videoUrl }
        player.findViewById<View>(R.id.t_exo_next).performClick()
        // vid-c1-2 has only its 540 rendition.
        assertEquals("http://127.0.0.1/media/tone.wav", waitFor { player.videoUrl }.toString())
        assertEquals("vid-c1-2", lessonStatus("lesson-c1")["currentSubComponent"].asString)
        // Next on the last video ends the player with RESULT_OK.
        player.findViewById<View>(R.id.t_exo_next).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        // Robolectric does not pass the result back on its own, so it is handed to the lesson here
        // with the launch intent.
        shadowOf(lesson).receiveResult(intent, Activity.RESULT_OK, shadowOf(player).resultIntent)
        // After the videos, the lesson goes on to its sentence component.
        waitFor { lesson.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }
    }

    @Test
    fun cachedVideoPlaysWithoutServerAndOfflineWithoutFileSkips() {
        signIn()
        // Writes a 10-byte file and records its path for vid-c1-1 in the FileURLCache table, so
        // the player can find a local copy.
        val file = File(GarbeTiaApp.instance.filesDir, "vid-c1-1.mp4").apply { writeBytes(ByteArray(10)) }
        GarbeTiaDatabase.instance.fileURLCacheDao().add(FileURLCache("vid-c1-1", file.path))
        val lesson = lesson("lesson-c1", "Conversation")
        server.stop()
        var activity = startLesson(lesson, resume = false)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, nextActivity(activity)).setup().get()
        // With the server stopped and no waitFor, the URL is already the cached file's path when
        // setup returns.
        assertEquals(file.path, player.videoUrl.toString())

        // Offline with no downloaded video: the alert, then the lesson goes on to its next component.
        val connectivity = GarbeTiaApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the ConnectivityManager report that no network is connected.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity = startLesson(lesson, resume = false)
        // The alert is read right after startLesson, so it must already be showing once the lesson
        // has started.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.lang_video_not_availble_offline),
            alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ConceptReviewFragment }
        // Pressing OK moves the lesson on to the sentence screen and does not close it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun videoTheServerDoesNotKnowShowsItsAlertAndCloses() {
        signIn()
        val lesson = lesson("lesson-c1", "Conversation")
        // Replaces the first video id before the lesson starts, so the player asks the stub server
        // for an id it does not know.
        lesson.details!!.components.video[0] = "vid-unknown"
        val intent = nextActivity(startLesson(lesson, resume = false))
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        // Earlier dialogs are still on Robolectric's shown list, so the last AlertDialog still
        // showing is taken as the alert.
        val alert = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        assertEquals(player.getString(R.string.lang_video_not_availble_offline),
            alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // OK on the alert closes the player.
        waitFor { player.isFinishing.takeIf { it } }
    }
}
