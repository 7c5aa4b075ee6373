/*
 * Runs the learner's dashboard: a vertical lesson path drawn bottom-up, a score and streak header,
 * and buttons that open settings, speech practice, mastery, scoring and help screens. Startup is a
 * chain. onCreate asks for the record-audio permission, and once it is granted uploadDTToPython
 * checks the server pretest result and posts it through pythonDTUploadAPICall, then
 * kickstarDatasync downloads lists behind a progress popup. When sync completion clears
 * datasyncInProgress, dashboardServiceCall settles any pending pretest and loads lessons, which
 * updatePath groups into AggregateLesson rows for DashboardLevelAdapter. Preference flags record
 * which one-time steps are done, and the static dashboardPathListener lets outside code refresh
 * the path from onResume until onDestroy.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.GarbeTiaApp
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.DataSyncManager
import com.garbetia.app.core.cache.models.AggregateLesson
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.clevertap.CleverTapController
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.DataSyncServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.SpeechRecIntroActivity
import com.garbetia.app.ui.coachmark.DashboardCoachmarkActivity
import com.garbetia.app.ui.downloads.DataSyncPopup
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonPreTestManager
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.mastery.MasteryActivity
import com.garbetia.app.ui.recommended.RecommendedActivity
import com.garbetia.app.ui.settings.ScoringPageActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.ui.vocabulary.PitStopActivity
import com.garbetia.app.ui.vocabulary.PitstopDialog
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2AppSingleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Request code passed to requestPermissions for RECORD_AUDIO; onRequestPermissionsResult acts only
 * on answers carrying this code.
 */
const val RECORD_AUDIO_REQUEST_CODE = 123

/**
 * The activity implements the lesson-dialog, lesson-table and recreate-dialog callbacks, so the
 * path adapter and both dialogs report back here. The uploadCoachmarks, setLayoutManager and
 * showCoachmark calls go to DashboardCoachmarkActivity.
 */
class DashboardActivity : DashboardCoachmarkActivity(), LessonDialog.OnLessonDialogFragmentClickListener,LessonTableListener,
    LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {
    private var courseServices = CourseServices()
    /**
     * Display name passed to the adapter when every non-pitstop lesson on the path has status 2;
     * otherwise the adapter gets an empty string.
     */
    var  lastLesson: String? = null
    var lessonServices: LessonServices = LessonServices()
    /**
     * Assigned only when updatePath first builds the path; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutManager : LinearLayoutManager
    /**
     * Null means the path has not been built yet. While it is null, dashboardServiceCall shows a
     * progress dialog, updatePath creates the adapter and scrolls, and onSyncCompletionUpdatePath
     * drops its refresh.
     */
    var dashboardLevelAdapter : DashboardLevelAdapter?= null
    /**
     * Row index that the path scrolls to, set by setCurrentPosition; it can equal the row count
     * when no main lesson is still open.
     */
    var currentUnlockPosition = 0
    /**
     * Row index of the first unlocked bonus lesson whose status is not 2, or -1 when there is
     * none.
     */
    var currentUnlockBonusPosition = 0
    /**
     * Progress dialog opened by dashboardServiceCall on the first load; it is dismissed when
     * lessons arrive, and again in onPause.
     */
    private var progressBar: ProgressBarDialog? = null
    var userServices: UserServices = UserServices()
    /**
     * Download popup created by kickstarDatasync; it receives progress values during the download
     * and is dismissed by KickstarDatasyncLogic.
     */
    var dataSyncPopup: DataSyncPopup? = null
    /**
     * Starts true, so the first onResume does not reload the dashboard before a sync has run.
     * KickstarDatasyncLogic sets it false, and from then on each onResume refetches the user, path
     * and score.
     */
    var datasyncInProgress = true

    // Interface
    interface OnDashboardPathUpdateListener {
        fun updatePath()
    }

    companion object {
        /**
         * Static slot, set to onDashboardListner in each onResume and cleared in onDestroy;
         * callers must handle null because no dashboard may be registered.
         */
        var dashboardPathListener: OnDashboardPathUpdateListener? = null
    }

    //Listeners
    private val onDashboardListner = object : OnDashboardPathUpdateListener {
        // Delegates to onSyncCompletionUpdatePath, which redraws only once the adapter exists.
        override fun updatePath() {
            onSyncCompletionUpdatePath()
        }
    }

    /**
     * Reopens a lesson at the component the learner picked. The copy receives the selected
     * component and sub-component only when selectedComponent is non-null, and shouldResume is
     * always sent as true.
     */
    override fun onLessonRestart(lesson: Lesson, selectedComponent: String?, selectedSubComponent: String?) {
        val intent = Intent(this, LessonActivity::class.java)
        val updatedLesson = lesson.copy()
        if (selectedComponent != null) {
            updatedLesson.status.currentComponent = selectedComponent
            updatedLesson.status.currentSubComponent = selectedSubComponent
        }
        intent.putExtra("lesson", updatedLesson)
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }

    /**
     * Starts LessonActivity with the lesson and the caller's resume choice, using the same extra
     * keys as onLessonRestart.
     */
    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        // Intentionally does not save any state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<DashboardCoachmarkActivity>.onCreate(savedInstanceState)
        // Refreshes the analytics profile and logs an app-open event each time the activity is
        // created, then applies Utils.protectContent to the window before the layout is inflated.
        CleverTapController.sharedInstance.updateCurrentUserProfile()
        CleverTapEvents.sharedInstance.appOpen()
        Utils.protectContent(window)

        setContentView(R.layout.activity_dashboard)

        // Must follow setContentView, because every listener looks up its view by id.
        setOnClickListeners()

        // Starts the startup chain; the pretest upload and data sync begin only after audio
        // permission is granted.
        getPermissionToRecordAudio()

        // Runs the one-time version steps before any lesson loading begins.
        newVersion()
        Utils.showNewProgressBar = true
        DataSyncServices.mInstance.startSession()
    }

    /**
     * Applies one-time upgrade steps, each guarded by its own preference flag, then reports the
     * installed version name to the server.
     */
    private fun newVersion(){

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName

        
        // The 6.1 reset runs once. It sets FirstTime610, sets v2FirstTime to false so that the
        // next dashboardServiceCall runs the pretest check, and deletes all cached lessons. On any
        // other version the flag stays unset, and the check repeats on every launch.
        if(!SharedPreferenceUtils.getBoolean("FirstTime610")) {
            if (version.startsWith("6.1")) {
                SharedPreferenceUtils.update("FirstTime610", true)
                SharedPreferenceUtils.update("v2FirstTime", false)
                GarbeTiaDatabase.getInstance().courseDao().deleteAllLessons()
            }
        }
        if(!SharedPreferenceUtils.getBoolean("clearStateForUserStuckAt700Cleared")){
            // The flag is written before the clear call, so the clear is attempted at most once
            // even if it throws.
            SharedPreferenceUtils.update("clearStateForUserStuckAt700Cleared", true)
            SharedPreferenceUtils.clearStateForUserStuckAtCrash700()
        }
        // Exceptions from the version report are caught and ignored, so they cannot stop onCreate.
        try{
            UserServices().appInfo(version)
        }catch(e:Exception){

        }
    }

    override fun onResume() {
        super<DashboardCoachmarkActivity>.onResume()
        // Clears the pitstop id held in Utils and reapplies the chosen locale before any rows are
        // redrawn.
        Utils.showingPitStopId = null
        TYLanguageSettings.setLocale(baseContext)
        // Redraws existing rows so lesson states changed on other screens appear; does nothing
        // before the path exists.
        dashboardLevelAdapter?.notifyDataSetChanged()
        // Skipped while a sync is running. Otherwise it fetches the logged-in user, and only if a
        // current user is set afterwards does it reload the path and score.
        if(!datasyncInProgress) {
            UserServices().fetchLoggedInUser { user ->
                if (GarbeTiaManager.sharedInstance.currentUser != null) {
                    this.dashboardServiceCall()
                    this.updateScore()
                }
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // When Utils marks the recommended screen as active, that screen replaces the whole task
        // and this activity finishes.
        if(Utils.isRecommendedActivityActive) {
            val intent = Intent(this, RecommendedActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        // Registered on every resume so the static listener always points at this instance.
        DashboardActivity.dashboardPathListener = onDashboardListner
    }

    override fun onPause() {
        // Dismisses any open progress dialog so it is not left showing after the activity leaves
        // the foreground.
        super.onPause()
        if(progressBar != null){
            this.progressBar!!.dismiss()
        }
    }

    /**
     * Second startup step. If the pretest result was already uploaded, it goes straight to data
     * sync. Otherwise it asks the server whether the learner finished the pretest, and
     * UploadDtToPythonResult posts the answer.
     */
    fun uploadDTToPython(){
        if(SharedPreferenceUtils.getBoolean("pythonDtUploadComplete")){
            kickstarDatasync()
        }
        else {
            //To check if user has completed pretest on server or not
            val learnerJson = SharedPreferenceUtils.getString("v2AuthLearner")
            // Requires the stored learner JSON under v2AuthLearner; the !! throws if it is
            // missing.
            val learner = JsonUtils.convertJsonStringToObject(learnerJson!!, Learner::class.java) as Learner
            // Request URL: the app host, port 8101, the has_user_completed path, then the learner
            // uid.
            val url = "${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/" + learner.uid
            Fuel.get(url).responseObject(HasUserCompletedResponse.Deserializer(),
                UploadDtToPythonResult(this))
        }
    }

    /**
     * Posts the pretest outcome along with the current language id and course. Concepts are joined
     * with joinToString's default separator, so ["a", "b"] is sent as "a, b".
     * PythonDtUploadCallback handles the reply.
     */
    internal fun pythonDTUploadAPICall(dropPoint: String, conceptToLearn: ArrayList<String>, selectedLevel: String){
        UserServices().postDtResults(TYLanguageSettings.sharedInstance.currentLanguage.id,
            GarbeTiaManager.sharedInstance.currentCourse,
            dropPoint, conceptToLearn.joinToString(), selectedLevel,
            PythonDtUploadCallback(this))
    }

    /**
     * Shows the download popup synchronously with showNow, marks the sync as running, then
     * downloads all lists. Progress values go to the popup, and completion goes to
     * KickstarDatasyncStatusCallback, which reloads the dashboard.
     */
    fun kickstarDatasync(){
        dataSyncPopup = DataSyncPopup.newInstance()
        dataSyncPopup?.showNow(supportFragmentManager, "downloadDialog")
        datasyncInProgress = true
        DataSyncManager.sharedInstance.downloadAllLists({f ->
            dataSyncPopup?.updateProgress(f)
        }, KickstarDatasyncStatusCallback(this))
    }

    /**
     * Loads the path. It first checks the server pretest result when a pretest is pending or
     * v2FirstTime reads false.
     */
    internal fun dashboardServiceCall() {
        // while data sync happening we'll show it
        // once data sync complete will update via interface listener directly
        if(this.dashboardLevelAdapter == null)
            this.progressBar = Utils.showProgressBar(this)

        // v2FirstTime is set true once the pretest question is settled, so isFirst becomes true
        // whenever the stored value reads false.
        var isFirst = SharedPreferenceUtils.getBoolean("v2FirstTime")
        // check pretets
        isFirst = !isFirst
        if(SharedPreferenceUtils.getBoolean("v2ShouldTakePretest") || isFirst){
            //show popup to take pretest
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.pretest_end_popup))
            builder.setCancelable(true)
            // The prompt's button listener does nothing; the server request below runs alongside
            // the prompt and alone decides the next step.
            builder.setPositiveButton(
                getString(R.string.button_start),
                DashboardServiceCallDismissListener)
            val alert: AlertDialog = builder.create()
            alert.show()

            //To check if user has completed pretest on server or not
            val learnerJson = SharedPreferenceUtils.getString("v2AuthLearner")
            val learner = JsonUtils.convertJsonStringToObject(learnerJson!!, Learner::class.java) as Learner
            val url = "${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/" + learner.uid
            // DashboardServiceCallResult either settles the pretest and loads lessons, or shows an
            // error dialog that closes the dashboard.
            Fuel.get(url).responseObject(HasUserCompletedResponse.Deserializer(),
                DashboardServiceCallResult(this))
        }
        else{
            // No pretest is pending, so lessons load directly.
            oldCodeDashboardServiceCall()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
       finish()
    }

    /**
     * Fetches lessons from the server, passing the pretest response. Only a non-null list marks
     * the pretest settled (v2ShouldTakePretest false, v2FirstTime true) and reloads the path. On
     * failure the flags stay as they were, so the check repeats on the next load.
     */
    internal fun completeLessons(hasUserCompletedResponse: HasUserCompletedResponse, showPhonics: Boolean){
        courseServices.fetchLessonsFromServer(
            GarbeTiaManager.sharedInstance.currentCourse,
            null, true, showPhonics, hasUserCompletedResponse) { list, error->
            if(list != null){
                SharedPreferenceUtils.update("v2ShouldTakePretest", false)
                SharedPreferenceUtils.update("v2FirstTime", true)
                oldCodeDashboardServiceCall()
            }
        }
    }

    /**
     * Asks the server to update the score, then redraws the header from GarbeTiaManager's current
     * user rather than from the callback's values.
     */
    internal fun updateScore(){
        userServices.updateUserScore(true,
        ) { learner, statusCode, error->
            val user = GarbeTiaManager.sharedInstance.currentUser
            // A positive star count shows that number and uses the curved streak icon unless the
            // streak is 0. Zero stars, a missing score or no user shows "0.0" with the plain
            // streak icon.
            if(user != null && user.score != null && user.score?.stars!! > 0) {
                findViewById<TextView>(R.id.score).text = "${user.score?.stars}"
                findViewById<TextView>(R.id.score).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.small_score_icon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.streak_score).text =
                    "${user?.score?.streak} ${this.getString(R.string.lang_streak)}"
                findViewById<ImageView>(R.id.streak_icon).setImageDrawable(
                    if (user?.score?.streak == 0)
                        ContextCompat.getDrawable(this, R.drawable.streak)
                    else
                        ContextCompat.getDrawable(this, R.drawable.curved_streak)
                )

            }else{
                findViewById<TextView>(R.id.score).text = "0.0"
                findViewById<TextView>(R.id.score).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.small_score_icon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.streak_score).text =
                    "${user?.score?.streak} ${this.getString(R.string.lang_streak)}"
                findViewById<ImageView>(R.id.streak_icon).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.streak))
            }
        }
    }
    //Pairs each lesson with its following bonus or pitstop lesson
    private fun createAggregateLessons(lessons: ArrayList<Lesson>): ArrayList<AggregateLesson> {

        // Example: A (display 1), A's bonus (display 1), B (display 2), pitstop P, C (display 3)
        // gives [(A, A bonus), (B, P), (C, null)]. A bonus with a different display number, or a
        // pitstop with no pending lesson, becomes the main lesson of its own row.
        val aggregateLessons = ArrayList<AggregateLesson>()
        var lessonTemp: Lesson? = null
        for (lesson in lessons) {
            // A pitstop pairs with any pending lesson, but a bonus pairs only when its display
            // number matches the pending lesson's.
            if (lessonTemp != null &&
                ((lesson.displayNumber == lessonTemp.displayNumber && lesson.isBonus)
                        || lesson.isPitstop)
            ) {
                val tempLesson = AggregateLesson(lessonTemp, lesson)
                aggregateLessons.add(tempLesson)
                lessonTemp = null // Reset tempLesson after adding to the list
            } else {
                // No matching bonus lesson, create a temp lesson
                if (lessonTemp != null) {
                    val tempLesson = AggregateLesson(lessonTemp, null)
                    aggregateLessons.add(tempLesson)
                }
                lessonTemp = lesson // Set the current lesson as the temp lesson
            }
        }
        // Check if there is any remaining lessonTemp
        if (lessonTemp != null) {
            val tempLesson = AggregateLesson(lessonTemp, null)
            aggregateLessons.add(tempLesson)
        }

        return aggregateLessons
    }
    //To check the current Position to scroll to.
    private fun setCurrentPosition(aggregateLessons: ArrayList<AggregateLesson>){
        // Picks the first row whose main lesson is unlocked with a status other than 2. Only that
        // first match sets the row index, the user's current lesson and the analytics current
        // lesson.
        var currentUnlocked = 0
        var currentUnlockedBonus = -1
        var unlockStatusFound = false
        var unlockStatusBonusFound = false
        var counter = 0
        for (lessonData in aggregateLessons) {
            if (lessonData.lesson.unlockStatus && lessonData.lesson.status.status != 2) {
                if(!unlockStatusFound){
                    currentUnlocked = counter
                    GarbeTiaManager.sharedInstance.currentUser?.currentLesson = lessonData.lesson
                    CleverTapController.sharedInstance.updateCurrentLesson(lessonData.lesson)
                    unlockStatusFound = true
                }
            }

            // The bonus position is tracked separately: the first row whose bonus is unlocked with
            // a status other than 2.
            val bonusLesson = lessonData.bonusLesson
            if (bonusLesson != null) {
                if (bonusLesson.unlockStatus) {
                    if (!unlockStatusBonusFound && bonusLesson.status.status != 2) {
                        currentUnlockedBonus = counter
                        unlockStatusBonusFound = true
                    }
                }
            }

            counter++

        }
        // Fallback when no main lesson is open: one past the last row that is unlocked or has
        // status 2. For example, three rows all at status 2 give 3; with no such row the value
        // stays 0.
        if(!unlockStatusFound){
            counter = 0
            for (lessonData in aggregateLessons) {
                if (lessonData.lesson.unlockStatus || lessonData.lesson.status.status == 2) {
                    currentUnlocked = counter+1
                }
                counter++
            }
        }
        currentUnlockPosition = currentUnlocked
        currentUnlockBonusPosition = currentUnlockedBonus
    }


    /**
     * Rereads lessons from the local database. Before the first build the result is dropped,
     * because the first build always comes from oldCodeDashboardServiceCall.
     */
    private fun onSyncCompletionUpdatePath() {
        courseServices.fetchLessonsFromDB(GarbeTiaManager.sharedInstance.currentCourse, null) { list, error->
            if(dashboardLevelAdapter != null){
                updatePath(list, error)
            }
        }
    }

    //To get list of all lesson to show on dashboard
    private fun updatePath(list: ArrayList<Lesson>?, error: String?){
        if( list != null && list.size > 0){
            val lessons: ArrayList<Lesson> = ArrayList()
            // v2BEGINNER is set by DashboardServiceCallSuccessTask when the server pretest was not
            // completed, was all wrong, or was at level low.
            var isBeginner = SharedPreferenceUtils.getBoolean("v2BEGINNER")

            for (les in list){
                if(isBeginner) //If user is beginner add all the lessons
                    lessons.add(les)
                else if(les.showInPath && !les.status.belowDropPoint) //else take only lesson of the drop pt and above
                    lessons.add(les)
            }
            // Drops at most one leading Pitstop-module lesson.
            if(lessons.size > 0 && lessons[0].module == "Pitstop")
                lessons.removeAt(0)

            if(dashboardLevelAdapter == null) {
                // Reverse layout places row 0 at the bottom, so the path reads upward.
                layoutManager = LinearLayoutManager(this)
                layoutManager.reverseLayout = true
                val view = findViewById<RecyclerView>(R.id.recyclerViewDashboard)
                view.layoutManager = layoutManager
                val aggregateLessons = createAggregateLessons(lessons)
                setCurrentPosition(aggregateLessons)

                // List handed to the adapter. It holds the concepts from the stored pretest
                // response plus every mandatory list; without a stored response it holds only the
                // mandatory lists.
                val userDtJson = SharedPreferenceUtils.getString("v2UserDTResponse")
                var patchLearnerPretests : ArrayList<String>
                if(userDtJson != null){
                    val dtModel = JsonUtils.convertJsonStringToObject(
                        userDtJson, HasUserCompletedResponse::class.java) as HasUserCompletedResponse
                    val phonicPretestList = dtModel.conceptsToLearn
                    patchLearnerPretests = ArrayList(phonicPretestList + V2AppSingleton.mandatoryPhonicsLessons + V2AppSingleton.mandatoryVocabLessons + V2AppSingleton.mandatoryConversationLessons + V2AppSingleton.mandatoryGrammarLessons)
                    //To remove the duplicates
                    patchLearnerPretests = ArrayList(patchLearnerPretests.distinct())
                }else{
                    patchLearnerPretests = ArrayList(V2AppSingleton.mandatoryPhonicsLessons + V2AppSingleton.mandatoryVocabLessons + V2AppSingleton.mandatoryConversationLessons + V2AppSingleton.mandatoryGrammarLessons)
                    //To remove the duplicates
                    patchLearnerPretests = ArrayList(patchLearnerPretests.distinct())
                }

                // Stays true only when the list is non-empty and every non-pitstop lesson has
                // status 2.
                var showCompleteLessons = lessons.isNotEmpty()
                for (lesson in lessons){
                    if(!lesson.isPitstop && lesson.status.status != 2){
                        showCompleteLessons = false
                    }
                }
                if(showCompleteLessons) {
                    // If the last lesson is a Pitstop-module lesson, the one before it is named
                    // instead.
                    lastLesson =
                        if (lessons[lessons.size - 1].module == "Pitstop") lessons[lessons.size - 2].displayName else lessons[lessons.size - 1].displayName
                    dashboardLevelAdapter = DashboardLevelAdapter(
                            aggregateLessons,
                            this,
                            this,
                            currentUnlockPosition,
                            currentUnlockBonusPosition,
                            patchLearnerPretests,
                            lastLesson
                        )

                } else{
                    dashboardLevelAdapter = DashboardLevelAdapter(
                            aggregateLessons,
                            this,
                            this,
                            currentUnlockPosition,
                            currentUnlockBonusPosition,
                            patchLearnerPretests,
                            ""
                        )
                }
                view.adapter = dashboardLevelAdapter
                layoutManager.scrollToPositionWithOffset(currentUnlockPosition, 460)

                // Coachmarks receive the same layout manager, list view, position and rows, but
                // only when uploadCoachmarks returns true.
                if(super.uploadCoachmarks()){
                    val coachmarkView = findViewById<RecyclerView>(R.id.recyclerViewDashboard)
                    super.setLayoutManager(layoutManager, coachmarkView, currentUnlockPosition,aggregateLessons)
                    super.showCoachmark(false)
                }
            }else{
                // Later refreshes rebuild the rows and positions and push them into the existing
                // adapter. The adapter is not replaced and the scroll position is left alone.
                val aggregateLessons = createAggregateLessons(lessons)
                setCurrentPosition(aggregateLessons)
                dashboardLevelAdapter?.updateData(aggregateLessons, currentUnlockPosition, currentUnlockBonusPosition)
                dashboardLevelAdapter?.notifyDataSetChanged()
            }
        }else if(error != null && !error.contains("Can not perform this action after onSaveInstanceState")){
            // Shows any error as an alert, except one whose text contains the onSaveInstanceState
            // message.
            Utils.showAlertDialog(this, error)
        }
    }
    //To get the list of lessons and update the path
    internal fun oldCodeDashboardServiceCall(){
        // Every branch of dashboardServiceCall ends here. The reply closes the first-load progress
        // dialog, then updatePath builds or refreshes the rows.
        courseServices.fetchLessons(
            GarbeTiaManager.sharedInstance.currentCourse,
            null
        ) { list, error ->
            if (progressBar != null)
                progressBar?.dismiss()
            updatePath(list, error)
        }
    }

    /**
     * Single-button alert; when shouldCloseActivity is true, pressing OK also finishes the
     * activity. The network error tasks use it.
     */
    fun showAlertDialogInt(title: String, message: String, shouldCloseActivity: Boolean){
        androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title)
            .setMessage(message).setPositiveButton("Ok"){dialog, which ->
                dialog.dismiss()
                if(shouldCloseActivity) finish()
            }.show()
    }
    /**
     * Handles a tap from the path. A pitstop opens the pitstop screen if unlocked, or a
     * locked-pitstop dialog if not. Any other lesson goes through pretestValidatorDialog once its
     * details are loaded.
     */
    override fun lessonItemClicked(lesson: Lesson) {
        CleverTapEvents.sharedInstance.tapALesson(lesson)
        if (lesson.isPitstop){
            if(lesson.unlockStatus) {
                val intent = Intent(this, PitStopActivity::class.java)
                intent.putExtra("lesson", lesson)
                startActivity(intent)
            }
            else{
                // The tag check stops repeated taps from stacking pitstop dialogs.
                if(supportFragmentManager.findFragmentByTag("pitstopDialog") != null)
                    return
                val dialogPitStop: PitstopDialog = PitstopDialog.newInstance(lesson, false)
               dialogPitStop.showNow(supportFragmentManager, "pitstopDialog")
            }
            return
        }

        // Details fetched on an earlier tap stay on the lesson object, so each lesson fetches them
        // only once.
        if (lesson.details != null){
            this.pretestValidatorDialog(lesson)
            return
        }
        // Fetching details needs the network; without it an alert is shown and nothing opens.
        if(!Utils.isNetworkAvailable(this)){
            val message = this.getString(R.string.lang_network_message)
            Utils.showAlertDialog(this,message)
            return
        }
        val progressBar = Utils.showProgressBar(this)
        lessonServices.fetchLessonDetails(lesson.lessonId) { details, error ->
            progressBar.dismiss()
            if(details != null){
                lesson.details = details
                // isStateSaved prevents showing a dialog after onSaveInstanceState, when the
                // fragment transaction would throw.
                if (!supportFragmentManager.isStateSaved) this.pretestValidatorDialog(lesson)
            }else if(error != null){
              Utils.showAlertDialog(this, error)
            }
        }
    }

    //To open activity to start pretest.
    internal fun openPreTest(lesson: Lesson){
        val intent = Intent(this, LessonPreTestManager::class.java)
        intent.putExtra("lesson", lesson)
        // The result comes back to onActivityResult under LessonPreTestManager.Code.
        startActivityForResult(intent, LessonPreTestManager.Code)
    }

    /**
     * Chooses between the lesson dialog and a pretest prompt. Locked lessons, lessons without a
     * pretest, lessons whose status is not 0 and ineligible lessons all go straight to the lesson
     * dialog. Example: an unlocked lesson at status 0 whose pretest is available, eligible and
     * mandatory gets an alert whose listener opens the pretest. The optional case gets a confirm
     * dialog whose first listener opens the pretest and whose second is
     * PretestValidatorDialogListener.
     */
    private fun pretestValidatorDialog(lesson: Lesson){
        if(!lesson.unlockStatus){
            this.openLessonDialog(lesson)
        }
        // if pretest not available
        else if (!lesson.isPretestAvailable || lesson.status.status != 0){
            this.openLessonDialog(lesson)
        }
        // if pretest available but not eligible to pre test
        else if(lesson.isPretestAvailable && !lesson.isPretestEligible){
            this.openLessonDialog(lesson)
        }
        // if lesson is eligible to pretest and mandatory
        else if(lesson.isPretestEligible && lesson.isPretestMandatory && lesson.status.status == 0){
            Utils.showAlertDialog(this, this.getString(R.string.lang_pretest_mandatory_message),
                DialogInterface.OnClickListener{ dialogInterface, i ->
                    openPreTest(lesson)
                }
            )
        }
        // if lesson is eligible to pretest and optional
        else if(lesson.isPretestEligible && !lesson.isPretestMandatory && lesson.status.status == 0){
            Utils.showConfirmDialog(this, this.getString(R.string.lang_pretest_optional_message),
                DialogInterface.OnClickListener{ dialogInterface, i ->
                    openPreTest(lesson)
                },
                PretestValidatorDialogListener(this, lesson)
            )
        }
        else{
            this.openLessonDialog(lesson)
        }
    }
    //To open the dialog box for the lesson.
    internal fun openLessonDialog(lesson: Lesson){
        val lessonDialog: LessonDialog
        // Both dialog types share the lessonDialog tag, so only one lesson dialog of either kind
        // can be open at a time.
        if(supportFragmentManager.findFragmentByTag("lessonDialog") != null)
            return
        // Status 1 or 2 gets LessonRecreateDialog, whose click listener this activity implements;
        // any other status gets LessonDialog.
        if (lesson.status.status != 2 && lesson.status.status != 1) { // For Show dialog having option to start Only
            lessonDialog = LessonDialog.newInstance(lesson, false)
            lessonDialog.showNow(supportFragmentManager, "lessonDialog")
        } else {
            val lessonRecreateDialog = LessonRecreateDialog.newInstance(lesson, false)
            lessonRecreateDialog.showNow(supportFragmentManager, "lessonDialog")
        }
    }

    /**
     * The small score icon, the streak icon and the streak text all forward to the score view's
     * click, so each of them opens the scoring page.
     */
    private fun setOnClickListeners(){
        findViewById<ImageView>(R.id.ham_burger).setOnClickListener(){
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        findViewById<ImageView>(R.id.speech).setOnClickListener(){
            val intent = Intent(this, SpeechRecIntroActivity::class.java)
            startActivity(intent)
        }
        // Scrolls back to the row computed by setCurrentPosition; does nothing until a layout
        // manager is attached.
        findViewById<ImageView>(R.id.scrollToPosition).setOnClickListener(){
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewDashboard);
            if(recyclerView != null && recyclerView.layoutManager != null) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                /** for scroll with offset **/
                layoutManager?.scrollToPositionWithOffset(
                    currentUnlockPosition,
                    400
                )
            }
        }
        findViewById<ImageView>(R.id.mastery).setOnClickListener(){
            val intent = Intent(this, MasteryActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.score).setOnClickListener(){
            val intent = Intent(this, ScoringPageActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.helperYak).setOnClickListener(){
            // Passes the superclass's coachmark availability to the help screen.
            Utils.openContextualHelpActivity(this, super.isCoachMarkAvailable())
        }
        findViewById<ImageView>(R.id.small_score_icon).setOnClickListener(){
            findViewById<TextView>(R.id.score).performClick()
        }
        findViewById<ImageView>(R.id.streak_icon).setOnClickListener(){
            findViewById<TextView>(R.id.score).performClick()
        }
        findViewById<TextView>(R.id.streak_score).setOnClickListener(){
            findViewById<TextView>(R.id.score).performClick()
        }
    }


    /**
     * A grant continues startup with uploadDTToPython. A denial, or a cancelled request with empty
     * results, shows a toast and finishes this activity and the ones below it in the task.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if(requestCode == RECORD_AUDIO_REQUEST_CODE){
            if (grantResults.size == 1 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                uploadDTToPython()
            } else {
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
    }

    override fun onDestroy() {
        // Cancels the pending course request and clears the static listener, so it no longer
        // points at the destroyed activity.
        super.onDestroy()
        this.courseServices.cancelRequest()
        DashboardActivity.dashboardPathListener = null
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getPermissionToRecordAudio() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // Fire off an async request to actually get the permission

            // This will show the system dialog to grant the permission
            requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                RECORD_AUDIO_REQUEST_CODE)
        }else{
            // Permission is already held, so startup continues without the system dialog.
            uploadDTToPython()
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 with RESULT_OK hands the current path to the coachmark setup and shows
        // coachmarks with true. A pretest result instead reopens the lesson when asked to.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            val view = findViewById<RecyclerView>(R.id.recyclerViewDashboard)
            super.setLayoutManager(layoutManager, view, currentUnlockPosition, aggregateLessons)
            super.showCoachmark(true)
        }else if(requestCode == LessonPreTestManager.Code && resultCode == Activity.RESULT_OK){
            if (data == null) return
            // The lesson extra holds a lesson id and must be present. The id is looked up in the
            // local database; if no row is found, nothing opens.
            val lessonId = data.getStringExtra("lesson")!!
            val shouldOpenLesson = data.getBooleanExtra("startLesson", false)
            // Get the lesson by id
            val lessonResponse = GarbeTiaDatabase.getInstance().courseDao().getLesson(lessonId)
            val lesson = lessonResponse.firstOrNull()
            if (shouldOpenLesson && lesson != null){
                // Dispatchers.Main posts the call, so the dialog opens after onActivityResult
                // returns rather than inside it.
                CoroutineScope(Dispatchers.Main).launch {
                    openLessonDialog(lesson)
                }
            }
        }
    }

    /**
     * Behaves like showAlertDialogInt; PythonDtUploadCallback uses this one.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean){
        androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title)
            .setMessage(message).setPositiveButton("Ok"){dialog, which ->
                dialog.dismiss()
                if(shouldCloseActivity) finish()
            }.show()
    }
}
