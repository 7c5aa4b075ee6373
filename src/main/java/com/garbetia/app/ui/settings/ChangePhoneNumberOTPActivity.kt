/*
 * Checks the 4-digit code sent for a phone-number change, using the changeId and phoneNumber
 * extras set by ChangePhoneNumberActivity. On creation it asks for RECEIVE_SMS; if the permission
 * is granted, it binds a listener to SmsReceiver that copies the incoming message text into the
 * PIN view. A successful check shows a toast, opens DashboardActivity, sets result 1 and finishes,
 * which makes the calling screen finish as well. The resend link asks the service for a new code
 * for the same phone number.
 */
package com.garbetia.app.ui.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.chaos.view.PinView
import com.garbetia.app.R
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.SmsListener
import com.garbetia.app.utility.SmsReceiver
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton

class ChangePhoneNumberOTPActivity : AppCompatActivity() {

    var userServices = UserServices()
    /**
     * Request code checked in onRequestPermissionsResult; results under any other code are
     * ignored.
     */
    var SMS_PERMISSION_CODE = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.protectContent(window)
        setContentView(R.layout.activity_change_phone_number_otp)
        this.setOnClicklisteners()
        // The request is made on every onCreate. The answer arrives later in
        // onRequestPermissionsResult, which is where the SMS listener gets bound.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECEIVE_SMS), SMS_PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == SMS_PERMISSION_CODE) {
            // Only the first entry is checked because a single permission is requested. If it is
            // denied, no listener is bound and the code must be typed by hand.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.readOTP()
            }
        }
    }

    private fun setOnClicklisteners() {
        findViewById<PinView>(R.id.otpView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The keyboard hides at four characters, the same length the next button requires.
                if (s.length == 4) {
                    Utils.hideKeyboard(this@ChangePhoneNumberOTPActivity.currentFocus, this@ChangePhoneNumberOTPActivity)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (findViewById<PinView>(R.id.otpView).text.toString().isNotEmpty()) {
                if (findViewById<PinView>(R.id.otpView).text.toString().length != 4) {
                    Utils.showAlertDialog(this, getString(R.string.lang_otp_validation))

                    return@setOnClickListener
                }

                if (!Utils.isNetworkAvailable(this)) {
                    Utils.showAlertDialog(this, getString(R.string.lang_network_message))

                    return@setOnClickListener
                }

                val progressBar = Utils.showProgressBar(this)
                // Reads the changeId extra set by the previous screen; it is null if that extra is
                // absent.
                val changeId = intent.getStringExtra("changeId")
                // The code is sent as an Int, so leading zeros are dropped: "0423" is sent as 423.
                userServices.verifyOtpForPhoneNumberChange(changeId
                        , findViewById<PinView>(R.id.otpView).text.toString().toInt()) { isOtpVerified, error ->
                    progressBar.dismiss()
                    // isOtpVerified is nullable, so it is compared with true. Null and false both
                    // lead to the error dialog, whether or not error is set.
                    if (isOtpVerified == true) {
                        Toast.makeText(this, getString(R.string.lang_change_phone_no_success_message), Toast.LENGTH_SHORT).show()
                        val intent = Intent(this, DashboardActivity::class.java)
                        startActivity(intent)
                        // The caller finishes on request code 1 alone, so the value 1 here is not
                        // inspected there.
                        setResult(1)
                        finish()
                    } else {
                        Utils.showAlertDialog(this, getString(R.string.lang_otp_message))
                    }
                }
            } else {
                //empty OTP
                Utils.showAlertDialog(this, getString(R.string.lang_otp_message))
            }
        }
        findViewById<TextView>(R.id.txt_resend_otp).setOnClickListener {
            if (!Utils.isNetworkAvailable(this)) {
                Utils.showAlertDialog(this, getString(R.string.lang_network_message))
                return@setOnClickListener
            }
            val progressBar = Utils.showProgressBar(this)
            // The phone number is the country code plus ten digits, as built by
            // ChangePhoneNumberActivity.
            val phoneNumber = intent.getStringExtra("phoneNumber")
            userServices.resendOTPForPhoneNumberChange(phoneNumber) { message, error ->
                progressBar.dismiss()
                if (message != null.toString()) {
                    Utils.showAlertDialog(this, message!!)
                } else if (error != null) {
                    Utils.showAlertDialog(this, error)
                }
            }
        }
    }

    private fun readOTP() {
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                // The whole message text is written as it arrives, which triggers the TextWatcher
                // above and hides the keyboard once four characters are present.
                findViewById<PinView>(R.id.otpView).setText(messageText)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // These lifecycle hooks match ChangePhoneNumberActivity: pause and resume are reported to
        // SessionSingleton, and destroy to SessionServices.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
