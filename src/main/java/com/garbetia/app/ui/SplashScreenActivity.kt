/*
 * Routes a launch to the next screen by way of a chain of asynchronous steps. onCreate sets up
 * messaging, analytics, storage names and locale, then fetches remote config; when that completes,
 * userFetch either sends a user with no stored account to language selection or starts the version
 * check. A passed or skipped version check leads to session upload, a score update that can show a
 * blocked-user dialog, and then a branch on the admin and profile flags. startApp identifies the
 * user to Freshchat and Crashlytics and registers the learner. startPretest then picks the
 * dashboard, pretest upload or level selection from stored flags and a backend lookup.
 */
package com.garbetia.app.ui

import com.garbetia.app.GarbeTiaApp
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.clevertap.android.sdk.CleverTapAPI
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.j.af
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.clevertap.CleverTapController
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.libraries.siren.ISirenListener
import com.garbetia.app.libraries.siren.Siren
import com.garbetia.app.libraries.siren.SirenAlertType
import com.garbetia.app.libraries.siren.SirenVersionCheckType
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.auth.PinActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.EditProfileActivity
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.activities.DTUploadActivity
import com.garbetia.app.v2.model.fuel.AuthLearnerDataResponse
import com.garbetia.app.v2.model.fuel.CreateLearnerFromPythonRequest
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.model.fuel.UserBlocked
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.LocaleUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import com.garbetia.app.v2.utils.V2StorageManager
import java.util.HashMap
import java.util.Locale
import java.util.Objects

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Receives Siren's results when checkVersion reports a new version. Skip and cancel continue
     * into the signed-in flow, while opening the store closes this screen so the user does not
     * continue on the old build. Detection, dialog display and errors do not move the flow on, so
     * an error leaves the splash screen showing.
     */
    var sirenListener: ISirenListener = object : ISirenListener {
        override fun onDetectNewVersionWithoutAlert(s: String) {}
        override fun onShowUpdateDialog() {}
        override fun onLaunchGooglePlay() {
            finish()
        }

        override fun onSkipVersion() {
            userSignedInOpenApp()
        }

        override fun onCancel() {
            userSignedInOpenApp()
        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Setup runs in a fixed order: storage and preference names, then language, then remote
     * config. Routing starts only in the fetchAndActivate completion listener, so nothing later in
     * the flow runs before config values have been fetched or fallen back to defaults.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)

        setContentView(R.layout.activity_splash_screen)

        cleverTapSetup()
        setupFreshChat()

        // Setup clear instance for the database and siteConfig
        GarbeTiaDatabase.dbName = "Garbetia.db"
        // The database name is assigned before clearInstance is called, so any instance made
        // afterwards is built after the new name is already in place.
        GarbeTiaDatabase.clearInstance()
        V2StorageManager.folderName = "TYV2Cache"
        PreferenceHelper.setSpName("Garbetia.sp")
        // The storage instance is cleared before its names are set, and getSharedInstance on the
        // next lines runs only after every name is assigned.
        StorageManager.clearInstance()
        StorageManager.storageName = "TYCache"
        StorageManager.audios = "Audios"
        StorageManager.records = "Records"
        StorageManager.getSharedInstance().deleteSpeechTest()

        // setup language Change
        TYLanguageSettings.getSharedInstance().updateResources(this)
        // Each locale step reads the previous step's result: resources are updated first,
        // V2LanguageManager takes its language from TYLanguageSettings, and LocaleUtils builds a
        // Locale from the resulting language id.
        V2LanguageManager.setLanguageFromAndroidLocale(TYLanguageSettings.getSharedInstance().androidLocaleLanguage)
        LocaleUtils.setLocale(Locale(V2LanguageManager.getLanguageId()))
        LocaleUtils.updateConfig(
            this,
            baseContext.resources.configuration
        )

        // Remote config setup
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Values already fetched are reused for up to 3600 seconds (one hour) before a new
            // network fetch is made.
            minimumFetchIntervalInSeconds = 3600
        }

        remoteConfig.setConfigSettingsAsync(configSettings)
        // Defaults supply values when no fetched value is available, so
        // getString("androidLatestVersion") still has a value on a first launch with no network.
        remoteConfig.setDefaultsAsync(remoteConfigDefaults())

        // Fetch Remote config
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            // fetch User
            userFetch()
        }
    }

    /**
     * When Siren reports no new version, the flow continues here directly. When it reports one,
     * the flow continues only through sirenListener callbacks.
     */
    private fun checkVersionAndProceed() {
        // Check version
        val versionToCheckAgainst = Firebase.remoteConfig.getString("androidLatestVersion")

        val siren = Siren.getInstance(applicationContext)
        siren.setSirenListener(sirenListener)
        // Only a major version difference forces an update and a version-code difference can be
        // skipped; minor, patch and revision differences show no alert.
        siren.majorUpdateAlertType = SirenAlertType.FORCE
        siren.minorUpdateAlertType = SirenAlertType.NONE
        siren.patchUpdateAlertType = SirenAlertType.NONE
        siren.revisionUpdateAlertType = SirenAlertType.NONE
        siren.versionCodeUpdateAlertType = SirenAlertType.SKIP
        val isNewVersionAvailable = siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, versionToCheckAgainst)
        if (!isNewVersionAvailable) {
            userSignedInOpenApp()
        }
    }

    /**
     * Holds in-app fallbacks for the remote config keys. Only androidLatestVersion is read in this
     * activity.
     */
    private fun remoteConfigDefaults(): HashMap<String, Any> {
        val remoteConfigDefaults = HashMap<String, Any>()
        remoteConfigDefaults["beginnerToTakeDT"] = true
        remoteConfigDefaults["androidLatestVersion"] = "8.0.0"
        remoteConfigDefaults["dtDemoCourses"] = "5ec22cd54033e809d68edb7e,5f0880054033e833b81f33b9"
        remoteConfigDefaults["dtDontShowLevelSelectionCourses"] = "5f631816524a4c96feecb151"
        return remoteConfigDefaults
    }

    /**
     * The callback checks the shared GarbeTiaManager user rather than its own user argument. A
     * non-null current user leads to the version check; a null one opens language selection in
     * splash mode and closes this screen.
     */
    private fun userFetch() {
        UserServices().fetchLoggedInUser { user ->
            if (GarbeTiaManager.getSharedInstance().currentUser != null) {
                // User exists
                // Version Check
                checkVersionAndProceed()
            } else {
                // Go to language change screen because we dont have the user
                val languageChangeIntent = Intent(this, LanguageChangeActivity::class.java)
                languageChangeIntent.putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_SPLASH_SCREEN)
                startActivity(languageChangeIntent)
                finish()
            }
        }
    }

    /**
     * Sends the previous session's stored start and tick before lastSessionStart() begins a new
     * session, and only when a last session time greater than zero exists. getUser refreshes and
     * saves the current user, but its callback is not awaited before updateUserScore is called.
     */
    private fun userSignedInOpenApp() {
        if (SessionServices.mInstance.getLastSessionTime() > 0) {
            val lastSessionStart = SharedPreferenceUtils.getLong("v2lastSessionStart")
            val lastSessionTick = SharedPreferenceUtils.getLong("v2lastSessionTick")
            SessionServices.mInstance.uploadLastSessionData(lastSessionStart, lastSessionTick)
        }
        SessionServices.mInstance.lastSessionStart()
        UserServices().getUser { user, error ->
            if (user != null) {
                GarbeTiaManager.getSharedInstance().currentUser = user
                UserSharedPreferences.saveUser(GarbeTiaManager.getSharedInstance().currentUser!!,{})
            }
        }
        UserServices().updateUserScore(true) { _: Boolean, errorStr: String?, userBlocked: UserBlocked? ->
            // Check status
            if (errorStr == "HTTP 423 LOCKED") {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.user_blocked_title)
                if (userBlocked?.block_level == "enddate") {
                    builder.setMessage(R.string.user_blocked_end)
                } else {
                    builder.setMessage(R.string.user_blocked)
                }
                // The dialog cannot be dismissed by back or an outside tap; pressing OK closes the
                // activity. The return keeps a blocked user from reaching the routing below.
                builder.setCancelable(false)
                builder.setOnCancelListener { dialog -> finish() }
                builder.setPositiveButton(R.string.lang_ok) { _, _ ->
                    finish()
                }
                val dialog = builder.create()
                dialog.show()
                return@updateUserScore
            }
            checkIfUserIsAMultiUserAdmin()
        }
    }

    @VisibleForTesting
    internal fun checkIfUserIsAMultiUserAdmin() {
        // Requires a non-null current user, which userFetch checks before this path starts. Admins
        // with should_show_profile go to the profile page. Other admins go to the PIN screen only
        // when getAllMu succeeds with at least one user; an error or an empty list starts the app.
        // Non-admins go to the profile page or start the app.
        if (GarbeTiaManager.getSharedInstance().currentUser!!.is_mu_admin) {
            if (GarbeTiaManager.getSharedInstance().currentUser!!.should_show_profile) {
                showProfilePage()
            } else {
                UserServices().getAllMu { mu, errStr ->
                    if (errStr != null) {
                        // Could not fetch
                        startApp()
                    } else {
                        if (mu!!.users.isEmpty()) { startApp(); return@getAllMu }
                        openPinActivity()
                    }
                }
            }
        } else {
            if (GarbeTiaManager.getSharedInstance().currentUser!!.should_show_profile) {
                showProfilePage()
            } else {
                startApp()
            }
        }
    }

    private fun openPinActivity() {
        val pinIntent = Intent(this, PinActivity::class.java)
        startActivity(pinIntent)
        finish()
    }

    private fun startApp() {
        // The phone and current user are forced non-null here. removeRange(0,3) drops the first
        // three characters of the stored phone, and the rest is passed alongside "+91" as the
        // separate code argument.
        val freshchatUser = Freshchat.getInstance(applicationContext).user
        freshchatUser.firstName = GarbeTiaManager.getSharedInstance().currentUser!!.profile?.firstName
        freshchatUser.lastName = GarbeTiaManager.getSharedInstance().currentUser!!.profile?.lastName
        freshchatUser.email = GarbeTiaManager.getSharedInstance().currentUser!!.emailId
        freshchatUser
            .setPhone("+91", GarbeTiaManager.getSharedInstance().currentUser!!.phone!!.removeRange(0,3))
        Freshchat.getInstance(applicationContext).user = freshchatUser
        Freshchat.getInstance(applicationContext).identifyUser(GarbeTiaManager.getSharedInstance().currentUser!!.phone, null)
        getRefreshPushTokenAndSendToFreshChat()

        // Null organization, class or region values are sent as "-", so every property key is
        // always present.
        val freshChatProperties: MutableMap<String, String> = HashMap()
        val organizationName: String =
            GarbeTiaManager.getSharedInstance().currentUser?.organization?.name ?: "-"
        freshChatProperties["organization"] = organizationName
        val className: String =
            GarbeTiaManager.getSharedInstance().currentUser?.className ?: "-"
        freshChatProperties["className"] = className
        val regionName: String =
            GarbeTiaManager.getSharedInstance().currentUser?.regionName ?: "-"
        freshChatProperties["regionName"] = regionName
        Freshchat.getInstance(applicationContext).setUserProperties(freshChatProperties)

        FirebaseCrashlytics.getInstance().setUserId(GarbeTiaManager.getSharedInstance().currentUser!!.phone)
        FirebaseAnalytics.getInstance(this)
            .setUserProperty("phone", GarbeTiaManager.getSharedInstance().currentUser!!.phone)

        // Locale setup is repeated here after the user has been loaded, in the same order as in
        // onCreate.
        TYLanguageSettings.getSharedInstance().updateResources(this)
        V2LanguageManager.setLanguageFromAndroidLocale(TYLanguageSettings.getSharedInstance().androidLocaleLanguage)
        LocaleUtils.setLocale(Locale(V2LanguageManager.getLanguageId()))
        LocaleUtils.updateConfig(
            this,
            baseContext.resources.configuration
        )
        // Hands off to learner registration, which decides the final screen through startPretest.
        val currentUser = GarbeTiaManager.getSharedInstance().currentUser!!
        registerOrGetLearnerUidAndProceed(currentUser)
    }

    /**
     * Sends the instance-ID token to Freshchat for push delivery. A failed fetch is silently
     * skipped.
     */
    private fun getRefreshPushTokenAndSendToFreshChat() {
        val firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.instanceId
            .addOnCompleteListener { task: Task<InstanceIdResult?> ->
                if (!task.isSuccessful) {
                    // fetching failed
                    return@addOnCompleteListener
                }
                val token = task.result?.token
                Freshchat.getInstance(this).setPushRegistrationToken(
                    token!!
                )
            }
    }

    private fun setupFreshChat() {
        val config = FreshchatConfig(
            resources.getString(R.string.freshchat_app_id),
            resources.getString(R.string.freshchat_app_key)
        )
        // Camera capture, gallery selection and the response-expectation display are switched off
        // before init, so init receives the final config.
        config.isCameraCaptureEnabled = false
        config.isGallerySelectionEnabled = false
        config.isResponseExpectationEnabled = false
        Freshchat.setImageLoader(
            Objects.requireNonNull(
                af.aw(applicationContext)
            )
        )
        Freshchat.getInstance(applicationContext).init(config)

    }

    @SuppressLint("ComingSoon")
    private fun cleverTapSetup() {
        // getDefaultInstance can return null. Notification channel groups and channels are created
        // only when it is non-null, but the app-version event is sent in either case.
        val cleverTapAPI = CleverTapAPI.getDefaultInstance(applicationContext)
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF)
        if (cleverTapAPI != null) {
            CleverTapController.sharedInstance.setupDefaultInstance(cleverTapAPI)
            CleverTapAPI.createNotificationChannelGroup(applicationContext, "Learning course", "SpeakApp");

            CleverTapAPI.createNotificationChannelGroup(applicationContext, "Reminder", "Reminder");
            CleverTapAPI.createNotificationChannelGroup(applicationContext, "Informational", "Informational");
            // Channels are created only from API level 24 (N) upward; each uses its own name as
            // its group id, matching the groups created just above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CleverTapAPI.createNotificationChannel(applicationContext, "Informational", "Informational", "Notifications giving you relevant information", NotificationManager.IMPORTANCE_MAX, "Informational", true)
                CleverTapAPI.createNotificationChannel(applicationContext, "Reminder", "Reminder", "Notifications reminding you to continue your training and master concepts", NotificationManager.IMPORTANCE_MAX, "Reminder", true)
                CleverTapAPI.createNotificationChannel(applicationContext, "Learning course", "Learning course", "Notifications related to your lessons/learning journey", NotificationManager.IMPORTANCE_MAX,"Learning course", true)
            }
        }

        CleverTapEvents.getSharedInstance().appVersionEvent()
    }

    /**
     * Registers the learner with the phone and first and last name joined by a space. Only a
     * response with no error and statusCode 200 stores the learner JSON under "v2AuthLearner",
     * which checkIfTheLearnerHasTakenPretestAndProceed reads later. Every other outcome shows a
     * network error dialog that closes the activity.
     */
    private fun registerOrGetLearnerUidAndProceed(user: User) {
        val learner = CreateLearnerFromPythonRequest(
            user.phone, "${user.profile?.firstName} ${user.profile?.lastName}", 0, "2000-01-01T00:00:00.000Z"
        )
        val url = "${GarbeTiaApp.getHost()}:8102/v1/auth/learner_register_from_python_server"
        Fuel.post(url)
            .jsonBody(learner.convertToJson())
            .responseObject(AuthLearnerDataResponse.Deserializer()) { _, _, (authLearnerDataResponse, err) ->
                if (err == null) {
                    if (authLearnerDataResponse!!.statusCode == 200) {
                        SharedPreferenceUtils.update(
                            "v2AuthLearner",
                            JsonUtils.convertObjectToJsonString(authLearnerDataResponse.learner)
                        )
                        startPretest()
                        return@responseObject
                    }
                }

                runOnUiThread { showAlertDialog("Error", "Error connecting to the network", true) }
            }
    }

    /**
     * Picks the next screen from three stored flags. If no pretest is required, or its results are
     * already uploaded, it shows the dashboard. For example, shouldTakePretest true, uploaded
     * false and completed true opens the upload screen. If the pretest was not completed locally,
     * it asks the backend.
     */
    @VisibleForTesting
    internal fun startPretest() {
        val shouldTakePretest = SharedPreferenceUtils.getBoolean("v2ShouldTakePretest")
        if (!shouldTakePretest) {
            showDashboard()
        } else {
            // check if the user has done the pretest
            val pretestResultsUploaded = SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")
            if (pretestResultsUploaded) {
                // start the regular dashboard
                showDashboard()
            } else {
                // check if the pretest was taken. If it was taken then upload the results.
                val pretestCompleted = SharedPreferenceUtils.getBoolean("v2PretestCompleted")
                if (pretestCompleted) {
                    openDTUploadActivity()
                } else {
                    // check the user's status from the backend
                    checkIfTheLearnerHasTakenPretestAndProceed()
                }
            }
        }
    }

    /**
     * Requires "v2AuthLearner" to be stored. On this path, registration saved it just before
     * startPretest ran. A completed pretest leads to the dashboard, an incomplete one to level
     * selection, and any error or non-200 status to the closing error dialog.
     */
    private fun checkIfTheLearnerHasTakenPretestAndProceed() {
        val learner = JsonUtils.convertJsonStringToObject(
            SharedPreferenceUtils.getString("v2AuthLearner")!!,
            Learner::class.java
        ) as Learner
        val url = "${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/${learner.uid}"

        Fuel.get(url)
            .responseObject(HasUserCompletedResponse.Deserializer()) { _, _, (userCompletedResponse, err) ->
                if (err == null) {
                    if (userCompletedResponse!!.statusCode == 200) {
                        if (userCompletedResponse.completed) {
                            showDashboard()
                        } else {
                            showPretestUILevelSelection()
                        }
                        return@responseObject
                    }
                }

                showAlertDialog("Error", "Error connecting to the network", true)
            }
    }

    private fun showPretestUILevelSelection() {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts to it. The
        // same clear-top and new-task flags plus finish() are used by every navigation helper
        // below.
        runOnUiThread {
            val intent = Intent(this, DTLevelSelectionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun showProfilePage() {
        runOnUiThread {
            val intent = Intent(this, EditProfileActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun showDashboard() {
        runOnUiThread {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun openDTUploadActivity() {
        runOnUiThread {
            val intent = Intent(this, DTUploadActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }


    /**
     * When shouldCloseActivity is true, pressing Ok also finishes the activity. Both network error
     * paths pass true, so the user leaves the splash screen after acknowledging the error.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {
        try {
            AlertDialog.Builder(this@SplashScreenActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok") { di, which ->
                    di.dismiss()
                    if (shouldCloseActivity) {
                        finish()
                    }
                }
                .show()
        } catch (e: java.lang.Exception) {
        }
    }

}
