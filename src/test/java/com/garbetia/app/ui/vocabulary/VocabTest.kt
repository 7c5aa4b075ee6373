package com.garbetia.app.ui.vocabulary

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.ui.lesson.LessonDialog
import org.junit.Assert.assertEquals
import com.garbetia.app.AppTest
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.core.cache.models.WordListStatus
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.ui.lesson.LessonActivity
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** A signed-in learner (token "words-token") of the word, vocabulary, pit stop and story screens. */
abstract class VocabTest : AppTest() {
    override val users get() = """[{"phone": "+919000000013", "verified": true, "access_token": "words-token",
        "course": "600000000000000000000001", "profile": {"first_name": "Asha", "gender": 2}, "history": $history}]"""

    /** The learner's lesson history in users.json. */
    open val history get() = "[]"

    fun signIn() {
        GarbeTiaDatabase.clearInstance()
        // Downloads that an earlier test's server left unfinished would stay "in progress" in the shared manager.
        LessonDownloadManager::class.java.getDeclaredField("downloadProgress").apply { isAccessible = true }
            .set(LessonDownloadManager.sharedInstance, mutableMapOf<String, Double>())
        UserSharedPreferences.saveUser(User(phone = "+919000000013", accessCode = "words-token",
            course = "600000000000000000000001", teacher = null, should_show_dt = false, is_mu_admin = false,
            mu_pin = null, is_mu = false, should_show_profile = false)) {}
    }

    /** The word-list lesson the vocabulary screens make of a word list. */
    fun wordListLesson(id: String, name: String, component: String? = null): Lesson =
        CategoryServices().convertWordListToLesson(arrayListOf(WordList(name, name, id,
            WordListStatus(if (component == null) 0 else 1, currentComponent = component))), null)[0]

    /** The lesson screen, resumed at the lesson's current component when [resume]. */
    fun startLesson(lesson: Lesson, resume: Boolean = false): LessonActivity =
        Robolectric.buildActivity(LessonActivity::class.java, Intent(GarbeTiaApp.instance, LessonActivity::class.java)
            .putExtra("lesson", lesson).putExtra("shouldResume", resume)).setup().get()

    /** The message of the alert dialog shown last, once there is one. */
    fun alertMessage(): String = waitFor {
        (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** The server's JSON answer to a GET as the learner, e.g. "api/v1/word_list_history?word_list=wl-v1&language=...". */
    fun serverGet(path: String) = JsonParser.parseString(
        (URL("http://127.0.0.1:8081/$path").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Token words-token") }
            .inputStream.reader().readText())

    /** POSTs [json] to the server as the learner; gives the status code. */
    fun serverPost(path: String, json: String): Int {
        val post = URL("http://127.0.0.1:8081/$path").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.setRequestProperty("Authorization", "Token words-token")
        post.setRequestProperty("Content-Type", "application/json")
        post.outputStream.use { it.write(json.toByteArray()) }
        return post.responseCode
    }

    /** The item view at [position] once the list has laid it out. */
    fun row(list: RecyclerView, position: Int): View = waitFor { list.findViewHolderForAdapterPosition(position)?.itemView }

    /**
     * Taps Start in the lesson dialog, once the download the dialog starts has ended, and gives the lesson that
     * [activity] then opens in LessonActivity.
     */
    fun startFromDialog(activity: AppCompatActivity): Lesson {
        val dialog = activity.supportFragmentManager.findFragmentByTag("lessonDialog") as LessonDialog
        val lesson = dialog.requireArguments().getParcelable<Lesson>("lesson")!!
        waitFor { true.takeUnless { LessonDownloadManager.sharedInstance.isDownloading(lesson) } }
        dialog.requireView().findViewById<View>(R.id.StartLesson).performClick()
        val next = nextActivity(activity)
        assertEquals(LessonActivity::class.java.name, next.component?.className)
        return next.getParcelableExtra("lesson")!!
    }

    companion object {
        const val TAMIL = "5bd8647a4033e87c2f90aebe"
    }
}
