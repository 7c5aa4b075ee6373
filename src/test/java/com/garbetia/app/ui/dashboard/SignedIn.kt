package com.garbetia.app.ui.dashboard

import android.os.Looper
import android.view.View
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/** The signed-in learner of the dashboard, settings, courses and scores tests. */
object SignedIn {
    const val PHONE = "+919800000001"
    const val TOKEN = "dashboard-token"
    const val COURSE = "600000000000000000000001"
    const val TAMIL = "5bd8647a4033e87c2f90aebe"

    /** users.json with the learner; [history] and [extra] fields are JSON. */
    fun users(history: String = "[]", extra: String = "") = "[${user(history, extra)}]"

    /** A user of users.json; a test with several users signs in with the [token] of one. */
    fun user(history: String = "[]", extra: String = "", phone: String = PHONE, token: String = TOKEN) =
        """{"phone":"$phone","verified":true,"access_token":"$token",
        "profile":{"first_name":"Asha","last_name":"K","gender":1,"dob":"2000-01-01"},"history":$history $extra}"""

    /** A completed lesson for users(history = ...). */
    fun done(vararg lessons: String) = lessons.joinToString(",", "[", "]") {
        """{"lesson":"$it","language":"$TAMIL","is_complete":true,"updated":${System.currentTimeMillis()}}"""
    }

    /** Stores the learner in the app as sign-in does; with [synced] the dashboard skips the DT upload and data sync. */
    fun signIn(synced: Boolean = true, phone: String = PHONE, token: String = TOKEN, muAdmin: Boolean = false,
               course: String = COURSE) {
        GarbeTiaDatabase.clearInstance()
        UserSharedPreferences.saveUser(User(phone = phone, accessCode = token, course = course, teacher = null,
            should_show_dt = false, is_mu_admin = muAdmin, mu_pin = null, is_mu = false, should_show_profile = false)) {}
        SharedPreferenceUtils.update("FirstTime610", true)
        SharedPreferenceUtils.update("clearStateForUserStuckAt700Cleared", true)
        if (synced) {
            SharedPreferenceUtils.update("pythonDtUploadComplete", true)
            SharedPreferenceUtils.update("DATASYNC_KEY", true)
            SharedPreferenceUtils.update("v2FirstTime", true)
        }
    }

    /** Registers the learner on the second server, as sign-in does, and keeps it as the app does. */
    fun registerLearner(phone: String = PHONE) {
        val connection = URL("http://127.0.0.1:8101/v1/auth/learner_register_from_python_server")
            .openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write("""{"phone":"$phone","name":"Asha","gender":1,"dob":"2000-01-01"}""".toByteArray())
        }
        val learner = JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject.get("learner")
        SharedPreferenceUtils.update("v2AuthLearner", learner.toString())
    }
}

/** Taps Start in the lesson dialog once the lesson's download (started by the dialog) has finished. */
fun AppTest.start(dialog: LessonDialog) {
    waitFor { true.takeIf { !LessonDownloadManager.getSharedInstance().isDownloading(dialog.lesson) } }
    shadowOf(Looper.getMainLooper()).idle()
    dialog.requireView().findViewById<View>(R.id.StartLesson).performClick()
}
