/*
 * Robolectric tests of the pit stop screen and of how the dashboard reaches it, each test calling
 * signIn before any screen is built. pitstop() gives the Lesson that the tests pass as the
 * "lesson" extra, and open() starts PitStopActivity with whatever extras its lambda adds. The
 * tests follow three paths. One goes from the list of word lists through the lesson dialog into
 * LessonActivity. One goes from the download icon into the pit stop and word list tables. The last
 * opens the screen with only a pit stop id and expects an error. The dashboard test checks that a
 * locked pit stop only explains itself while an unlocked one starts the screen.
 */
package com.garbetia.app.ui.vocabulary

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PitStopTest : VocabTest() {

    /** The pit stop as the dashboard's path holds it. */
    private fun pitstop(unlocked: Boolean = true) = Lesson(LessonStatus(0), unlocked, 5, false, "", 0, null, null,
        true, "pitstop-1", "Pitstop", 0, "pitstop-1", "Pit stop", "Pit stop", null)

    /**
     * The lambda is an Intent extension returning Intent, so a putExtra call chains straight onto
     * the new Intent; setup() runs the activity through create, start and resume before get()
     * returns it.
     */
    private fun open(extra: Intent.() -> Intent) = Robolectric.buildActivity(PitStopActivity::class.java,
        Intent(GarbeTiaApp.instance, PitStopActivity::class.java).extra()).setup().get()

    @Test
    fun pitStopListsItsWordListsAndStartsOne() {
        signIn()
        val activity = open { putExtra("lesson", pitstop()) }
        val list = activity.findViewById<RecyclerView>(R.id.pitStopRecyclerView)
        // takeIf turns any count but 2 into null, so the wait ends only once both word lists are
        // in the adapter.
        waitFor { list.adapter?.itemCount?.takeIf { it == 2 } }
        // The screen records the shown pit stop's id in a static field; here it must equal the
        // pitstopId given by pitstop().
        assertEquals("pitstop-1", Utils.showingPitStopId)
        val family = row(list, 0).findViewById<TextView>(R.id.tv_title)
        assertEquals("குடும்பம்", family.text.toString())
        family.performClick()
        // Tapping the title opens the lesson dialog; startFromDialog waits out its download, taps
        // Start and returns the lesson sent to LessonActivity.
        val lesson = startFromDialog(activity)
        assertEquals("wl-v1", lesson.details!!.components!!.wordList)
        // The started word-list lesson still carries the pit stop's id.
        assertEquals("pitstop-1", lesson.pitstopId)
    }

    @Test
    fun pitStopDownloadKeepsItsWordLists() {
        signIn()
        val activity = open { putExtra("lesson", pitstop()) }
        // Opened with a full Lesson, the download icon is shown; compare the deep link below,
        // where it is GONE.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgDownload).visibility)
        activity.findViewById<View>(R.id.imgDownload).performClick()
        // The larger limit passed to waitFor leaves room for the whole download; the wait ends
        // once a row for "wl-mother" is stored.
        waitFor(30000) { GarbeTiaDatabase.getInstance().wordListPackageDao().get("wl-mother").firstOrNull() }
        // The stored pit stop keeps both of its word lists, matching the two rows listed above.
        assertEquals(2, GarbeTiaDatabase.getInstance().pitstopPackageDao().get("pitstop-1").first().wordLists.size)
    }

    /** From a deep link (pitstopId only) there is no download; an unknown pit stop shows the server's error. */
    @Test
    fun deepLinkedUnknownPitStopShowsError() {
        signIn()
        // Only "pitstopId" is passed, no Lesson, which is the deep-link case.
        val activity = open { putExtra("pitstopId", "pitstop-x") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgDownload).visibility)
        assertTrue(alertMessage().contains("404"))
    }

    @Test
    fun dashboardOpensAnUnlockedPitStopAndExplainsALockedOne() {
        signIn()
        SharedPreferenceUtils.update("FirstTime610", true)
        SharedPreferenceUtils.update("clearStateForUserStuckAt700Cleared", true)
        SharedPreferenceUtils.update("pythonDtUploadComplete", true)
        SharedPreferenceUtils.update("DATASYNC_KEY", true)
        SharedPreferenceUtils.update("v2FirstTime", true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Drains every activity the dashboard started while setting up, so the later
        // nextStartedActivity checks see only what lessonItemClicked starts.
        while (shadowOf(dashboard).nextStartedActivity != null) continue
        // A locked pit stop shows PitstopDialog under the tag "pitstopDialog" and starts nothing,
        // as the null check below confirms.
        dashboard.lessonItemClicked(pitstop(unlocked = false))
        assertTrue(dashboard.supportFragmentManager.findFragmentByTag("pitstopDialog") is PitstopDialog)
        assertNull(shadowOf(dashboard).nextStartedActivity)
        dashboard.lessonItemClicked(pitstop())
        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(PitStopActivity::class.java.name, next.component?.className)
        // The unlocked pit stop reaches PitStopActivity as a parcelable "lesson" extra.
        assertEquals("pitstop-1", next.getParcelableExtra<Lesson>("lesson")!!.pitstopId)
    }
}
