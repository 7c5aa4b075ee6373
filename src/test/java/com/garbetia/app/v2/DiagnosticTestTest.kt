/*
 * Robolectric tests of the diagnostic pretest. They cover the level choice reached from the splash
 * screen, the question screen that builds answers from tapped options, the upload of results, and
 * the standalone test screen. The two learners in users differ only in that the second has a
 * course; signIn(n) saves the matching User with should_show_dt true and marks the pretest as
 * still to take. The screens pass results through SharedPreferenceUtils keys such as
 * "v2PretestLevel", "v2PretestAnswers", "v2PretestCompleted" and "v2PretestResultsUploaded".
 * http() then checks what the services on several local ports stored.
 */
package com.garbetia.app.v2

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.SplashScreenActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.v2.activities.DTActivity
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.activities.DTTesting
import com.garbetia.app.v2.activities.DTUploadActivity
import com.garbetia.app.v2.model.fuel.AnswerReport
import com.garbetia.app.v2.model.fuel.PretestAnswerBody
import com.garbetia.app.v2.model.fuel.PretestQuestionsResponse
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import com.garbetia.app.v2.utils.V2StorageManager
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DiagnosticTestTest : AppTest() {
    /**
     * A JSON key and object, spliced into both user entries below.
     */
    private val profile = """"profile": {"first_name": "Asha", "last_name": "K", "gender": 1, "dob": "2000-01-01"}"""
    /**
     * Entry 2 adds a course; demoCourseGoesStraightToTheDashboard depends on this.
     */
    override val users = """[
        {"phone": "+919100000001", "verified": true, "access_token": "dt1", "should_show_profile": false, $profile},
        {"phone": "+919100000002", "verified": true, "access_token": "dt2", "should_show_profile": false, $profile,
         "course": "5ec22cd54033e809d68edb7e"}
    ]"""

    /** User n signed in on this device in [language], with the pretest still to take. */
    private fun signIn(n: Int, language: String = "en"): User {
        GarbeTiaDatabase.clearInstance()
        TYLanguageSettings.currentLanguage = language
        // The phone and the token "dt$n" are built from n, so they match the nth entry of users.
        val user = User("+91910000000$n", "dt$n", Profile("Asha", "K", 1), course = null,
            teacher = null, should_show_dt = true, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)
        UserSharedPreferences.saveUser(user) {}
        GarbeTiaManager.sharedInstance.setCurrentUser(null)
        // Marks the pretest as still to take, which is the state levelScreen expects the splash to
        // find.
        SharedPreferenceUtils.update("v2ShouldTakePretest", true)
        return user
    }

    /** The level screen as the app reaches it: the splash registers the learner and finds no pretest taken. */
    private fun levelScreen(): DTLevelSelectionActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The splash starts the level screen, which is then built from that same intent.
        val intent = nextActivity(splash)
        assertEquals(DTLevelSelectionActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(DTLevelSelectionActivity::class.java, intent).setup().get()
    }

    /** Taps Next until the questions and their audio are in and the pretest dialog shows; starts the test. */
    private fun startTest(screen: DTLevelSelectionActivity): Intent {
        // Next is clicked inside the polled block, so it is pressed again on each try until the
        // latest alert dialog is non-null.
        val dialog = waitFor { screen.findViewById<Button>(R.id.next).performClick(); ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(screen.getString(R.string.pretest_popup), shadowOf(dialog).message.toString())
        // The positive button starts the test; nextActivity returns its intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return nextActivity(screen)
    }

    private fun http(path: String, body: String? = null, token: String? = null): JsonObject {
        // [path] goes straight after the host: ":8081/..." picks a port, while a path starting
        // with "/" uses the default port.
        val connection = URL("http://127.0.0.1$path").openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Token $it") }
        // A body turns the request into a POST; without one it stays a GET.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // The reply must be a JSON object; asJsonObject fails on anything else.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    private fun tapOption(test: DTActivity, word: String) {
        val options = test.findViewById<RecyclerView>(R.id.recycler_view)
        // Running the main looper lays out the option list before its children are read.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = (0 until options.childCount).map { options.getChildAt(it).findViewById<TextView>(R.id.txtAnswer) }
        // first throws if no option has this text, so a missing word fails the test at once.
        texts.first { it.text == word }.performClick()
    }

    private fun chips(test: DTActivity): List<String> {
        val group = test.findViewById<ChipGroup>(R.id.chipGroup)
        // The chip texts, in the order the chips sit in the group, give the answer built so far.
        return (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * The answers the test screen stored, as JSON.
     */
    private fun answers() = JsonParser.parseString(SharedPreferenceUtils.getString("v2PretestAnswers")).asJsonObject

    @Test
    fun levelChoiceDownloadsTheQuestionsAndOpensTheTest() {
        signIn(1)
        val screen = levelScreen()
        val sample = "http://127.0.0.1/audio/Tamil_Moderate.mp3"
        // The sample audio must be served (200) before the speaker can play it.
        assertEquals(200, (URL(sample).openConnection() as HttpURLConnection).responseCode)
        // Registers the sample with ShadowMediaPlayer as 300 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), ShadowMediaPlayer.MediaInfo(300, 0))
        val speaker = screen.findViewById<ImageView>(R.id.dt_speaker_moderate)
        screen.findViewById<View>(R.id.dt_speaker_moderate_layout).performClick()
        assertEquals(R.drawable.dt_level_speaker_playing, shadowOf(speaker.drawable).createdFromResId)
        // Advancing 1 s, more than the 300 ms length, lets playback end, so the icon returns to
        // the idle drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.drawable.dt_level_speaker, shadowOf(speaker.drawable).createdFromResId)

        screen.findViewById<View>(R.id.moderate_button_container).performClick()
        // Choosing the moderate level is stored before the test starts.
        assertEquals("moderate", SharedPreferenceUtils.getString("v2PretestLevel"))
        val intent = startTest(screen)
        assertEquals(DTActivity::class.java.name, intent.component?.className)
        // Moderate arrives as level 1; DTTesting passes 0 (see
        // testScreenMakesALearnerAndOpensTheTestWithSkip).
        assertEquals(1, intent.getIntExtra("level", -1))
        // The questions travel to DTActivity as a JSON string extra.
        val questions = PretestQuestionsResponse.Deserializer()
            .deserialize(intent.getStringExtra(DTActivity.INTENT_PRETEST_QUESTIONS)!!).pretestQuestions
        assertEquals(listOf("I am a boy", "She went to the market", "Where do you live?"), questions.map { it.question })
        val audio = questions.flatMap { V2StorageManager.sharedInstance.getUrisForPretestQuestion(it) }
        // Three questions give four audio files, so a question can have more than one.
        assertEquals(4, audio.size)
        // Each file is cached whole (504 bytes) under the PreTest cache directory.
        audio.forEach { assertEquals(504L, File(it.path!!).length()); assertTrue(it.path!!.contains("/TYV2Cache/PreTest/")) }
    }

    @Test
    fun demoCourseGoesStraightToTheDashboard() {
        // Learner 2 has a course in users; the language is "hi".
        signIn(2, language = "hi")
        val screen = levelScreen()
        // The level screen forwards straight to the dashboard, with no level chosen.
        assertEquals(DashboardActivity::class.java.name, nextActivity(screen).component?.className)
        assertTrue(SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded"))
        // The server eventually clears should_show_dt for learner 2.
        waitFor { http(":8081/api/v1/get_user", token = "dt2").takeIf { !it["should_show_dt"].asBoolean } }
    }

    @Test
    fun answersAreBuiltFromChipsCheckedAndRecorded() {
        signIn(1)
        val test = Robolectric.buildActivity(DTActivity::class.java, startTest(levelScreen().also {
            it.findViewById<View>(R.id.moderate_button_container).performClick()
        })).setup().get()
        // Reached from the level screen, the test hides Skip.
        assertEquals(View.GONE, test.findViewById<View>(R.id.skip).visibility)
        assertEquals("நான் ஒரு பையன்", test.findViewById<TextView>(R.id.secondLine).text.toString())
        listOf("I", "am", "boy").forEach { tapOption(test, it) }
        test.findViewById<ChipGroup>(R.id.chipGroup).getChildAt(2).performClick()
        listOf("a", "boy").forEach { tapOption(test, it) }
        assertEquals(listOf("I", "am", "a", "boy"), chips(test))
        // One play of the question audio, counted as 1 in the first answer.
        test.findViewById<View>(R.id.img_speaker).performClick()
        test.findViewById<Button>(R.id.next).performClick()

        // The next question starts with no chips, and Next stays disabled until an option is
        // tapped.
        assertEquals(emptyList<String>(), chips(test))
        assertTrue(!test.findViewById<Button>(R.id.next).isEnabled)
        listOf("to", "the", "market", "She", "go").forEach { tapOption(test, it) }
        test.findViewById<Button>(R.id.next).performClick()
        listOf("Where", "do", "you", "live?").forEach { tapOption(test, it) }
        test.findViewById<Button>(R.id.next).performClick()

        // After the third question the screen goes on to the upload.
        assertEquals(DTUploadActivity::class.java.name, nextActivity(test).component?.className)
        assertTrue(SharedPreferenceUtils.getBoolean("v2PretestCompleted"))
        val body = answers()
        assertEquals("moderate", body["selectedLevel"].asString)
        val (first, second, third) = body["answers"].asJsonArray.map { it.asJsonObject }
        // The first answer is correct, with the counts traced above.
        assertEquals(true, first["isCorrect"].asBoolean)
        assertEquals(listOf(5, 1, 1), listOf("numberOfTimesTheOptionsWasTapped", "numberOfTimesTheWordsWasCleared",
            "numberOfTimesTheAudioWasPlayed").map { first[it].asInt })
        // "go" fails the checker on "went" (G2); "to the market", out of place, still passes as a run.
        assertEquals("to the market She go", second["actualAnswer"].asString)
        assertEquals(false, second["isCorrect"].asBoolean)
        // Index 0 of the concept checks failed, giving G2 as both the lesson to relearn and the
        // drop point.
        assertEquals("[0]", second["wrongConceptCheckerIndexes"].toString())
        assertEquals("[\"G2\"]", second["lessonsToRelearn"].toString())
        assertEquals("G2", second["dropPoint"].asString)
        assertEquals(true, third["isCorrect"].asBoolean)
    }

    @Test
    fun uploadStoresTheResultOnTheServerAndOpensTheDashboard() {
        // This test sets the current user itself, unlike the other tests.
        GarbeTiaManager.sharedInstance.setCurrentUser(signIn(1))
        // Registers the learner on the service at port 8102; its uid becomes the owner of the
        // answers stored below.
        val learner = http(":8102/v1/auth/learner_register_from_python_server",
            """{"phone": "+919100000001", "name": "Asha K", "gender": 1, "dob": "2000-01-01"}""")["learner"].asJsonObject
        val uid = learner["uid"].asString
        SharedPreferenceUtils.update("v2AuthLearner", learner.toString())
        // Only correctness, lessons to relearn and drop point vary between reports; the other
        // fields are fixed.
        fun report(id: String, correct: Boolean, lessons: List<String>, drop: String) = AnswerReport(id, id, correct,
            "", ArrayList(), ArrayList(lessons), 1000, 0, 1, 0, 0, drop)
        // Three reports: q1 right, q2 wrong with G2 and C3, q3 wrong with G3 and G2, at level
        // "high".
        SharedPreferenceUtils.update("v2PretestAnswers", PretestAnswerBody(uid, arrayListOf(report("q1", true, listOf(), "C1"),
            report("q2", false, listOf("G2", "C3"), "G2"), report("q3", false, listOf("G3", "G2"), "G3")),
            "high", "5bd8647a4033e87c2f90aebe").convertToJson())
        SharedPreferenceUtils.update("v2PretestCompleted", true)

        val upload = Robolectric.buildActivity(DTUploadActivity::class.java).setup().get()
        assertEquals(DashboardActivity::class.java.name, nextActivity(upload).component?.className)
        assertTrue(SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded"))
        // A successful upload removes the stored answers.
        assertEquals(null, SharedPreferenceUtils.getString("v2PretestAnswers"))
        val reply = JsonParser.parseString(SharedPreferenceUtils.getString("v2AnswerResponse")).asJsonObject
        assertEquals("G2", reply["dropPoint"].asString)
        // Worked example: q2's G2 and C3, then q3 adding only G3 because G2 is already present,
        // give G2, C3, G3; the drop point G2 is the first wrong answer's.
        assertEquals("[\"G2\",\"C3\",\"G3\"]", reply["conceptToLearn"].toString())
        // The service at port 8101 keeps the result under the learner's uid.
        val stored = http(":8101/v1/pretest/has_user_completed/$uid")
        assertEquals(listOf("true", "G2", "high", "pretest"),
            listOf("completed", "dropPoint", "selectedLevel", "by").map { stored[it].asString })
        waitFor { http(":8081/api/v1/get_user", token = "dt1").takeIf { !it["should_show_dt"].asBoolean } }
    }

    @Test
    fun uploadErrorsShowADialogAndKeepTheAnswers() {
        signIn(1)
        // An unknown uid with no answers, so the upload fails.
        SharedPreferenceUtils.update("v2PretestAnswers", PretestAnswerBody("unknown", arrayListOf(), "low",
            "5bd8647a4033e87c2f90aebe").convertToJson())
        SharedPreferenceUtils.update("v2PretestCompleted", true)
        val upload = Robolectric.buildActivity(DTUploadActivity::class.java).setup().get()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog? }
        assertEquals("Try after some time", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the error closes the upload screen.
        assertTrue(upload.isFinishing)
        assertTrue(!SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded"))
        // Nothing is marked uploaded, and the answers are kept, so the upload can be tried again.
        assertTrue(SharedPreferenceUtils.getString("v2PretestAnswers") != null)

        // When the pretest is not marked completed, the upload screen shows a different message.
        SharedPreferenceUtils.update("v2PretestCompleted", false)
        Robolectric.buildActivity(DTUploadActivity::class.java).setup()
        val again = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Something wrong, this is not supposed to happen",
            again.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun testScreenMakesALearnerAndOpensTheTestWithSkip() {
        V2LanguageManager.setLanguageFromAndroidLocale("en")
        val screen = Robolectric.buildActivity(DTTesting::class.java).setup().get()
        screen.findViewById<View>(R.id.go).performClick()
        // An empty name stops at a toast.
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.name).setText("Tester")
        screen.findViewById<View>(R.id.go).performClick()
        val intent = nextActivity(screen)
        // The learner made here is stored under "v2AuthLearner" with the typed name.
        assertEquals("Tester", JsonParser.parseString(SharedPreferenceUtils.getString("v2AuthLearner")).asJsonObject["name"].asString)
        assertEquals(0, intent.getIntExtra("level", -1))

        val test = Robolectric.buildActivity(DTActivity::class.java, intent).setup().get()
        val skip = test.findViewById<View>(R.id.skip)
        // Opened from this screen, with level 0, the test shows Skip.
        assertEquals(View.VISIBLE, skip.visibility)
        // One skip per question; after the third the screen goes on to the upload.
        repeat(3) { skip.performClick() }
        assertEquals(DTUploadActivity::class.java.name, nextActivity(test).component?.className)
        val skipped = answers()["answers"].asJsonArray.map { it.asJsonObject }
        // Skipped answers count as wrong, with an empty actual answer.
        assertEquals(listOf(false, false, false), skipped.map { it["isCorrect"].asBoolean })
        assertEquals(listOf("", "", ""), skipped.map { it["actualAnswer"].asString })
    }

    @Test
    fun testScreenLetsTheUserTryAgainWhenTheServerIsDown() {
        V2LanguageManager.setLanguageFromAndroidLocale("en")
        val screen = Robolectric.buildActivity(DTTesting::class.java).setup().get()
        // The server is stopped after the screen is built but before Go is pressed.
        server.stop()
        screen.findViewById<EditText>(R.id.name).setText("Tester")
        val go = screen.findViewById<View>(R.id.go)
        go.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Error, check internet connection" } }
        // After the error, Go is enabled again and the spinner hidden, so the learner can retry.
        assertEquals(true, go.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar2).visibility)
    }

    @Test
    fun audioMissingOnTheServerIsNotCachedAndIsDownloadedOnRetry() {
        V2LanguageManager.setLanguageFromAndroidLocale("en")
        val url = "http://127.0.0.1/audio/pretest/q01_ta.mp3"
        // The cache file is named by the URL-safe, unwrapped Base64 of the audio URL; it is
        // deleted first so that no earlier copy can satisfy the final check.
        val cached = File(V2StorageManager.sharedInstance.getInternalStoragePath("PreTest",
            Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE))).also { it.delete() }
        // The stub server's files are read from the directory in the "stubserver.data" property;
        // moving the audio aside makes the server lack it.
        val audio = File(System.getProperty("stubserver.data"), "audio/pretest/q01_ta.mp3")
        val away = File(audio.path + ".away")
        assertTrue(audio.renameTo(away))
        val screen = Robolectric.buildActivity(DTTesting::class.java).setup().get()
        screen.findViewById<EditText>(R.id.name).setText("Tester")
        screen.findViewById<View>(R.id.go).performClick()
        // The download fails with a toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Error downloading audios" } }

        // The file is put back before the retry.
        assertTrue(away.renameTo(audio))
        screen.findViewById<View>(R.id.go).performClick()
        assertEquals(DTActivity::class.java.name, nextActivity(screen).component?.className)
        // The retry downloads the real bytes, so the failed attempt left nothing cached in the
        // file's place.
        assertArrayEquals(audio.readBytes(), cached.readBytes())
    }
}
