/*
 * Drives the downloads feature end to end under Robolectric, against the server that AppTest
 * provides and configures from the overridden users JSON. The first test downloads a started
 * Grammar lesson from the course screen's dialog and checks the database rows and cache files. It
 * then stops the server to play the lesson offline, walks Downloads, the offline list and its
 * dialog, and finally deletes the videos and then every Grammar lesson. The second test builds
 * lessons whose single non-sentence component the server lacks and checks that nothing after it is
 * stored or offered offline. signIn drops the database and storage singletons before each test, so
 * rows and files from one test do not carry into the next.
 */
package com.garbetia.app.ui.downloads

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.AppTest
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonComponents
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.courses.CoursesComponentActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.lesson.grammar.GrammarReviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsTest : AppTest() {
    /**
     * Captured once per test instance and embedded as the updated time of both history entries, so
     * they share one timestamp.
     */
    private val now = System.currentTimeMillis()

    // C1 done, G1 started at its grammar review.
    override val users = """[{"phone": "+919800000115", "verified": true, "access_token": "dl-token",
        "profile": {"first_name": "Asha", "gender": 2}, "history": [
        {"lesson": "lesson-c1", "language": "$TAMIL", "is_complete": true, "updated": $now},
        {"lesson": "lesson-g1", "language": "$TAMIL", "is_complete": false, "current_component": "grammarReview", "updated": $now}]}]"""

    /**
     * Runs before each test; the saved user's phone and token match the entry in users, so
     * requests authenticate as that learner, and the course id is the one the course lists are
     * read for.
     */
    @Before
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        StorageManager.clearInstance()
        UserSharedPreferences.saveUser(User("+919800000115", "dl-token", course = "600000000000000000000001",
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
    }

    /**
     * Measures and lays the list out at a fixed 1000x2000 on every try, so holders get bound even
     * when the adapter's data arrived after the last layout pass; waitFor repeats until the holder
     * at position exists.
     */
    private fun row(list: RecyclerView, position: Int): View = waitFor {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /**
     * Lists the files in the app's TYCache directory; listFiles() gives null when the directory is
     * missing, and the !! then fails the test rather than reading as an empty cache.
     */
    private val cache get() = File(GarbeTiaApp.instance.filesDir, "TYCache").listFiles()!!.toList()

    @Test
    fun lessonDownloadedFromItsDialogPlaysOfflineAndIsDeletedFromDownloads() {
        // Courses -> Grammar -> G1: the started lesson's dialog downloads its packages and media.
        val courses = Robolectric.buildActivity(CoursesComponentActivity::class.java,
            Intent(GarbeTiaApp.instance, CoursesComponentActivity::class.java).putExtra("courseType", "Grammar")).setup().get()
        // Row 0 is G1, the lesson the users history marks as started at its grammar review.
        row(courses.findViewById(R.id.recycler_view_grammar), 0).findViewById<TextView>(R.id.courseComponentName).performClick()
        val dialog = waitFor { courses.supportFragmentManager.findFragmentByTag("lessonDialog") as? LessonRecreateDialog }
        val db = GarbeTiaDatabase.instance
        // The package assertions below assume the download has finished once G1 is listed as a
        // cached Grammar lesson, so the test waits for that first.
        waitFor { db.courseDao().getCachedLessons("Grammar").firstOrNull() }
        assertEquals(1, db.exercisePackageDao().get("ex-g1").size)
        assertEquals(1, db.grammarReviewDao().get("gr-g1").size)
        assertEquals(1, db.sentencePackageDao().get("sp-g1-bonus").size)
        // cacheURL gives the cached file's URI, or null when the URL was never cached; the length
        // check confirms the whole image body was written, not just an entry.
        val image = TYFileCacheService().cacheURL("http://127.0.0.1/media/image.png")!!
        assertEquals(74L, File(image.path!!).length())
        assertNotNull(TYFileCacheService().cacheURL("http://127.0.0.1/media/tone.wav"))

        // Its video, from the dialog's download button.
        dialog.requireView().findViewById<ImageView>(R.id.imgDownload).performClick()
        // takeIf keeps waitFor polling until the stored lesson reports its videos cached; this
        // fetched Lesson, not an earlier one, is what the offline player receives.
        val lesson = waitFor { db.courseDao().getLesson("lesson-g1").firstOrNull()?.takeIf { it.videoCacheStatus() } }
        assertNotNull(TYFileCacheService().cacheURL("vid-g1-1"))
        assertEquals(3, cache.size)

        // Network off: the lesson plays its grammar review from the cache.
        server.stop()
        // Built after server.stop(), so the grammar review can come only from database rows and
        // cached files; shouldResume opens the history's current component instead of the first
        // one.
        val player = Robolectric.buildActivity(LessonActivity::class.java, Intent(GarbeTiaApp.instance, LessonActivity::class.java)
            .putExtra("lesson", lesson).putExtra("shouldResume", true)).setup().get()
        val review = waitFor { player.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? GrammarReviewFragment }
        // 1/2 is the counter on the first of the review's two items, showing the review content
        // loaded offline.
        waitFor { review.requireView().findViewById<TextView>(R.id.lettersCount).text.toString().takeIf { it == "1/2" } }

        // Downloads: one Grammar lesson -> the offline list -> its dialog -> the lesson.
        val downloads = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        // Only G1 was downloaded, so the total reads 1.
        assertEquals("1", downloads.findViewById<TextView>(R.id.lessonCount).text.toString())
        // Position 1 is taken to be the Grammar row; its module count and the courseType extra of
        // the activity it starts confirm this.
        val grammar = row(downloads.findViewById(R.id.recyclerViewDownloads), 1)
        assertEquals("1", grammar.findViewById<TextView>(R.id.txtModuleCount).text.toString())
        grammar.findViewById<TextView>(R.id.txtModuleName).performClick()
        // Robolectric does not launch started activities, so the test reads the intent and builds
        // OfflineCoursesActivity from it.
        val offlineIntent = nextActivity(downloads)
        assertEquals("Grammar", offlineIntent.getStringExtra("courseType"))
        val offline = Robolectric.buildActivity(OfflineCoursesActivity::class.java, offlineIntent).setup().get()
        val list = offline.findViewById<RecyclerView>(R.id.recycler_view_grammar)
        val lessonRow = row(list, 0)
        lessonRow.findViewById<TextView>(R.id.courseComponentName).performClick()
        val offlineDialog = waitFor { offline.supportFragmentManager.findFragmentByTag("lessonDialog") as? LessonRecreateDialog }
        // Resume in the offline dialog must still start LessonActivity with G1 while the server is
        // down.
        offlineDialog.requireView().findViewById<TextView>(R.id.txtResume).performClick()
        val started = nextActivity(offline)
        assertEquals(LessonActivity::class.java.name, started.component?.className)
        assertEquals("lesson-g1", started.getParcelableExtra<Lesson>("lesson")!!.lessonId)

        // Delete the lesson's videos (the icon goes), then all Grammar lessons (after confirming).
        assertEquals(View.VISIBLE, lessonRow.findViewById<ImageView>(R.id.imgLockIcon).visibility)
        // Here the lock icon is the per-lesson video delete control: tapping it removes vid-g1-1
        // from the cache.
        lessonRow.findViewById<ImageView>(R.id.imgLockIcon).performClick()
        // The row is fetched again because the change rebinds the list, and the earlier view may
        // no longer be the one shown.
        assertEquals(View.GONE, row(list, 0).findViewById<ImageView>(R.id.imgLockIcon).visibility)
        assertEquals(null, TYFileCacheService().cacheURL("vid-g1-1"))
        // Delete-all first shows an AlertDialog; the delete runs only after its positive button is
        // pressed.
        offline.findViewById<View>(R.id.imgDeleteAllGrammarLesson).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the adapter to empty; after that the cached lesson, its grammar review rows
        // and every TYCache file must be gone.
        waitFor { list.adapter!!.itemCount.takeIf { it == 0 } }
        assertTrue(db.courseDao().getCachedLessons("Grammar").isEmpty())
        assertTrue(db.grammarReviewDao().get("gr-g1").isEmpty())
        assertTrue(cache.isEmpty())
    }

    @Test
    fun aFailedComponentStopsTheDownload() {
        // Conversation, grammar review and exercise packages the server doesn't have, each before a sentence package.
        for ((name, id) in listOf("conversation" to "conv-x", "grammarReview" to "gr-x", "exercise" to "ex-x")) {
            // LessonComponents is built positionally: it always holds the sentence package sp-c2,
            // plus exactly one of the exercise, conversation or grammar review ids, which takeIf
            // picks by name; the other slots stay null.
            val components = LessonComponents(arrayListOf(), null, null, "sp-c2", id.takeIf { name == "exercise" },
                id.takeIf { name == "conversation" }, null, null, null, null, null, null, id.takeIf { name == "grammarReview" })
            // An unlocked Conversation lesson with a fresh status; its id comes from the component
            // id (for example lesson-gr-x), so each pass of the loop checks its own cache status.
            val lesson = Lesson(LessonStatus(0), true, 1, false, "X", 1, null, null, false, null, "Conversation", 0,
                "lesson-$id", "X", null, LessonDetails("X", null, null, null, null, null, null, false,
                    arrayListOf(name, "sentenceList"), components, "lesson-$id"))
            LessonDownloadManager.sharedInstance.download(lesson)
            // takeUnless turns the flag into null while the download runs, so waitFor returns once
            // the manager no longer reports the lesson as downloading.
            waitFor { true.takeUnless { LessonDownloadManager.sharedInstance.isDownloading(lesson) } }
            // Ten 100 ms sleeps with waitFor between them give any background work still queued
            // about a second to land, so a late write of the sentence package would be caught
            // below.
            for (i in 1..10) { Thread.sleep(100); waitFor { true } }
            // Passing name as the assertion message shows which of the three components the
            // failure came from.
            assertTrue(name, GarbeTiaDatabase.instance.sentencePackageDao().get("sp-c2").isEmpty())
            // Not offered offline.
            assertTrue(name, GarbeTiaDatabase.instance.courseDao().getCacheStatus(lesson.lessonId).isEmpty())
        }
    }

    companion object {
        /**
         * The language id under which the history entries in users are stored.
         */
        const val TAMIL = "5bd8647a4033e87c2f90aebe"
    }
}
