/*
 * Lets a signed-in user pick one of several profiles and, after a PIN check in PinOTPActivity,
 * moves the app's session onto that profile and routes onward. loadData fetches the profiles,
 * keeps the first as the admin profile reachable from the header texts and lists the rest; either
 * choice is stored in verifyOTPResponseLateInit before the PIN screen opens. On RESULT_OK,
 * clickOnUser repoints per-user storage when the phone differs and runs a block check. startApp
 * then asks for a language, or identifies the user to Freshchat, Crashlytics and Analytics.
 * registerOrGetLearnerUidAndProceed then registers the learner and opens profile edit, the pretest
 * or the dashboard.
 */
package com.garbetia.app.ui.auth

import com.garbetia.app.GarbeTiaApp
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.freshchat.consumer.sdk.Freshchat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.response.VerifyOTPResponse
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.services.DataSyncServices
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.EditProfileMuActivity
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.activities.DTUploadActivity
import com.garbetia.app.v2.model.fuel.AuthLearnerDataResponse
import com.garbetia.app.v2.model.fuel.CreateLearnerFromPythonRequest
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.LocaleUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import com.garbetia.app.v2.utils.V2StorageManager

import kotlinx.android.synthetic.main.activity_pin.*

import java.util.HashMap
import java.util.Locale

class PinActivity : AppCompatActivity() {

    /**
     * Holds only the non-admin profiles shown in the list; when data arrives it is replaced by a
     * new list, not filled in place.
     */
    var verifyOtpResponseList:MutableList<VerifyOTPResponse> = mutableListOf()
    /**
     * Profile awaiting the PIN result; onActivityResult checks isInitialized and does nothing if
     * no profile was ever chosen.
     */
    lateinit var verifyOTPResponseLateInit: VerifyOTPResponse
    /**
     * Set only once a non-empty list arrives, so header taps before that are ignored by openAdmin.
     */
    lateinit var verifyOTPResponseLateInitAdmin: VerifyOTPResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_pin)
        // Must run after setContentView because loadData reads and wires the synthetic views of
        // activity_pin.
        loadData()
        findViewById<TextView>(R.id.title).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        textView3.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        textView12.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    private fun loadData(){
        progressBar.visibility = View.VISIBLE
        // Requires a current user (the !! throws otherwise); a missing profile makes each name
        // part render as the text null.
        textView3.text = GarbeTiaManager.sharedInstance.currentUser!!.profile?.firstName+" "+GarbeTiaManager.sharedInstance.currentUser!!.profile?.lastName
        this.textView3.setOnClickListener {
            openAdmin()
        }
        this.textView11.setOnClickListener {
            openAdmin()
        }
        this.textView12.setOnClickListener {
            openAdmin()
        }
        // The progress bar is hidden on both outcomes; on error the list stays empty and no
        // message is shown.
        UserServices().getAllMu { verifyOTPResponses, error ->
            progressBar.visibility = View.GONE
            if(error == null){
                verifyOtpResponseList.clear()
                verifyOtpResponseList = verifyOTPResponses!!.users.toMutableList()
                // The first entry is the admin account, reachable only through the header views
                if(verifyOtpResponseList.size>0){
                    // For responses [A, B, C], A becomes the admin profile and the list shows B
                    // and C; an empty response leaves the admin unset.
                    verifyOTPResponseLateInitAdmin = verifyOtpResponseList.get(0)
                    verifyOtpResponseList.removeAt(0)
                }
                recyclerView.layoutManager = LinearLayoutManager(applicationContext)
                // A row tap records the profile and opens the PIN screen with its phone and pin
                // under request code 1.
                recyclerView.adapter = PinAdapter(verifyOtpResponseList,this){verifyOTPResponse ->
                    verifyOTPResponseLateInit = verifyOTPResponse
                    startActivityForResult(Intent(this,PinOTPActivity::class.java).putExtra("phone",verifyOTPResponse.phone).putExtra("pin",verifyOTPResponse.mu_pin),1)
                }

            }
        }
    }

    private fun openAdmin(){
        if(this::verifyOTPResponseLateInitAdmin.isInitialized){
            verifyOTPResponseLateInit = verifyOTPResponseLateInitAdmin
            // Unlike a row tap, the admin launch passes only the pin, with no phone extra.
            startActivityForResult(Intent(this,PinOTPActivity::class.java).putExtra("pin",verifyOTPResponseLateInit.mu_pin),1)
        }
    }

    /**
     * Request code 1 from the PIN screen and any other code, such as 2 from the language screen,
     * take the same path on RESULT_OK: hide the picker, show progress and rerun clickOnUser for
     * the last chosen profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==1){
            if(resultCode == Activity.RESULT_OK){
                if(this::verifyOTPResponseLateInit.isInitialized){
                    // Hiding these leaves only the progress bar visible while the score and
                    // registration calls run.
                    findViewById<TextView>(R.id.title).visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    textView12.visibility = View.GONE
                    textView11.visibility = View.GONE
                    textView3.visibility = View.GONE
                    clickOnUser(verifyOTPResponseLateInit)
                }
            }
        }else{
            if(resultCode == Activity.RESULT_OK){
                if(this::verifyOTPResponseLateInit.isInitialized){
                    findViewById<TextView>(R.id.title).visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    textView12.visibility = View.GONE
                    textView11.visibility = View.GONE
                    textView3.visibility = View.GONE
                    clickOnUser(verifyOTPResponseLateInit)
                }
            }
        }
    }

    /**
     * Takes the storage-switch branch only when the chosen phone differs from the current user's;
     * either branch then calls updateUserScore with the same handling.
     */
    private fun clickOnUser(verifyOTPResponse: VerifyOTPResponse){
        if (verifyOTPResponse?.phone != GarbeTiaManager.sharedInstance.currentUser!!.phone) {
            // Read before currentUser is replaced so the previous phone can be saved as
            // v2parentusernumber further down.
            val oldphone = GarbeTiaManager.sharedInstance.currentUser!!.phone
            // Captured before the switch so it can be reapplied if the new profile has no language
            // of its own.
            val sel_lang =TYLanguageSettings.currentLanguage
            val user = UserServices().verifyOtpResponseToUser(verifyOTPResponse)
            GarbeTiaManager.sharedInstance.currentUser = user
            // Every per-user store is keyed by phone; for phone X the database becomes
            // "Garbetia.db.X" and the cache folder "TYCache-X".
            GarbeTiaDatabase.dbName = "Garbetia.db." + user.phone
            PreferenceHelper.setSpName("Garbetia.sp." + user.phone)
            V2StorageManager.folderName = "TYV2Cache-" + user.phone
            StorageManager.storageName = "TYCache-" + user.phone
            StorageManager.audios = "Audios-" + user.phone
            StorageManager.records = "Records-" + user.phone
            SessionServices.mInstance.lastSessionStart()
            DataSyncServices.mInstance.startSession()
            // Runs only after dbName already names the chosen profile's database.
            GarbeTiaDatabase.clearInstance()
            // When the switched profile has no stored language, the language in effect before the
            // switch is restored and pushed to the V2 manager and the resources.
            if (TYLanguageSettings.exactCurrentLanguage==null) {
                TYLanguageSettings.currentLanguage=sel_lang
                V2LanguageManager.setLanguageFromAndroidLocale(TYLanguageSettings.exactCurrentLanguage!!)
                TYLanguageSettings.sharedInstance.updateResources(this)
            }
            UserSharedPreferences.saveUser(user, completionHandler = {
            })
            // startApp reports this as parentUser when it differs from the current phone.
            SharedPreferenceUtils.update("v2parentusernumber", oldphone)
            // The score refresh doubles as a block check: the exact error "HTTP 423 LOCKED" shows
            // a dialog, and any other outcome, including other errors, continues to startApp.
            UserServices().updateUserScore(withModuleScores = true, completionHandler = { userScoreInfo, error, errorBody ->
                if(error == "HTTP 423 LOCKED"){
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle(R.string.user_blocked_title)
                    // A block_level of "enddate" selects the end-date message; any other value, or
                    // no body, selects the general one.
                    if (errorBody?.block_level == "enddate")
                        alertDialog.setMessage(R.string.user_blocked_end)
                    else
                        alertDialog.setMessage(R.string.user_blocked)
                    // Not cancelable, so the dialog can only be left through OK, which closes this
                    // screen.
                    alertDialog.setCancelable(false)
                    alertDialog.setOnCancelListener {
                        this.finish()
                    }
                    alertDialog.setPositiveButton(R.string.lang_ok) { dialog, which ->
                        this.finish()
                    }
                    val dialog = alertDialog.create()
                    dialog.show()
                }
                else
                    this.startApp()
            })
        }else{
            // Same phone: no storage switch, only the block check before startApp.
            UserServices().updateUserScore(withModuleScores = true, completionHandler = { userScoreInfo, error, errorBody ->
                if(error == "HTTP 423 LOCKED"){
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle(R.string.user_blocked_title)
                    if (errorBody?.block_level == "enddate")
                        alertDialog.setMessage(R.string.user_blocked_end)
                    else
                        alertDialog.setMessage(R.string.user_blocked)
                    alertDialog.setCancelable(false)
                    alertDialog.setOnCancelListener {
                        this.finish()
                    }
                    alertDialog.setPositiveButton(R.string.lang_ok) { dialog, which ->
                        this.finish()
                    }
                    val dialog = alertDialog.create()
                    dialog.show()
                }
                else
                    this.startApp()
            })
        }
    }

    internal fun startApp(){
        // While v2SHOW_LANG_SCREEN is false the language screen opens with request code 2; its
        // RESULT_OK comes back through onActivityResult and clickOnUser, so this method runs
        // again.
        if (!SharedPreferenceUtils.getBoolean("v2SHOW_LANG_SCREEN")) {
            startActivityForResult(Intent(this, LanguageChangeActivity::class.java)
                .putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_PIN_SCREEN),2)
        }else{
            val freshChat = Freshchat.getInstance(applicationContext)
            val freshChatUser = freshChat.user
            freshChatUser.firstName = GarbeTiaManager.sharedInstance.currentUser!!.profile?.firstName
            freshChatUser.lastName = GarbeTiaManager.sharedInstance.currentUser!!.profile?.lastName
            freshChatUser.email = GarbeTiaManager.sharedInstance.currentUser!!.emailId
            // removeRange(0,3) drops the first three characters of the stored phone and passes the
            // rest with the +91 prefix; a null phone throws at the !!, and one shorter than three
            // characters throws in removeRange.
            freshChatUser.setPhone("+91", GarbeTiaManager.sharedInstance.currentUser!!.phone?.removeRange(0,3)!!)
            Freshchat.getInstance(applicationContext).user = freshChatUser
            // The phone is the external id given to Freshchat, and no restore id is passed.
            Freshchat.getInstance(applicationContext).identifyUser(GarbeTiaManager.sharedInstance.currentUser!!.phone, null)
            getRefreshPushTokenAndSendToFreshChat()

            val props : MutableMap<String, String> = HashMap()
            // Missing values are sent as "-" so every key is always present in the property map.
            props["organization"] = GarbeTiaManager.sharedInstance.currentUser?.organization?.name?:"-"
            props["className"] = GarbeTiaManager.sharedInstance.currentUser?.className?:"-"
            props["regionName"] = GarbeTiaManager.sharedInstance.currentUser?.regionName?:"-"
            // parentUser is added only when a previous phone is stored and differs from the
            // current one, i.e. after a profile switch.
            if (SharedPreferenceUtils.getString("v2parentusernumber")!=null&&SharedPreferenceUtils.getString("v2parentusernumber")!=GarbeTiaManager.sharedInstance.currentUser!!.phone){
                if (SharedPreferenceUtils.getString("v2parentusernumber")!=null){
                    props["parentUser"] = SharedPreferenceUtils.getString("v2parentusernumber")!!
                }
            }
            Freshchat.getInstance(applicationContext).setUserProperties(props)

            // The phone serves as the user id in both Crashlytics and Analytics.
            FirebaseCrashlytics.getInstance().setUserId(GarbeTiaManager.sharedInstance.currentUser!!.phone)
            FirebaseAnalytics.getInstance(this).setUserProperty("phone",GarbeTiaManager.sharedInstance.currentUser!!.phone)



            // Order matters: resources are refreshed, the Android locale is mapped to a V2
            // language, a Locale is built from its id and then applied to this context's
            // configuration.
            TYLanguageSettings.sharedInstance.updateResources(this)
            V2LanguageManager.setLanguageFromAndroidLocale(TYLanguageSettings.sharedInstance.androidLocaleLanguage)
            LocaleUtils.setLocale(Locale(V2LanguageManager.getLanguageId()))
            LocaleUtils.updateConfig(this, baseContext.resources.configuration)


            registerOrGetLearnerUidAndProceed(GarbeTiaManager.sharedInstance.currentUser!!)
        }
    }

    private fun getRefreshPushTokenAndSendToFreshChat(){
        // Runs asynchronously; an unsuccessful task is ignored silently, and a successful one with
        // a null token throws at the !!.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {return@OnCompleteListener}
            val token = task.result?.token
            val freshChat = Freshchat.getInstance(this)
            freshChat.setPushRegistrationToken(token!!)
        })
    }


    private fun registerOrGetLearnerUidAndProceed(user: User) {
        // Full name joins the profile's first and last names; gender and the birth date are fixed
        // values, not taken from the user.
        var body = CreateLearnerFromPythonRequest(phone = user.phone , name = "${user.profile?.firstName} ${user.profile?.lastName}", gender = 0, dob = "2000-01-01T00:00:00.000Z")
        Fuel.post("${GarbeTiaApp.getHost()}:8102/v1/auth/learner_register_from_python_server")
            .jsonBody(body.convertToJson())
            .responseObject(AuthLearnerDataResponse.Deserializer()) { _, _, result ->
                val (resultObject, error) = result
                // Success needs both no transport error and statusCode 200; anything else ends in
                // an alert that closes the screen.
                if (error == null && resultObject!!.statusCode == 200) {
                    // update prefs
                    SharedPreferenceUtils.update("v2AuthLearner",JsonUtils.convertObjectToJsonString(resultObject.learner))
                    runOnUiThread{
                        // should_show_dt with v2SHOW_EDIT_PROFILE unset opens profile edit; with
                        // it set the pretest flag is raised and startPretest runs; without
                        // should_show_dt the dashboard opens.
                        if(user.should_show_dt) {
                            if (!SharedPreferenceUtils.getBoolean("v2SHOW_EDIT_PROFILE")){
                                val intent = Intent(this, EditProfileMuActivity::class.java)
                                // RESULT_FIRST_USER is set before finish so whichever screen
                                // started this one receives that result.
                                setResult(Activity.RESULT_FIRST_USER)
                                startActivity(intent)
                                finish()
                            } else {
                                SharedPreferenceUtils.update("v2ShouldTakePretest", true)
                                startPretest()
                            }
                        } else {
                            val intent = Intent(this, DashboardActivity::class.java)
                            startActivity(intent)
                            setResult(Activity.RESULT_FIRST_USER)
                            finish()
                        }
                    }
                } else {
                    runOnUiThread{
                        this.showAlertDialog("Error", "Error connecting to the network", true)
                    }
                }
            }
    }

    internal fun startPretest() {
        // Decision order: no pretest required gives the dashboard; results uploaded gives the
        // dashboard; completed but not uploaded gives the upload screen; otherwise the server is
        // asked.
        if (SharedPreferenceUtils.getBoolean("v2ShouldTakePretest")) {
            if (SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")) {
                this.showDashboard()
            } else {
                if (SharedPreferenceUtils.getBoolean("v2PretestCompleted")) {
                    this.openDTUploadActivity()
                } else {
                    this.checkIfTheLearnerHasTakenPretestAndProceed()
                }
            }
        } else
            showDashboard()
    }

    private fun checkIfTheLearnerHasTakenPretestAndProceed() {
        // Depends on registration having stored v2AuthLearner; if it is absent the !! throws.
        val authLearnerJson = SharedPreferenceUtils.getString("v2AuthLearner")!!
        val learner = JsonUtils.convertJsonStringToObject(authLearnerJson, Learner::class.java) as Learner
        // The server's completed flag decides: true goes to the dashboard, false to level
        // selection.
        Fuel.get("${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/${learner.uid}")
            .responseObject(HasUserCompletedResponse.Deserializer()) { _, _, result ->
                val (resultObject, error) = result
                // A failed call or a non-200 status shows the alert and closes this screen.
                if (error == null && resultObject!!.statusCode == 200) {
                    if(resultObject.completed)
                        showDashboard() /* Pretest already completed */
                    else {
                        showPretestUILevelSelection() /* Show the level selection view and start Pretest UI */
                    }
                } else {
                    this.showAlertDialog("Error", "Error connecting to the network", true)
                }
            }
    }

    private fun showPretestUILevelSelection() {
        runOnUiThread {
            val intent = Intent(this, DTLevelSelectionActivity::class.java)
            // NEW_TASK and CLEAR_TOP together with finish keep this picker from being returned to
            // by back navigation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun showDashboard() {
        runOnUiThread {
            val intent = Intent(this, DashboardActivity::class.java)
            // Same flags and finish as the other exits, so the dashboard replaces this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun openDTUploadActivity() {
        runOnUiThread {
            val intent = Intent(this, DTUploadActivity::class.java)
            // Reached when the pretest is marked completed but its results are not yet uploaded.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

    }

    /**
     * OK always dismisses the dialog and also finishes the activity when shouldCloseActivity is
     * true; the network-failure callers here pass true.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok") { dialog, id ->
                dialog.dismiss()
                if (shouldCloseActivity)
                    finish()
            }.show()
    }

}
