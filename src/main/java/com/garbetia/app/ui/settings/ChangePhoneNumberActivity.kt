/*
 * Takes a 10-digit local phone number, adds the fixed country code, and asks UserServices to start
 * a phone-number change. On success it passes the combined number and the returned changeId to
 * ChangePhoneNumberOTPActivity under request code 1, and closes itself when that screen returns.
 * Pause, resume and destroy are reported to the session helpers.
 */
package com.garbetia.app.ui.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.garbetia.app.R
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton
import kotlinx.android.synthetic.main.activity_change_phone_number_view.*

class ChangePhoneNumberActivity : AppCompatActivity() {

    // Added in front of the typed digits, so "9876543210" becomes "+919876543210". The same string
    // goes to the service and to the OTP screen.
    var countryCode = "+91"
    var userServices = UserServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.protectContent(window)
        setContentView(R.layout.activity_change_phone_number_view)
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (et_phone_number.text.isNotEmpty()) {
                // Only exactly ten characters pass here; an empty field is handled by the outer
                // else.
                if (et_phone_number.text.length != 10) {
                    Utils.showAlertDialog(this, getString(R.string.lang_number_validation))
                    return@setOnClickListener
                }
                if (!Utils.isNetworkAvailable(this)) {
                    Utils.showAlertDialog(this, getString(R.string.lang_network_message))
                    return@setOnClickListener
                }
                val progressBar = Utils.showProgressBar(this)
                // The changeId from this callback is forwarded as an extra and later passed to
                // verifyOtpForPhoneNumberChange.
                userServices.changePhoneNumber(this.countryCode + et_phone_number.text.toString()) { changeId, error ->
                    progressBar.dismiss()
                    // If changeId and error are both null, the progress bar closes and no dialog
                    // is shown.
                    if (changeId != null) {
                        val intent = Intent(this, ChangePhoneNumberOTPActivity::class.java)
                        intent.putExtra("phoneNumber", this.countryCode + et_phone_number.text.toString())
                        intent.putExtra("changeId", changeId)
                        startActivityForResult(intent, 1)
                    } else if (error != null) {
                        Utils.showAlertDialog(this, getString(R.string.lang_no_phone_number_change_possible))
                    }
                }
            } else {
                //empty phone number
                Utils.showAlertDialog(this, getString(R.string.lang_number_message))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code under request 1 closes this screen, including RESULT_CANCELED when the
        // user backs out of the OTP screen.
        if (requestCode == 1) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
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
