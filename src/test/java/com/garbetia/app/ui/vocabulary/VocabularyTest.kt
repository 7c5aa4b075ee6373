/*
 * Robolectric tests of the vocabulary screens: the category list with its score and search, the
 * word detail screen, prerequisite locks, and unknown words. Each test builds CategoryListActivity
 * or VocabularyDetailActivity and waits for adapters to fill. It then clicks a row and passes the
 * activity to startFromDialog to read the lesson handed to LessonActivity. The lock test changes
 * the learner's word list history on the server through serverPost between two fresh builds of the
 * detail screen, so the second build sees the change.
 */
package com.garbetia.app.ui.vocabulary

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.ui.lesson.LessonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VocabularyTest : VocabTest() {

    @Test
    fun categoriesOpenAWordListLesson() {
        signIn()
        val activity = Robolectric.buildActivity(CategoryListActivity::class.java).setup().get()
        val list = activity.findViewById<ExpandableListView>(R.id.expandableListView)
        // takeIf yields null for any group count but 2, so waitFor keeps going until both
        // categories are loaded.
        waitFor { list.expandableListAdapter.groupCount.takeIf { it == 2 } }
        // The score label is waited for separately; the block stays null until it reads exactly
        // "0/4".
        waitFor { activity.findViewById<TextView>(R.id.lesson_score).text.toString().takeIf { it == "0/4" } }
        list.expandGroup(0)
        assertEquals(2, list.expandableListAdapter.getChildrenCount(0))
        // getChildView builds the first child row straight from the adapter; clicking it opens the
        // lesson dialog for that word list.
        list.expandableListAdapter.getChildView(0, 0, false, null, list).performClick()
        assertEquals("wl-v1", startFromDialog(activity).details!!.components!!.wordList)
    }

    @Test
    fun searchOpensTheWordWithItsWordLists() {
        signIn()
        val categories = Robolectric.buildActivity(CategoryListActivity::class.java).setup().get()
        // Typing "mo" into the search field fills the popup list; two matches are expected.
        categories.findViewById<EditText>(R.id.title_popup).setText("mo")
        val results = categories.findViewById<RecyclerView>(R.id.recycler_view_popup)
        waitFor { results.adapter?.itemCount?.takeIf { it == 2 } }
        row(results, 0).performClick()
        // nextActivity gives the intent the category screen started; its "id" extra names the
        // chosen word.
        val intent = nextActivity(categories)
        assertEquals("w-mother", intent.getStringExtra("id"))

        // The detail screen is built from that same intent, so it loads the word the search
        // picked.
        val detail = Robolectric.buildActivity(VocabularyDetailActivity::class.java, intent).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.txt_word).text.toString().takeIf { it == "mother" } }
        assertEquals("அம்மா", detail.findViewById<TextView>(R.id.txt_local_word).text.toString())
        // The "by name" list holds one word list and the "contains" list holds two.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recycler_view_by_name).adapter!!.itemCount)
        val contains = detail.findViewById<RecyclerView>(R.id.recycler_view_contains)
        assertEquals(2, contains.adapter!!.itemCount)
        // The click goes to main_view inside the row, not to the row itself.
        row(contains, 0).findViewById<View>(R.id.main_view).performClick()
        assertEquals("wl-v1", startFromDialog(detail).details!!.components!!.wordList)
    }

    /** "Mother" needs "Family" done first: locked (no Start) until the learner finishes Family. */
    @Test
    fun wordListLockedUntilItsPreRequisiteIsDone() {
        signIn()
        // Each call builds a new detail screen, so it reads the lock state as it is on the server
        // at that moment.
        fun mother(): View {
            val detail = Robolectric.buildActivity(VocabularyDetailActivity::class.java,
                Intent(GarbeTiaApp.instance, VocabularyDetailActivity::class.java).putExtra("id", "w-mother")).setup().get()
            // Waits until the list has an adapter before asking for row 0.
            row(waitFor { detail.findViewById<RecyclerView>(R.id.recycler_view_by_name).takeIf { it.adapter != null } }, 0)
                .findViewById<View>(R.id.main_view).performClick()
            return (detail.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog).requireView()
        }
        // Before Family is done, the dialog for Mother hides Start.
        assertEquals(View.GONE, mother().findViewById<View>(R.id.StartLesson).visibility)
        // Records progress on wl-v1 for the learner directly on the server; 200 means the server
        // accepted it.
        assertEquals(200, serverPost("api/v1/word_list_history",
            """{"word_list":"wl-v1","language":"$TAMIL","current_component":"speechRecWord"}"""))
        // A detail screen built after the post shows Start for Mother.
        assertEquals(View.VISIBLE, mother().findViewById<View>(R.id.StartLesson).visibility)
    }

    @Test
    fun unknownWordShowsError() {
        signIn()
        val intent = Intent(GarbeTiaApp.instance, VocabularyDetailActivity::class.java)
        // An id the server does not know ends in an alert carrying its 404.
        Robolectric.buildActivity(VocabularyDetailActivity::class.java, intent.putExtra("id", "w-none")).setup()
        assertTrue(alertMessage().contains("404"))
    }
}
