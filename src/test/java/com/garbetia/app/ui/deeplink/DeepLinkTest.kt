package com.garbetia.app.ui.deeplink

import android.content.Intent
import android.net.Uri
import com.garbetia.app.AppTest
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.NotificationViewActivity
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.courses.CoursesComponentActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.downloads.DownloadsActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.phonics.PhonicStoriesListActivity
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.ui.vocabulary.PitStopActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : AppTest() {
    /**
     * The users.json entry for the learner stored by signIn, with the same phone and token.
     */
    override val users = """[{"phone": "+919800000015", "verified": true, "access_token": "tok15",
        "profile": {"first_name": "Asha", "gender": 2}}]"""

    @Before
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        // The learner has no course, so each route is checked without one.
        UserSharedPreferences.saveUser(User("+919800000015", "tok15", course = null, teacher = null,
            should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false, should_show_profile = false)) {}
    }

    private fun open(link: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val activity = Robolectric.buildActivity(NotificationViewActivity::class.java, intent).setup().get()
        return nextActivity(activity)
    }

    @Test
    fun eachPathOpensItsScreen() {
        val routes = mapOf(
            "/mastery" to MasteryActivity::class.java, "/speech" to SpeechRecIntroActivity::class.java,
            "/courses_phonics" to DeepLinkPhonicsActivity::class.java,
            "/phonics_stories" to PhonicStoriesListActivity::class.java,
            "/downloads" to DownloadsActivity::class.java, "/somewhere" to DashboardActivity::class.java)
        // The path is the assertion message, so a failure names its link. "/somewhere" matches no
        // route and goes to the dashboard.
        for ((path, screen) in routes) assertEquals(path, screen.name, open("garbetia://app$path").component?.className)

        val pitstop = open("garbetia://app/pitstop/ps-7")
        assertEquals(PitStopActivity::class.java.name, pitstop.component?.className)
        // The segment after /pitstop/ is passed as the "pitstopId" extra.
        assertEquals("ps-7", pitstop.getStringExtra("pitstopId"))

        // The phonics link screen goes on to the course module with the "Phonics" course type.
        val phonics = Robolectric.buildActivity(DeepLinkPhonicsActivity::class.java).setup().get()
        val courses = nextActivity(phonics)
        assertEquals(CoursesComponentActivity::class.java.name, courses.component?.className)
        assertEquals("Phonics", courses.getStringExtra("courseType"))
    }

    @Test
    fun lessonLinkResumesAtTheComponentAndFallsBackToTheDashboard() {
        // The lesson on the path, without details yet: they come from lesson_summary.
        GarbeTiaDatabase.instance.courseDao().add(Lesson(LessonStatus(1, currentComponent = "video"), true, 1, false,
            "C1", 1, null, null, false, null, "Conversation", 0, "lesson-c1", "Greetings", null, null))

        val lesson = open("garbetia://app/lesson?id=lesson-c1&component=sentenceList")
        assertEquals(LessonActivity::class.java.name, lesson.component?.className)
        // A lesson link starts the lesson to resume it, not from its start.
        assertEquals(true, lesson.getBooleanExtra("shouldResume", false))
        val started = lesson.getParcelableExtra<Lesson>("lesson")!!
        // The link's component replaces the stored "video" as the current component.
        assertEquals("sentenceList", started.status.currentComponent)
        // The details now exist, and their second component is the one the link named.
        assertEquals("sentenceList", started.details!!.componentNames[1])

        // A lesson the app can't get details for goes to the dashboard; signed out goes to the language choice.
        assertEquals(DashboardActivity::class.java.name, open("garbetia://app/lesson?id=no-such-lesson").component?.className)
        // After the user is cleared, even a known path goes to the language choice.
        UserSharedPreferences.setUserNull()
        assertEquals(LanguageChangeActivity::class.java.name, open("garbetia://app/mastery").component?.className)
    }
}
