/*
 * Routes an incoming link to a screen. It first loads the logged-in user and then reads the path
 * of the intent's URI. With no user it opens language selection in splash mode. Otherwise it
 * applies the language resources, compares the path against fixed routes and starts the matching
 * activity, falling back to the dashboard. Lesson links first fetch lesson details and then read
 * the lesson from the local database. The pause, resume and destroy hooks report to the session
 * tracking objects.
 */
package com.garbetia.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.deeplink.DeepLinkPhonicsActivity
import com.garbetia.app.ui.downloads.DownloadsActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.phonics.PhonicStoriesListActivity
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.ui.vocabulary.PitStopActivity
import com.garbetia.app.v2.utils.SessionSingleton

class NotificationViewActivity : AppCompatActivity() {
    val lessonServices = LessonServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_view)
        val userServices = UserServices()

        // Routing waits for the user fetch to return, then decides from the shared manager's
        // current user rather than from the callback argument.
        userServices.fetchLoggedInUser {end->
            if(GarbeTiaManager.sharedInstance.currentUser == null){
                val settings = Intent(this, LanguageChangeActivity::class.java)
                // The launch-mode extra makes the language screen behave as if opened from the
                // splash screen.
                settings.putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_SPLASH_SCREEN)
                startActivity(settings)
                // Every launching branch finishes this routing activity, so it does not stay on
                // the back stack.
                finish()
            }else {
                val language = TYLanguageSettings.sharedInstance

                // The current language's resources are applied before any destination is started.
                language.updateResources(this)
                val appLinkIntent: Intent = intent
                // Requires the intent to carry a URI; launching without data throws here.
                val appLinkData: Uri = appLinkIntent.data!!

                // A URI without a path becomes "", which matches no route and ends at the
                // dashboard.
                val path = appLinkData.path?:""
                Log.d("Notification", "data :: path $path")
                // Routes are compared as exact strings, so "/mastery/" does not match and falls
                // through to the dashboard.
                if(path == "/mastery"){
                    val intent = Intent(this, MasteryActivity::class.java)
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                if(path == "/speech"){
                    val intent = Intent(this, SpeechRecIntroActivity::class.java)
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                if(path == "/courses_phonics"){
                    val intent = Intent(this, DeepLinkPhonicsActivity::class.java)
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                if(path == "/phonics_stories"){
                    val intent = Intent(this, PhonicStoriesListActivity::class.java)
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                // Uses contains rather than equality. "/pitstop/42" gives pitstopId "42", but a
                // bare "/pitstop" passes "/pitstop" unchanged, because only "/pitstop/" with its
                // trailing slash is removed.
                if(path.contains("/pitstop")){
                    val intent = Intent(this, PitStopActivity::class.java)
                    intent.putExtra("pitstopId", path.replace("/pitstop/",""))
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                if(path == "/downloads"){
                    val intent = Intent(this, DownloadsActivity::class.java)
                    startActivity(intent)
                    finish()
                    return@fetchLoggedInUser
                }
                // For "/lesson?id=abc&component=quiz", id is "abc" and component is "quiz"; the
                // query string is not part of path.
                if (path == "/lesson") {
                    val id = appLinkData.getQueryParameter("id")
                    val component = appLinkData.getQueryParameter("component")
                    Log.d("Notification", "data :: id $id $component")

                    if (id != null) {
                        // startLesson finishes this activity itself once the lesson lookup
                        // returns.
                        startLesson(id, component)
                    }
                    return@fetchLoggedInUser
                }
                val intent = Intent(this, DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

    }

    /**
     * After the remote fetch completes, the choice rests on the lesson read from the local
     * database, not on the callback's status or lesson.
     */
    fun startLesson(lessonId: String, selectedComponent: String?) {
        lessonServices.fetchLessonDetails(lessonId){ status, lesson ->
            val lessonInCache = GarbeTiaDatabase.instance.courseDao().getLesson(lessonId).firstOrNull()
            Log.d("Notification" ,"Checking lesson in cache")
            // A lesson absent from the cache, or cached without details, sends the user to the
            // dashboard.
            if(lessonInCache?.details == null){
                Log.d("Notification" ,"lessonInCache?.details")
                val  intent = Intent(this, DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }else {
                    val intent = Intent(this, LessonActivity::class.java)
                    val lessonObj = lessonInCache.copy()
                    // A named component jumps the lesson to that component, clears the
                    // sub-component and asks LessonActivity to resume. Without one, the status is
                    // left as cached and shouldResume is false.
                    if(selectedComponent != null){
                        lessonObj.status.currentComponent  = selectedComponent
                        lessonObj.status.currentSubComponent  = null
                        intent.putExtra("shouldResume", true)
                    }else {
                        intent.putExtra("shouldResume", false)
                    }
                    intent.putExtra("lesson", lessonObj)
                    startActivity(intent)
                    finish()

            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Reports the final session tick when this activity is destroyed.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        // Tells the session tracker this activity has paused; onResume below makes the matching
        // call.
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)

    }

}
