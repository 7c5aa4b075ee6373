/*
 * Drives the phonics stories list and story screens against the stub server as VocabTest's
 * signed-in learner, whose history marks lesson-p1 complete. storiesList builds the list and waits
 * until it holds three groups. Tapping an unlocked group opens a level dialog, whose story labels
 * start StoryDetailActivity with a story_id extra. The story screen loads its sentences, saves a
 * bookmark through the tracking DAO, and its next button goes back to the list. A group whose
 * lesson is not complete shows a lock and opens nothing.
 */
package com.garbetia.app.ui.lesson.phonics

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.ui.vocabulary.VocabTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhonicStoriesTest : VocabTest() {
    /** The learner has finished the first phonics lesson, which unlocks its stories. */
    override val history get() = """[{"lesson": "lesson-p1", "language": "$TAMIL", "is_complete": true,
        "updated": ${System.currentTimeMillis()}}]"""

    /**
     * The wait needs exactly three items. Any other count keeps it polling.
     */
    private fun storiesList(): Pair<PhonicStoriesListActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(PhonicStoriesListActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.recylerview_list)
        waitFor { rows.adapter?.itemCount?.takeIf { it == 3 } }
        return activity to rows
    }

    @Test
    fun storyOpensFromItsLevelAndGoesOn() {
        // signIn must run before any activity is built, so the list loads for the signed-in
        // learner.
        signIn()
        val (list, rows) = storiesList()
        // Only row 0 belongs to the completed lesson-p1, so tapping it opens the dialog tagged
        // storiesleveldialog.
        row(rows, 0).findViewById<View>(R.id.stories_list_item).performClick()
        val levels = list.supportFragmentManager.findFragmentByTag("storiesleveldialog") as StoriesLevelDialog
        val moderate = levels.requireView().findViewById<TextView>(R.id.moderate_level_story_label_one)
        assertEquals("பெரிய பை", moderate.text.toString())
        moderate.performClick()
        // The intent of the next activity carries the story of the moderate label, story-p1-2, and
        // is reused below to build the story screen.
        val intent = nextActivity(list)
        assertEquals("story-p1-2", intent.getStringExtra("story_id"))

        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().get()
        val sentences = story.findViewById<RecyclerView>(R.id.recyclerViewPhonics)
        // That story is expected to load two sentences.
        waitFor { sentences.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals("பெரிய பை", story.findViewById<TextView>(R.id.story_label).text.toString())
        // The bookmark tap writes a history row for the story. The wait ends once that row's
        // bookmarked value is non-null, and the view's tag is then true.
        story.findViewById<View>(R.id.imgBookmark).performClick()
        waitFor { GarbeTiaDatabase.getInstance().trackingDao().phonicsStoriesHistory("story-p1-2").firstOrNull()?.bookmarked }
        assertEquals(true, story.findViewById<View>(R.id.imgBookmark).tag)
        story.findViewById<View>(R.id.nextWord).performClick()
        assertEquals(PhonicStoriesListActivity::class.java.name, nextActivity(story).component?.className)
    }

    /** A story group whose lesson is not done is locked: tapping it opens nothing. An unknown story shows the server's error. */
    @Test
    fun lockedGroupAndUnknownStory() {
        signIn()
        val (list, rows) = storiesList()
        // Row 1 shows its lock because its lesson is not in the learner's history, and tapping it
        // creates no level dialog.
        val locked = row(rows, 1)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.stories_lock).visibility)
        locked.findViewById<View>(R.id.stories_list_item).performClick()
        assertNull(list.supportFragmentManager.findFragmentByTag("storiesleveldialog"))

        // An id the stub server does not know is answered with an error, whose text, containing
        // 404, appears in an alert.
        Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(GarbeTiaApp.instance, StoryDetailActivity::class.java)
            .putExtra("story_id", "story-none").putExtra("story", Story())).setup()
        assertTrue(alertMessage().contains("404"))
    }
}
