/*
 * Drives the phone OTP login screen: it requests SMS permission so a received code can fill the
 * PIN view, verifies the four-digit code through UserServices, and checks whether the account is
 * locked before letting the user in. After verification, startApp branches on the user. A user
 * with no profile goes to profile editing and an admin goes to PinActivity. Everyone else is
 * registered with Freshchat, CleverTap, Crashlytics and Analytics, and then a learner record is
 * created over HTTP with Fuel. The learner JSON saved to shared preferences is read back by the
 * pretest path, which uses stored flags and a server check to pick the upload screen, the
 * dashboard or level selection, and every navigation path finishes this activity.
 */
package com.garbetia.app.ui.auth

import com.garbetia.app.GarbeTiaApp
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.chaos.view.PinView
import com.freshchat.consumer.sdk.Freshchat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.EditProfileActivity
import com.garbetia.app.utility.SmsListener
import com.garbetia.app.utility.SmsReceiver
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.activities.DTUploadActivity
import com.garbetia.app.v2.model.fuel.AuthLearnerDataResponse
import com.garbetia.app.v2.model.fuel.CreateLearnerFromPythonRequest
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.model.fuel.Learner
import com.garbetia.app.v2.utils.JsonUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils

class OTPActivity : AppCompatActivity() {

    /**
     * Request code for the RECEIVE_SMS request in onCreate; onRequestPermissionsResult acts only
     * when this same value comes back.
     */
    var SMS_PERMISSION_CODE: Int = 20
    /**
     * Instance used by verifyCode and resendOTP; the lock checks create their own UserServices
     * instead.
     */
    var userServices = UserServices()

    /**
     * The permission request is asynchronous, so SMS auto-fill only starts once
     * onRequestPermissionsResult sees a grant, while manual entry works whether or not permission
     * is given.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(this.window)
        setContentView(R.layout.activity_otp)
        setOnClicklisteners()
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECEIVE_SMS), SMS_PERMISSION_CODE)
        checkIfAccountBlocked()
    }

    /**
     * Shows a non-cancelable dialog that closes this screen only when updateUserScore reports
     * errorText exactly equal to "HTTP 423 LOCKED"; any other outcome, including other errors,
     * leaves the screen open with no message.
     */
    private fun checkIfAccountBlocked() {
        UserServices().updateUserScore(true) { status, errorText, blockDatils ->
            if (errorText == "HTTP 423 LOCKED") {
                val builder = AlertDialog.Builder(this@OTPActivity)
                builder.setMessage(R.string.user_blocked)
                builder.setCancelable(false)
                builder.setOnCancelListener { finish() }
                builder.setPositiveButton(
                    R.string.lang_ok
                ) { di: DialogInterface, i: Int ->
                    finish()
                }

                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == SMS_PERMISSION_CODE) {
            // Only one permission is requested, so only grantResults[0] is checked; an empty
            // array, which Android returns when the request is interrupted, is treated like a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readOTP()
            }
        }
    }

    private fun setOnClicklisteners() {
        val edit_otp_txt: PinView = findViewById(R.id.otpView)
        edit_otp_txt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Triggers at exactly four characters, the same length the Next button accepts,
                // and hides the keyboard using the view that currently has focus.
                if (s.length == 4) {
                    // hide keypad
                    Utils.hideKeyboard(this@OTPActivity.currentFocus!!, this@OTPActivity)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })


        findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                // Empty input shows lang_otp_message, any length other than four shows
                // lang_otp_validation, and only a four-character code with a network connection
                // reaches verifyCode.
                if (findViewById<PinView>(R.id.otpView).text.toString().length > 0) {
                    if (findViewById<PinView>(R.id.otpView).text.toString().length != 4) {
                        Utils.showAlertDialog(
                            this@OTPActivity,
                            getString(R.string.lang_otp_validation)
                        )
                        return
                    }
                    if (Utils.isNetworkAvailable(this@OTPActivity)) {
                        //show the progressbar
                        val progressBar = Utils.showProgressBar(this@OTPActivity)
                        // The launching activity must supply the number as the "phoneNumber"
                        // extra; the resend handler reads the same extra.
                        val phno: String =
                            this@OTPActivity.getIntent().getStringExtra("phoneNumber")!!
                        // The code is sent as an Int, so leading zeros are not kept: "0427" is
                        // sent as 427.
                        userServices.verifyCode(
                            phno,
                            Integer.parseInt(findViewById<PinView>(R.id.otpView).text.toString())
                        ) { user: User?, errorText: String? ->
                            if (user != null) {
                                // The user is saved before the lock check, so the saved user
                                // exists even when the lock dialog then closes the screen.
                                UserSharedPreferences.saveUser(user!!) {
                                }

                                //check if the current user is a valid user
                                UserServices().updateUserScore(true) { status, errorText, blockDatils ->
                                    progressBar.dismiss()

                                    // A locked account after a valid code gets a titled dialog;
                                    // block_level "enddate" selects the end-date message, and any
                                    // other value or a null block detail selects the general
                                    // blocked message.
                                    if (errorText == "HTTP 423 LOCKED") {
                                        val builder = AlertDialog.Builder(this@OTPActivity)
                                        builder.setTitle(R.string.user_blocked_title)

                                        if (blockDatils?.block_level == "enddate") {
                                            builder.setMessage(R.string.user_blocked_end)
                                        } else {
                                            builder.setMessage(R.string.user_blocked)
                                        }

                                        builder.setCancelable(false)
                                        builder.setPositiveButton(
                                            R.string.lang_ok
                                        ) { di: DialogInterface, i: Int ->
                                            finish()
                                        }
                                        val dialog = builder.create()
                                        dialog.show()
                                    }else{
                                        progressBar.dismiss()
                                        startApp(user)
                                    }

                                }
                            } else {
                                // Failed verification: a locked response shows the blocked dialog
                                // that closes the screen, any other non-null error shows the OTP
                                // error, and a null user with a null error shows nothing.
                                progressBar.dismiss()
                                // ask user to contact support team
                                if (errorText == "HTTP 423 LOCKED") {
                                    val builder = AlertDialog.Builder(this@OTPActivity)
                                    builder.setMessage(R.string.user_blocked)
                                    builder.setCancelable(false)
                                    builder.setPositiveButton(
                                        R.string.lang_ok
                                    ) { di: DialogInterface, i: Int ->
                                        finish()
                                    }
                                    val dialog = builder.create()
                                    dialog.show()
                                } else if (errorText != null) {
                                    Utils.showAlertDialog(
                                        this@OTPActivity,
                                        getString(R.string.lang_otp_message)
                                    )
                                }
                            }
                        }
                    } else {
                        Utils.showAlertDialog(
                            this@OTPActivity,
                            getString(R.string.lang_network_message)
                        )
                    }
                } else {
                    Utils.showAlertDialog(
                        this@OTPActivity,
                        getString(R.string.lang_otp_message)
                    )
                }
            }
        })


        findViewById<TextView>(R.id.txt_resend_otp).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (Utils.isNetworkAvailable(this@OTPActivity)) {
                    //show the progressbar
                    val progressBar = Utils.showProgressBar(this@OTPActivity)
                    val phno: String =
                        this@OTPActivity.getIntent().getStringExtra("phoneNumber")!!
                    // Resending needs the network and the same "phoneNumber" extra; the progress
                    // bar is dismissed before either result dialog is shown.
                    userServices.resendOTP(
                        phno
                    ) { message: String?, errorText: String? ->
                        progressBar.dismiss()

                        if (message != null.toString()) {
                            Utils.showAlertDialog(
                                this@OTPActivity,
                                getString(R.string.lang_otp_resent_message)
                            )
                        } else if (errorText != null) {
                            Utils.showAlertDialog(
                                this@OTPActivity,
                                getString(R.string.lang_otp_resent_error_message)
                            )
                        }
                    }
                } else {
                    Utils.showAlertDialog(
                        this@OTPActivity,
                        getString(R.string.lang_network_message)
                    )
                }
            }
        })
    }

    /**
     * Branch order matters: the profile check comes first, so a user without a profile goes to
     * EditProfileActivity even if they are an admin, and admins skip all analytics and learner
     * registration.
     */
    internal fun startApp(user: User) {
        if (user!!.profile != null) {
            // check if the logged in user is Admin or not
            if (user.is_mu_admin) {
                startActivity(Intent(this, PinActivity::class.java))
                finish()
            } else {
                // start session services
                SessionServices.mInstance.lastSessionStart()

                //register the user to Freshchat
                val freshchatUser = Freshchat.getInstance(applicationContext).user
                // These lines read GarbeTiaManager.sharedInstance.currentUser rather than the user
                // argument, so that instance must already hold a user with a phone number when
                // startApp runs.
                freshchatUser.firstName = GarbeTiaManager.sharedInstance.currentUser!!.profile?.firstName
                freshchatUser.lastName = GarbeTiaManager.sharedInstance.currentUser!!.profile?.lastName
                freshchatUser.email = GarbeTiaManager.sharedInstance.currentUser!!.emailId
                // The first three characters of the stored phone are dropped and "+91" is passed
                // separately as the country-code argument; a stored value "abc12345" would give
                // the local part "12345".
                freshchatUser.setPhone("+91", GarbeTiaManager.sharedInstance.currentUser!!.phone!!.removeRange(0, 3))
                Freshchat.getInstance(applicationContext).user = freshchatUser

                // identifyUser is keyed on the full stored phone string, including the three
                // characters removed above.
                Freshchat.getInstance(applicationContext).identifyUser(
                    GarbeTiaManager.sharedInstance.currentUser!!.phone,
                    null
                )

                // The token lookup is asynchronous, so it may finish after navigation has already
                // started.
                getRefreshPushTokenAndSendToFreshChat()

                /* Saving Organisation, Class and Region Name as Freshchat User properties */
                val map: MutableMap<String, String> = HashMap()
                // Missing organization, class or region values are sent as "-", so each of the
                // three properties always has a non-null value.
                map["organization"] = GarbeTiaManager.sharedInstance.currentUser?.organization?.name ?: "-"
                map["className"] = GarbeTiaManager.sharedInstance.currentUser?.className ?: "-"
                map["regionName"] = GarbeTiaManager.sharedInstance.currentUser?.regionName ?: "-"
                Freshchat.getInstance(applicationContext).setUserProperties(map)

                val clevertapEvents = CleverTapEvents.getSharedInstance()
                clevertapEvents.loginEvent()

                //track progress for crashlytics
                FirebaseCrashlytics.getInstance().setUserId(user.phone)

                //track firebase analytics
                FirebaseAnalytics.getInstance(this).setUserProperty("phone", user?.phone)

                // register the learner, then continue to the pretest or the dashboard
                registerOrGetLearnerUid(user)
            }
        } else {

            // The profile-completion path: the "fromDashboard" extra is false and result code 1 is
            // set before this screen finishes.
            val intent = Intent(this, EditProfileActivity::class.java)
            intent.putExtra("fromDashboard", false)
            startActivity(intent)
            setResult(1)
            finish()
        }
    }

    private fun readOTP() {
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                findViewById<PinView>(R.id.otpView).setText(messageText)
            }
        })
    }

    /**
     * A failed token lookup returns without registering a push token with Freshchat; a successful
     * one passes the token straight through.
     */
    private fun getRefreshPushTokenAndSendToFreshChat() {
        // Registering the user on FreshChat with FCM token
        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        instanceId
            .getInstanceId().addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) {
                        return
                    }
                    val newToken: String? = task.result?.token
                    Freshchat.getInstance(this@OTPActivity).setPushRegistrationToken(newToken!!)
                }
            })
    }

    /**
     * Reached only from startApp after the profile was checked as non-null, so the profile access
     * below holds on that path; a missing date of birth is replaced with a fixed default
     * timestamp.
     */
    private fun registerOrGetLearnerUid(user: User) {
        val userPhone = user.phone
        val userName = "${user.profile?.firstName} ${user.profile?.lastName}"
        val userGender = user.profile!!.gender
        val userDateOfBirth = user.profile!!.dob ?: "2000-01-01 00:00:00.000Z"
        val createLearnerRequest = CreateLearnerFromPythonRequest(
            phone = userPhone,
            name = userName,
            gender = userGender,
            dob = userDateOfBirth
        )

        // Learner registration uses port 8102 on the host from GarbeTiaApp.getHost(), while the
        // pretest check uses port 8101 on the same host.
        val auth_learner_end_point = "${GarbeTiaApp.getHost()}:8102/v1/auth/learner_register_from_python_server"

        Fuel.post(auth_learner_end_point)
            .jsonBody(createLearnerRequest.convertToJson())
            .responseObject(AuthLearnerDataResponse.Deserializer()) { _, _, result ->
                val (learnerResponse, error) = result

                // Success needs both no transport error and statusCode 200 in the response body;
                // anything else shows an error dialog that finishes this activity when OK is
                // pressed.
                if (error == null && learnerResponse!!.statusCode == 200) {
                    // got the learner response
                    SharedPreferenceUtils.update("v2AuthLearner", JsonUtils.convertObjectToJsonString(learnerResponse.learner))
                    // Navigation is wrapped in runOnUiThread so it runs on the main thread,
                    // whichever thread delivers the Fuel response.
                    runOnUiThread {
                        // should_show_dt must be exactly true; false or null goes straight to the
                        // dashboard. v2ShouldTakePretest is stored before startPretest reads the
                        // other flags.
                        if (user.should_show_dt == true){
                            SharedPreferenceUtils.update("v2ShouldTakePretest", true)
                            startPretest()
                        }else{
                            // start dashboard
                            val intent = Intent(this@OTPActivity, DashboardActivity::class.java)
                            startActivity(intent)
                            setResult(1)
                            finish()
                        }
                    }
                } else {
                    runOnUiThread {
                        showAlertDialog(
                            "Error",
                            "Error connecting to the network",
                            true
                        )
                    }
                }
            }

    }

    internal fun startPretest() {
        // Flag order: v2PretestCompleted true opens the upload screen even if
        // v2PretestResultsUploaded is also true. Completed false with uploaded true opens the
        // dashboard, and both false ask the server.
        val pretestCompleted = SharedPreferenceUtils.getBoolean("v2PretestCompleted")

        if (pretestCompleted) {
            openDTUploadActivity()
        } else {
            if (SharedPreferenceUtils.getBoolean("v2PretestResultsUploaded")) {
                showDashboard()
            } else {
                // check if the learner has completed pretest
                checkIfTheLearnerHasTakenPretestAndProceed()
            }
        }
    }

    private fun checkIfTheLearnerHasTakenPretestAndProceed() {
        // Parses the learner saved by registerOrGetLearnerUid to get the uid placed in the request
        // path.
        val learner = JsonUtils.convertJsonStringToObject(
            SharedPreferenceUtils.getString("v2AuthLearner")!!,
            Learner::class.java
        ) as Learner

        val get_learner_test_responses =
            "${GarbeTiaApp.getHost()}:8101/v1/pretest/has_user_completed/${learner.uid}"

        Fuel.get(get_learner_test_responses)
            .responseObject(HasUserCompletedResponse.Deserializer()) { _, _, result ->
                val (hasUserCompletedResponse, error) = result

                if (error == null && hasUserCompletedResponse!!.statusCode == 200) {
                    // got learner responses
                    if (hasUserCompletedResponse.completed == true) {
                        showDashboard()
                    } else {
                        showPretestUILevelSelection()
                    }
                } else {
                    showAlertDialog("Error", "Error connecting to the network", true)
                }
            }
    }

    private fun showPretestUILevelSelection() {
        runOnUiThread {
            val intent = Intent(this@OTPActivity, DTLevelSelectionActivity::class.java)
            // The new activity starts with NEW_TASK and CLEAR_TOP, and finish() then removes this
            // login screen, so Back does not return to the OTP entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun showDashboard() {
        runOnUiThread {
            // Same launch flags and finish() as level selection, so the dashboard opened from the
            // pretest path also leaves no OTP screen behind.
            val intent = Intent(this@OTPActivity, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun openDTUploadActivity() {
        runOnUiThread {
            // Reached when the pretest is marked completed locally, so the stored results can be
            // uploaded before anything else.
            val intent = Intent(this@OTPActivity, DTUploadActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Builds a one-button dialog; when shouldCloseActivity is true, pressing Ok dismisses it and
     * then finishes this activity. Both network-failure paths in the learner flow end this way.
     */
    fun showAlertDialog(title: String, message: String, shouldCloseActivity: Boolean) {

        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok") { di: DialogInterface, i: Int ->
                di.dismiss()
                if (shouldCloseActivity) {
                    this@OTPActivity.finish()
                }
            }
            .show()
    }
}
