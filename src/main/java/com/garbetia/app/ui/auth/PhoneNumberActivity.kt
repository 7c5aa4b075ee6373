/*
 * Collects a phone number, checks it, and asks UserServices to log in with it before moving on to
 * OTP entry. A tap on the next button checks, in order, that the field is not empty, that it holds
 * exactly 10 characters and that the network is available, and it shows an alert and stops at the
 * first check that fails. Only then does it show a progress dialog and call login with countryCode
 * in front of the digits. On success it opens OTPActivity for a result, and that result closes
 * this screen.
 */
package com.garbetia.app.ui.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.utility.Utils

class PhoneNumberActivity : AppCompatActivity() {

    /**
     * This code goes in front of the typed digits, so 1234567890 is sent as +911234567890.
     */
    var countryCode: String = "+91"
    var userServices = UserServices()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_phone_number)
        findViewById<TextView>(R.id.TermsandConditions).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if(findViewById<EditText>(R.id.et_phone_number).text.isNotEmpty()) {
                // The check counts characters, not digits, so any entry of exactly 10 characters
                // passes.
                if(findViewById<EditText>(R.id.et_phone_number).text.length != 10) {
                    Utils.showAlertDialog(this, getString(R.string.lang_number_validation))
                    return@setOnClickListener
                }
                if(!Utils.isNetworkAvailable(this)) {
                    Utils.showAlertDialog(this, getString(R.string.lang_network_message))
                    return@setOnClickListener
                }
                var dialog = Utils.showProgressBar(this)
                userServices.login(countryCode + findViewById<EditText>(R.id.et_phone_number).text.toString(), { isSuccess, error ->
                    dialog.dismiss()
                    // The progress dialog is already dismissed at this point, whether login
                    // succeeded or failed.
                    if(isSuccess) {
                        var intent = Intent(this, OTPActivity::class.java)
                        intent.putExtra("phoneNumber", countryCode + findViewById<EditText>(R.id.et_phone_number).text.toString())
                        // onActivityResult matches request code 1 to close this screen.
                        startActivityForResult(intent, 1)
                    } else {
                        // A failure with a null error shows nothing, and every non-null error
                        // shows the same invite message whatever it contains.
                        error?.let {
                            Utils.showAlertDialog(this, getString(R.string.lang_no_invite_error_message))
                        }
                    }
                })
            } else {
                Utils.showAlertDialog(this, getString(R.string.lang_number_message))
            }
        }

        findViewById<TextView>(R.id.TermsandConditions).setOnClickListener {
            var intent = Intent(this,
                    TermsAndConditions::class.java)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for request 1 finishes this activity, whatever resultCode OTPActivity
        // returned.
        if(requestCode == 1) {
            finish()
        }
    }
}
