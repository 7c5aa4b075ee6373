/*
 * Checks a PIN typed by the user against the four-digit PIN passed in the launching intent, and on
 * a match returns RESULT_OK to the caller and closes. On creation it reads the expected PIN and an
 * optional phone from the extras, then uses the language stored in that phone's preferences to set
 * the prompt and button text and font. Typing a fourth digit hides the keyboard, and pressing next
 * checks the field and shows an alert for any error.
 */
package com.garbetia.app.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.app.AppCompatActivity

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_pin_o_t_p.*

class PinOTPActivity : AppCompatActivity() {

    // Expected PIN from the "pin" extra; the launch throws if the extras or that key are missing,
    // since both reads use !!.
    var pin : String = ""
    // Null when no "phone" extra was passed, which selects the default preferences below.
    var phone :String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_pin_o_t_p)
        setOnClicklisteners()
        pin = intent.extras!!.getString("pin")!!
        phone = intent.extras!!.getString("phone", null)
        // Preferences are kept per phone: the file name is "Garbetia.sp." followed by the phone,
        // and the admin (no phone) has the default file.
        val sp =  if (phone == null) PreferenceHelper.defaultPrefs(this) else getSharedPreferences("Garbetia.sp." + phone, 0)
        // When no language is stored, or the code matches neither branch, the layout's own text
        // and fonts stay as they are.
        val lang = sp.getString("CURRENT_LANGUAGE",null)
        // Localize the PIN prompt and button for the stored language
        if (lang != null) {
            when (lang) {
                "en" -> {
                    txt_lang_otp.setText("நிர்வாகி வழங்கிய பின்")
                    btn_next.setText("அடுத்த")
                    txt_lang_otp.typeface = TYLanguageSettings.sharedInstance.langRegularFont("en")
                    btn_next.typeface = TYLanguageSettings.sharedInstance.langRegularFont("en")
                }
                "hi" -> {
                    txt_lang_otp.setText("एडमिन द्वारा दिया गया पिन")
                    btn_next.setText("अगला")
                    txt_lang_otp.typeface = TYLanguageSettings.sharedInstance.langRegularFont("hi")
                    btn_next.typeface = TYLanguageSettings.sharedInstance.langRegularFont("hi")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setOnClicklisteners() {
        // Reaching four characters hides the keyboard; currentFocus!! throws if no view holds
        // focus at that moment.
        otpView.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if(s.length == 4) {
                    Utils.hideKeyboard(currentFocus!!,this@PinOTPActivity)
                }
            }
        } )

        btn_next.setOnClickListener {


            // Checks run in order: empty field gives lang_otp_message, a wrong length gives
            // lang_otp_validation, and a four-character mismatch gives the same validation
            // message; e.g. "12" fails on length, while "1234" against pin "5678" fails on
            // comparison.
            if(otpView.text.toString().isNotEmpty()){
                if(otpView.text.toString().length != 4) {
                    Utils.showAlertDialog(this,getString(R.string.lang_otp_validation))
                } else {
                    if(pin == otpView.text.toString()) {
                        // The caller learns of success only through the result code, since the
                        // intent is empty; on a mismatch the screen stays open and no result is
                        // set.
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    } else {
                        Utils.showAlertDialog(this,getString(R.string.lang_otp_validation))
                    }
                }
            }else{
                Utils.showAlertDialog(this,getString(R.string.lang_otp_message))
            }
        }

    }
}
