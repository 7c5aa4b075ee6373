/*
 * Exercises the bookmark screens and their sync. Items are bookmarked through
 * BookmarkServicesCache, then BookmarksActivity, BookmarkListActivity and the word, sentence and
 * phonics review screens are built with Robolectric and driven by clicks. The list is opened in
 * launch modes 1000, 1001, 1002 and 1003 for words, phrases, phonics and stories. Media and
 * recording are simulated: ShadowMediaPlayer is given the tone's duration, and record writes the
 * file the recorder would. The last test runs DataSyncManager against the stub server and reads
 * the bookmarks back through BookmarkServicesNetwork.
 */
package com.garbetia.app.ui.bookmarks

import android.Manifest
import android.content.Intent
import android.os.Looper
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
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.managers.DataSyncManager
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.cache.models.SoundCardWords
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.Template
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordUserHistory
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.BookmarkServicesNetwork
import com.garbetia.app.ui.lesson.phonics.StoryDetailActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BookmarksTest : AppTest() {
    override val users = """[{"phone": "+919000000014", "verified": true, "access_token": "bookmark-token",
        "profile": {"first_name": "Asha", "gender": 2}}]"""

    // Items of stubs/server/data/bookmarks.json, as the app holds them.
    private val apple = Word("word-apple", "apple", "ஆப்பிள்", "a fruit", "", "eWord", "Noun", null, null, null, null,
        "apples", null, null, null, TONE, null, null)
    /**
     * Typed "ePast" with the past form "ran": the list labels this word "ran", while its own
     * screen titles it "run".
     */
    private val run = Word("word-run", "run", "ஓடு", "to move fast", "", "ePast", "Verb", "runs", "running", "ran", null,
        null, null, null, null, TONE, null, null)
    /**
     * The phrase's text is also the only entry of its word list.
     */
    private fun phrase(id: String, text: String) = Sentence(id, text, arrayListOf(text), "", "", false, arrayListOf(), null, null, null, null)
    /**
     * One sound card holding one word group, with its template text.
     */
    private val soundA = PhonicsCard("sound-a", SoundCard("sound-a", "a", "", arrayListOf(SoundCardWords("a", arrayListOf("cat"))),
        Template("The a in cat", "Short vowel", null, null)), null)
    private val cache = BookmarkServicesCache()

    companion object {
        const val TONE = "http://127.0.0.1/media/tone.wav"
    }

    @Before
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        UserSharedPreferences.saveUser(User(phone = "+919000000014", accessCode = "bookmark-token", course = null,
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
        // Granted up front, so the recording screens start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    private fun list(mode: Int): BookmarkListActivity = Robolectric.buildActivity(BookmarkListActivity::class.java,
        Intent(GarbeTiaApp.instance, BookmarkListActivity::class.java).putExtra("launch_mode", mode)).setup().get()

    private fun rows(activity: BookmarkListActivity): RecyclerView = activity.findViewById(R.id.recylerview_list)

    /**
     * Reads only the child rows the RecyclerView has laid out, not every adapter item.
     */
    private fun labels(activity: BookmarkListActivity): List<String> = rows(activity).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.bookmark_label).text.toString() }
    }

    /** Job 1: Bookmarks -> words list (newest first) -> a word's screen. */
    @Test
    fun bookmarkedWordsListAndOpen() {
        // Two words bookmarked, so the list's count reads "2".
        cache.submitWordBookmark(apple, null, true)
        cache.submitWordBookmark(run, null, true)
        val home = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_bookmark_words).performClick()
        val intent = nextActivity(home)
        assertEquals(1000, intent.getIntExtra("launch_mode", 0))

        val list = Robolectric.buildActivity(BookmarkListActivity::class.java, intent).setup().get()
        assertEquals("2", list.findViewById<TextView>(R.id.bookmarks_count).text.toString())
        // Compared as a set: only the labels are checked here, not their order.
        assertEquals(setOf("ran", "apple"), labels(list).toSet())
        // Taps the row labelled apple; the intent then carries a Word equal to apple.
        rows(list).getChildAt(labels(list).indexOf("apple")).findViewById<View>(R.id.bookmark_list_item).performClick()
        val open = nextActivity(list)
        assertEquals(BookmarkWordActivity::class.java.name, open.component?.className)
        assertEquals(apple, open.getParcelableExtra<Word>("SELECTED_BOOKMARK_WORD"))
    }

    /** Job 1 rules: the sort popup; the whole cached list once, words and phrases (scroll loads add nothing); an empty list; a story opens its screen. */
    @Test
    fun listSortsPagesOnceAndShowsEmpty() {
        cache.submitWordBookmark(run, null, true)
        cache.submitWordBookmark(apple, null, true)
        val words = list(1000)
        // Idling the main looper lets the scroll listener's load run before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        // As with the phrases below: the scroll load finds nothing beyond the list, so each word shows once.
        assertEquals(2, rows(words).adapter!!.itemCount)
        assertTrue(words.isLastPage)
        words.findViewById<View>(R.id.label_and_filter_view).performClick()
        assertEquals(View.VISIBLE, words.findViewById<View>(R.id.options_popup).visibility)
        shadowOf(Looper.getMainLooper()).idle()
        val options = words.findViewById<RecyclerView>(R.id.recycler_view_popup)
        // The third popup option sorts by name: apple comes before ran, and the popup closes.
        options.getChildAt(2).findViewById<View>(R.id.sortName).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, words.findViewById<View>(R.id.options_popup).visibility)
        assertEquals(listOf("apple", "ran"), labels(words))

        cache.submitPhraseBookmark(phrase("phrase-good-morning", "Good morning"), null, true)
        cache.submitPhraseBookmark(phrase("phrase-she-reads", "She reads a book"), null, true)
        val phrases = list(1001)
        shadowOf(Looper.getMainLooper()).idle()
        // All rows are on screen, so the scroll listener asks for more; the cache has nothing beyond the list.
        assertTrue(phrases.isLastPage)
        assertEquals(2, rows(phrases).adapter!!.itemCount)

        val phonics = list(1002)
        // Nothing is bookmarked for phonics, so the count reads "0" and no row is tapped.
        assertEquals("0", phonics.findViewById<TextView>(R.id.bookmarks_count).text.toString())

        // A story row opens StoryDetailActivity with the story's id.
        cache.submitStoryBookmark(Story("story-cat", "easy", "பூனை", "The cat", "story-cat"), null, true)
        val stories = list(1003)
        rows(stories).getChildAt(0).findViewById<View>(R.id.bookmark_list_item).performClick()
        val story = nextActivity(stories)
        assertEquals(StoryDetailActivity::class.java.name, story.component?.className)
        assertEquals("story-cat", story.getStringExtra("story_id"))
    }

    /** Job 2: a word's screen: bookmark toggle, recording, score from the server in the score dialog. */
    @Test
    fun wordBookmarkAndSpokenScore() {
        val screen = Robolectric.buildActivity(BookmarkWordActivity::class.java,
            Intent(GarbeTiaApp.instance, BookmarkWordActivity::class.java).putExtra("SELECTED_BOOKMARK_WORD", run)).setup().get()
        assertEquals("run", screen.findViewById<TextView>(R.id.mainTitleWordList).text.toString())
        // 300 ms of duration, so one second of idling lets playback end and the speaker returns to
        // unpressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), ShadowMediaPlayer.MediaInfo(300, 0))
        val speaker = screen.findViewById<View>(R.id.imgAudio)
        speaker.performClick()
        assertEquals(R.drawable.speaker_pressed, shadowOf(speaker.background).createdFromResId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.drawable.speaker_unpressed, shadowOf(speaker.background).createdFromResId)
        val bookmark = screen.findViewById<ImageView>(R.id.word_imgBookmark)
        bookmark.performClick()
        // The toggle is stored, not only drawn: the tag turns true and the word's bookmarked()
        // reports it.
        assertEquals(true, bookmark.tag)
        assertTrue(run.bookmarked())

        screen.findViewById<View>(R.id.sentencesSpeech).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.record_mic).visibility)
        // The recorder writes no file under Robolectric: half a second of audio for the one word "ran".
        record("Records", 1000)
        screen.findViewById<View>(R.id.record_mic).performClick()
        // The score dialog is a fragment tagged "dialog", added once the server's score arrives.
        val dialog = waitFor { screen.supportFragmentManager.findFragmentByTag("dialog") as? BookmarkVoiceScoreDialog }
        assertEquals("50", dialog.requireView().findViewById<TextView>(R.id.score).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.record_mic).visibility)
    }

    /** Job 2 rules: recording stops at 45 s; an empty recording is not scored (status 3): the app's "Error" alert, OK closes the screen. */
    @Test
    fun emptyRecordingShowsError() {
        val screen = Robolectric.buildActivity(BookmarkSentenceActivity::class.java,
            Intent(GarbeTiaApp.instance, BookmarkSentenceActivity::class.java)
                .putExtra("SELECTED_BOOKMARK_SENTENCE", phrase("phrase-good-morning", "Good morning"))).setup().get()
        screen.findViewById<View>(R.id.sentencesSpeech).performClick()
        record("Records", 0)
        // Recording stops by itself after 45 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44))
        // At 44 s the mic is still showing; the next second crosses the 45 s limit.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.record_mic).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val alert = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals("Error", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // OK on the error alert finishes the sentence screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    /** Job 3: phonics list -> the card's screen; its bookmark comes off. */
    @Test
    fun phonicsCardOpensAndUnbookmarks() {
        cache.submitPhonemeBookmark(soundA, null, true)
        val list = list(1002)
        rows(list).getChildAt(0).findViewById<View>(R.id.bookmark_list_item).performClick()
        val screen = Robolectric.buildActivity(BookmarkPhonicReviewActivity::class.java, nextActivity(list)).setup().get()
        // The card's sound is shown in brackets: "a" becomes "[a]".
        assertEquals("[a]", screen.findViewById<TextView>(R.id.txt_sound_card).text.toString())
        val bookmark = screen.findViewById<ImageView>(R.id.imgBookmark)
        // Starts bookmarked from the cache; one click clears both the tag and the stored flag.
        assertEquals(true, bookmark.tag)
        bookmark.performClick()
        assertEquals(false, bookmark.tag)
        assertFalse(soundA.bookmarked())
    }

    /** The local bookmarks reach the server with the data sync and come back from it; an item it lacks stays unsynced. */
    @Test
    fun bookmarksSyncToTheServer() {
        cache.submitWordBookmark(apple, null, true)
        assertTrue(sync())
        var fetched: ArrayList<WordUserHistory>? = null
        // Read back from the server, sorted by word, to show the sync delivered it.
        BookmarkServicesNetwork().fetchWordsFromServer(0, 10, BookmarkServicesCache.WordSortField.WORD) { h, _ -> fetched = h }
        assertEquals(listOf("word-apple"), waitFor { fetched }.map { it.word.id })
        assertTrue(GarbeTiaDatabase.getInstance().trackingDao().wordUserHistory("word-apple").first().isSynced)

        // The server does not know this phrase, so the sync reports false and the row stays
        // unsynced.
        cache.submitPhraseBookmark(phrase("phrase-unknown", "Unknown"), null, true)
        assertFalse(sync())
        assertFalse(GarbeTiaDatabase.getInstance().trackingDao().phraseHistory("phrase-unknown").first().isSynced)
    }

    private fun sync(): Boolean {
        var done: Boolean? = null
        DataSyncManager.sharedInstance.executeTasks({}) { ok, _ -> done = ok }
        // Returns the callback's result whether true or false; waitFor stops once it is set.
        return waitFor { done }
    }

    /** Writes the recording where the app records, as the recorder would. */
    private fun record(dir: String, bytes: Int) {
        // Written where the app reads its recordings: GarbeTia/<dir>/speechTest.wav under internal
        // storage.
        val file = File(StorageManager.sharedInstance.internalStorageDir() + "/GarbeTia/$dir/speechTest.wav")
        file.parentFile!!.mkdirs()
        // The bytes are filler; the tests vary only their count, with 0 for the empty recording.
        file.writeBytes(ByteArray(bytes) { 'a'.code.toByte() })
    }
}
