/*
 * Base for the lesson UI tests. It defines the learner the server knows and signs that learner in
 * on the device. It also builds Lesson objects from the server's lesson details, starts
 * LessonActivity directly, and reads the learner's state back from the server over HTTP with the
 * learner's token.
 */
package com.garbetia.app.ui.lesson

import android.content.Intent
import com.garbetia.app.AppTest
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.services.LessonServices
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL

/** A signed-in learner (phone +919000000011, token "lesson-token") and the course's lessons as the app holds them. */
abstract class LessonTest : AppTest() {
    override val users = """[{"phone": "+919000000011", "verified": true, "access_token": "lesson-token",
        "profile": {"first_name": "Asha", "gender": 2}}]"""

    /**
     * Subclasses call this at the start of each test; dropping the database instance keeps rows
     * from an earlier test out, and the saved phone and token match users, so requests
     * authenticate as that learner.
     */
    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        UserSharedPreferences.saveUser(User(phone = "+919000000011", accessCode = "lesson-token", course = null,
            teacher = null, should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false,
            should_show_profile = false)) {}
    }

    /** The lesson with its details from lesson_summary, as the lesson path hands it on. */
    fun lesson(id: String, module: String, status: LessonStatus = LessonStatus(0), unlocked: Boolean = true,
               preTestMandatory: Int = 0): Lesson {
        // Waits on the callback var to fetch the details synchronously; the short name is the part
        // of the id after its first dash, uppercased (lesson-g1 gives G1), and both display names
        // come from the details.
        var details: LessonDetails? = null
        LessonServices().fetchLessonDetails(id) { d, _ -> details = d }
        waitFor { details }
        return Lesson(status, unlocked, 1, false, id.substringAfter("-").uppercase(), 1, null, null, false, null,
            module, preTestMandatory, id, details!!.eName, details!!.localName, details)
    }

    /**
     * resume is passed as shouldResume, which decides whether the lesson opens at
     * status.currentComponent or at its first component.
     */
    fun startLesson(lesson: Lesson, resume: Boolean): LessonActivity =
        Robolectric.buildActivity(LessonActivity::class.java, Intent(GarbeTiaApp.instance, LessonActivity::class.java)
            .putExtra("lesson", lesson).putExtra("shouldResume", resume)).setup().get()

    /** The server's answer to a GET of the learner, e.g. "api/v1/lesson_history?lesson=lesson-g1&language=...". */
    fun serverGet(path: String): JsonElement {
        // The Authorization header carries the same token as signIn, so the server answers for
        // that learner; for an error status, HttpURLConnection's inputStream throws and the
        // calling test fails.
        val connection = URL("http://127.0.0.1:8081/$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Token lesson-token")
        return JsonParser.parseString(connection.inputStream.reader().readText())
    }

    /**
     * The learner's history for lesson id in the TAMIL language, as a JSON object whose
     * currentComponent, isComplete and status fields the tests read.
     */
    fun lessonStatus(id: String): JsonObject = serverGet("api/v1/lesson_history?lesson=$id&language=$TAMIL").asJsonObject

    companion object {
        const val TAMIL = "5bd8647a4033e87c2f90aebe"
    }
}
