/*
 * Drives the app's offline queue end to end against the stub server. Answers, an audio answer,
 * vocabulary answers and bookmarks are recorded while the server is stopped. They are checked
 * first as unsynced tracking rows, then, once the server is started again, as synced rows and as
 * data the server returns. Each test starts from reset database and storage singletons and a saved
 * user whose token matches the one account the stub server knows. Calls must happen in a fixed
 * order: content is fetched while the server is up, workOffline then stops it, and a test must
 * assign server from StubServer.start() again before syncing. executeTasks and downloadAllLists
 * report through a callback whose Boolean the tests poll with waitFor.
 */
package com.garbetia.app.core

import com.garbetia.app.AppTest
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.managers.DataSyncManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.DataSyncServices
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.LessonTrackerService
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.lesson.ComponentInfo
import com.garbetia.stubserver.StubServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DataSyncTest : AppTest() {
    /**
     * The phone and token match the User saved in signIn and the Authorization header in
     * serverGet, so the stub server accepts every request the sync sends for this user.
     */
    override val users = """[{"phone": "+919800000215", "verified": true, "access_token": "sync-token",
        "profile": {"first_name": "Asha", "gender": 2}}]"""

    /**
     * A getter rather than a stored value, so each access asks GarbeTiaDatabase.instance again and
     * follows the instance created after clearInstance in signIn.
     */
    private val tracking get() = GarbeTiaDatabase.instance.trackingDao()

    @Before
    fun signIn() {
        // Both singletons are reset before the user is saved, so each test builds its database and
        // storage afresh instead of reading rows from an earlier test.
        GarbeTiaDatabase.clearInstance()
        StorageManager.clearInstance()
        UserSharedPreferences.saveUser(User("+919800000215", "sync-token", course = "600000000000000000000001",
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
    }

    /** The content items of the server's bookmarks.json of [kind], as the app's [type]. */
    private fun <T> bookmarkable(kind: String, key: String, type: Class<T>): List<T> =
        JsonParser.parseString(File("stubs/server/data/bookmarks.json").readText()).asJsonObject.getAsJsonArray(kind)
            .map { Gson().fromJson(it.asJsonObject.get(key), type) }

    /**
     * Reads the stub server directly, bypassing the app, to see what a sync delivered. The path
     * must already contain a query string because the language is appended with '&'. For example,
     * lesson_history?lesson=lesson-g1 is sent as lesson_history?lesson=lesson-g1&language=
     * followed by TAMIL.
     */
    private fun serverGet(path: String): JsonObject {
        val connection = URL("http://127.0.0.1:8081/api/v1/$path&language=$TAMIL").openConnection() as HttpURLConnection
        // Uses the same token as the saved user, so the server answers with this user's bookmarks
        // and history.
        connection.setRequestProperty("Authorization", "Token sync-token")
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Builds a Lesson from the details LessonServices fetches, as the lesson screens do. The
     * callback's details must be non-null, and waitFor returns only after the callback has set
     * lesson.
     */
    private fun lesson(id: String): Lesson {
        var lesson: Lesson? = null
        LessonServices().fetchLessonDetails(id) { d, _ -> lesson = Lesson(com.garbetia.app.core.cache.models.LessonStatus(1),
            true, 1, false, "C1", 1, null, null, false, null, "Conversation", 0, id, d!!.eName, d.localName, d) }
        return waitFor { lesson }
    }

    /** With the server up: the queue syncs, then on a fresh install the lists download. */
    private fun syncThenDownloadOnAFreshInstall() {
        // Starts at null so waitFor can tell a callback that has not yet run from one that
        // reported false.
        var result: Boolean? = null
        DataSyncManager.sharedInstance.executeTasks(null) { ok, _ -> result = ok }
        // Both this step and the download below are given a longer wait limit than the other
        // waitFor calls.
        assertTrue(waitFor(20000) { result })
        // Wiping every table stands in for a fresh install: any tracking row read after the
        // download must have come from the server's lists.
        GarbeTiaDatabase.instance.clearAllTables()
        // Reset so that the second waitFor does not return at once on the true left by the sync.
        result = null
        DataSyncManager.sharedInstance.downloadAllLists(null) { ok, _ -> result = ok }
        assertTrue(waitFor(20000) { result })
    }

    /** Answers and bookmarks made with the network off, as the lesson screens make them. */
    private fun workOffline(): Story {
        // All content is fetched while the server is still up, because the answers below need the
        // lesson, question and exercise objects that only a successful fetch provides.
        val lesson = lesson("lesson-c1")
        var questions: ArrayList<QuestionPackage>? = null
        ExerciseServices().fetchExercise("ex-c1", false, null) { q, _ -> questions = q }
        val question = waitFor { questions }[0]
        var exercises: ArrayList<WordExercise>? = null
        WordListServices().fetchWordExercises("wl-v1", false) { e, _ -> exercises = e }
        val exercise = waitFor { exercises }[0]
        // From here the server is unreachable, so every submit below can only be stored in the
        // local queue.
        server.stop()

        // Counts the three answer callbacks. They fire whether or not the request reached the
        // server.
        var sent = 0
        // The first answer of the first question is used for both the text answer and the audio
        // answer.
        val answer = question.questions[0].answers!![0].id
        ExerciseServices().submitAnswer(null, null, answer, lesson, true, false, false, question) { _, _ -> sent++ }
        val word = exercise.answer.wordFormId!!
        ExerciseServices().submitVocabAnswer("lesson-v1", "wl-v1", word, exercise, word, true, false) { _, _ -> sent++ }
        // The audio answer needs a real file on disk, so a stub tone is copied into the app's
        // files directory and its path is passed.
        val recording = File(GarbeTiaApp.instance.filesDir, "answer.wav")
        File("stubs/server/data/media/tone.wav").copyTo(recording)
        ExerciseServices().submitAudioAnswer("", "", answer, lesson, recording.path, false, false, question, question) { _, _, _ -> sent++ }
        // takeIf turns every count except 3 into null, so waitFor keeps waiting until the third
        // callback has run.
        waitFor { sent.takeIf { it == 3 } }

        // Bookmark items are taken from the same bookmarks.json the server serves, so their ids
        // are ones the server knows when they sync.
        val bookmarks = BookmarkServicesCache()
        val story = bookmarkable("stories", "story", Story::class.java)[0]
        bookmarks.submitWordBookmark(bookmarkable("words", "word", Word::class.java)[0], "lesson-v1", true)
        bookmarks.submitPhraseBookmark(bookmarkable("phrases", "phrase", Sentence::class.java)[0], "lesson-c1", true)
        bookmarks.submitStoryBookmark(story, "lesson-p1", true)
        val sound = bookmarkable("phonicsCards", "soundCard", SoundCard::class.java)[0]
        // A phonics bookmark wraps the sound card in a PhonicsCard keyed by the card's own id.
        bookmarks.submitPhonemeBookmark(PhonicsCard(sound.id, sound, null), "lesson-p1", true)
        // Returned so a test can remove this story's bookmark later, while still offline.
        return story
    }

    /**
     * Each offline action must leave exactly one unsynced row in its own table before the
     * background sync runs.
     */
    @Test
    fun workQueuedOfflineIsSentByTheBackgroundSync() {
        workOffline()
        assertEquals(1, tracking.unsyncdRawUserAnswer().size)
        assertEquals(1, tracking.unsyncdRawUserVocabAnswerHistory().size)
        assertEquals(1, tracking.unsyncdRawUserAudioAnswer().size)
        assertEquals(1, tracking.unsyncedWordUserHistory().size)

        server = StubServer.start()
        // timer is nulled first, so the waitFor below returns only after startSession has set it
        // again. By then every queue checked afterwards is expected to be empty.
        DataSyncServices.mInstance.timer = null
        DataSyncServices.mInstance.startSession()
        waitFor(20000) { DataSyncServices.mInstance.timer }
        DataSyncServices.mInstance.endSession()
        // Covers seven queues: answers, audio answers, vocabulary answers, word, phrase,
        // phonics-story and phoneme-card bookmarks. All of them must be drained by the one
        // background run.
        assertTrue(tracking.unsyncdRawUserAudioAnswer().isEmpty())
        assertTrue(tracking.unsyncedWordUserHistory().isEmpty())
        assertTrue(tracking.unsyncdRawUserAnswer().isEmpty())
        assertTrue(tracking.unsyncdRawUserVocabAnswerHistory().isEmpty())
        assertTrue(tracking.unsyncedPhrasesHistory().isEmpty())
        assertTrue(tracking.unsyncedPhonicsStoriesHistory().isEmpty())
        assertTrue(tracking.unsyncedPhonemeCards().isEmpty())
        // Checked on the server itself: the synced word bookmark is listed there under its id.
        assertEquals("word-apple", serverGet("bookmark_words?sort_field=word&offset=0&limit=10")
            .getAsJsonArray("words")[0].asJsonObject.getAsJsonObject("word").get("id").asString)
        assertEquals(1, serverGet("bookmark_stories?sort_field=-bookmarkedAt&offset=0&limit=10").getAsJsonArray("stories").size())
    }

    @Test
    fun aFailedSyncKeepsTheQueueAndTheListsAreDownloadedOnce() {
        val story = workOffline()
        // The story bookmark is removed while offline, after it was added and before any sync.
        BookmarkServicesCache().submitStoryBookmark(story, "lesson-p1", false)
        // Kept so the same audio row can be found by id after the failed sync.
        val audio = tracking.unsyncdRawUserAudioAnswer()[0]
        // The text and vocabulary answers are deleted, leaving the audio answer as the only queued
        // answer.
        tracking.delete(tracking.unsyncdRawUserAnswer()[0])
        tracking.delete(tracking.unsyncdRawUserVocabAnswerHistory()[0])
        var result: Boolean? = null
        DataSyncManager.sharedInstance.executeTasks(null) { ok, _ -> result = ok }
        // Not asserted: only the state of the queues after the attempt is checked.
        waitFor { result }
        // The server is down: the audio answer stays queued, the bookmarks stay unsynced.
        assertTrue(tracking.unsyncdRawUserAudioAnswer().any { it.id == audio.id })
        assertEquals(1, tracking.unsyncedWordUserHistory().size)

        // Online again: sync, then on a fresh install the lists come down once.
        server = StubServer.start()
        syncThenDownloadOnAFreshInstall()
        // The tables were wiped before the download, so these bookmarked flags come from the
        // server's lists.
        assertTrue(tracking.wordUserHistory("word-apple")[0].bookmarked)
        assertTrue(tracking.phraseHistory("phrase-good-morning")[0].bookmarked)
        // The download also cached the tone media, so cacheURL finds an entry for its URL.
        assertNotNull(TYFileCacheService().cacheURL("http://127.0.0.1/media/tone.wav"))

        // A second download after another wipe: no waitFor is used, so the callback must already
        // have run. The empty history then shows the lists were not fetched again.
        GarbeTiaDatabase.instance.clearAllTables()
        result = null
        DataSyncManager.sharedInstance.downloadAllLists(null) { ok, _ -> result = ok }
        assertTrue(result!!)
        assertTrue(tracking.wordUserHistory("word-apple").isEmpty())
    }

    @Test
    fun listsWhoseFirstDownloadFailedAreDownloadedWhenTheServerIsBack() {
        // With the server stopped, the first download of the lists must report false.
        server.stop()
        var result: Boolean? = null
        DataSyncManager.sharedInstance.downloadAllLists(null) { ok, _ -> result = ok }
        assertFalse(waitFor { result })

        // Online again: a word bookmarked and synced, then on a fresh install the lists come down.
        server = StubServer.start()
        // Bookmarked after the server is back and before the sync, so the sync sends it and the
        // download returns it.
        BookmarkServicesCache().submitWordBookmark(bookmarkable("words", "word", Word::class.java)[0], "lesson-v1", true)
        syncThenDownloadOnAFreshInstall()
        // Exactly one bookmarked row for the word; a duplicate left by the failed first download
        // would make this list longer.
        assertEquals(listOf(true), tracking.wordUserHistory("word-apple").map { it.bookmarked })
    }

    @Test
    fun lessonFinishedOfflineIsCompleteOnTheServerAfterTheSync() {
        // The lesson is fetched while online, then the server is stopped for the tracking calls.
        val lesson = lesson("lesson-g1")
        server.stop()
        // The lesson's end component, then its compulsory bonus, as LessonActivity tracks them.
        LessonTrackerService().componentCompleted(lesson, ComponentInfo("grammarReview", "gr-g1", null), null)
        LessonTrackerService().componentStarted(lesson, ComponentInfo("compulsoryBonus", "sp-g1-bonus", null), null)
        // Word-list history is tracked offline as well, so the sync must send it alongside the
        // lesson.
        WordListServices().trackWordListHistory(null, "wl-v1", "wordExercise", null, true)
        // Tracking is written asynchronously. The test waits until both the word-list row and a
        // lesson row whose current component is the bonus exist before syncing.
        waitFor { tracking.unsyncdWordListHistory().firstOrNull() }
        waitFor { tracking.lessonHistory("lesson-g1").firstOrNull()?.takeIf { it.currentComponent == "compulsoryBonus" } }
        var result: Boolean? = null
        DataSyncManager.sharedInstance.executeTasks(null) { ok, _ -> result = ok }
        // The sync with the server down reports false and leaves the lesson row unsynced.
        assertFalse(waitFor { result })
        assertFalse(tracking.lessonHistory("lesson-g1")[0].isSynced)

        server = StubServer.start()
        result = null
        DataSyncManager.sharedInstance.executeTasks(null) { ok, _ -> result = ok }
        assertTrue(waitFor(20000) { result })
        assertTrue(tracking.lessonHistory("lesson-g1")[0].isSynced)
        assertTrue(tracking.wordListHistory("wl-v1")[0].isSynced)
        // The server reports the lesson complete even though the last local step only started the
        // compulsory bonus.
        assertTrue(serverGet("lesson_history?lesson=lesson-g1").get("isComplete").asBoolean)
    }

    companion object {
        /**
         * Language id appended to every serverGet query.
         */
        const val TAMIL = "5bd8647a4033e87c2f90aebe"
    }
}
