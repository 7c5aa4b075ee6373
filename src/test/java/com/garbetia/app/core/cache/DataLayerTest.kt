/*
 * Checks the Room DAOs and the saved-user preferences directly, without the stub server. Each test
 * gets a fresh in-memory GarbeTiaDatabase, built in open and closed in close, so no rows carry
 * over between tests. The lesson and word helpers fill every constructor argument with fixed
 * values and vary only the id, order, word-list flag and English word, so equality checks turn on
 * those. The last test goes through UserSharedPreferences and GarbeTiaManager instead of the
 * database.
 */
package com.garbetia.app.core.cache

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.FileURLCache
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonCacheStatus
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordUserHistory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var db: GarbeTiaDatabase

    @Before
    fun open() {
        // Room rejects queries on the main thread unless this is allowed, and Robolectric runs the
        // test there.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GarbeTiaDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * order fills two positions and names the lesson, so order 2 gives "L2" and "Lesson 2".
     * wordList is passed as the last argument.
     */
    private fun lesson(id: String, order: Int, wordList: Boolean = false) = Lesson(
        LessonStatus(1), true, order, false, "L$order", order, null, null, false, null,
        "conversation", 0, id, "Lesson $order", null, null, wordList
    )

    /**
     * The audio field is derived from the id, so word("2", …) carries "2.mp3".
     */
    private fun word(id: String, eWord: String) = Word(
        id, eWord, "local", null, null, "eWord", "noun", null, null, null, null, null, null, null,
        null, "$id.mp3", null, null
    )

    @Test
    fun lessonsAreStoredInOrderWithoutWordListsAndCachedOnlyWithAStatusRow() {
        val courses = db.courseDao()
        // Added out of order and with a word-list lesson. getLessons returns a then b: sorted by
        // order, with the word-list lesson left out.
        courses.add(listOf(lesson("b", 2), lesson("a", 1), lesson("w", 3, wordList = true)))
        assertEquals(listOf("a", "b"), courses.getLessons().map { it.lessonId })
        assertEquals(LessonStatus(1), courses.getLessons()[0].status)

        // A lesson counts as cached only through its status row. updateCacheStatus changes 0 rows
        // before the LessonCacheStatus row exists and 1 row after.
        assertTrue(courses.getCachedLessons().isEmpty())
        assertEquals(0, courses.updateCacheStatus("a", 1))
        courses.add(LessonCacheStatus("a", false, false))
        assertEquals(1, courses.updateCacheStatus("a", 1))
        assertEquals(listOf("a"), courses.getCachedLessons().map { it.lessonId })
    }

    @Test
    fun wordBookmarksKeepTheWordAndSortByIt() {
        val tracking = db.trackingDao()
        // zebra and Apple are bookmarked and cat is not. The by-word query returns only the
        // bookmarked two, with Apple first.
        tracking.add(WordUserHistory("2", word("2", "zebra"), "zebra", true, Date(), "l1", false))
        tracking.add(WordUserHistory("1", word("1", "Apple"), "Apple", true, Date(), "l1", false))
        tracking.add(WordUserHistory("3", word("3", "cat"), "cat", false, null, "l1"))

        // The stored Word comes back equal to the one saved, field for field.
        assertEquals(word("2", "zebra"), tracking.wordUserHistory("2").single().word)
        assertEquals(listOf("Apple", "zebra"), tracking.wordsUserHistoryByWord().map { it.word.eWord })
    }

    @Test
    fun fileUrlCacheMissesThenReplacesByKey() {
        val files = db.fileURLCacheDao()
        // A miss is an empty list. A second add under the same key replaces the first, leaving
        // only "/b".
        assertTrue(files.getURL("k").isEmpty())
        files.add(FileURLCache("k", "/a"))
        files.add(FileURLCache("k", "/b"))
        assertEquals(listOf("/b"), files.getURL("k").map { it.localPath })
    }

    @Test
    fun savedUserIsReadBackThroughTheManager() {
        val user = User(
            "+919999999999", "token", course = "c1", teacher = null, should_show_dt = false,
            is_mu_admin = false, mu_pin = null, is_mu = false, should_show_profile = false
        )
        UserSharedPreferences.saveUser(user) {}
        // The manager's current user is cleared, so both the read and currentCourse must come from
        // the saved preferences.
        GarbeTiaManager.sharedInstance.setCurrentUser(null)

        var read: User? = null
        UserSharedPreferences.fetchUser { read = it }
        assertEquals(user, read)
        assertEquals("c1", GarbeTiaManager.sharedInstance.currentCourse)

        // After setUserNull, fetchUser hands null to its callback.
        UserSharedPreferences.setUserNull()
        UserSharedPreferences.fetchUser { read = it }
        assertNull(read)
    }
}
