/*
 * Walks the phone-number and OTP screens against the stub server. The code for each phone is read
 * from the stub's AuthApi.sms record. The screen after a good code depends on the account: the
 * profile editor for a new phone, the PIN screen for an admin, the dashboard when should_show_dt
 * is false, and the pretest level choice otherwise. Each test starts signed out with the base
 * preference name. otpScreen types the digits, taps next and builds the OTP activity from the
 * intent the phone screen started.
 */
package com.garbetia.app.ui.auth

import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.chaos.view.PinView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.EditProfileActivity
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.stubserver.AuthApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    private val profile = """"profile": {"first_name": "Asha", "last_name": "K", "gender": 1, "dob": "2000-01-01"}"""
    /**
     * No account has an access token; one is issued at sign-in. The last account has no
     * should_show_dt and is routed to the pretest.
     */
    override val users = """[
        {"phone": "+919000000002", "blocked": true, $profile},
        {"phone": "+919000000003", "is_mu_admin": true, $profile},
        {"phone": "+919000000004", "should_show_dt": false, $profile},
        {"phone": "+919000000005", $profile}
    ]"""

    @Before
    fun signedOut() {
        GarbeTiaManager.sharedInstance.setCurrentUser(null)
        PreferenceHelper.setSpName("Garbetia.sp")
    }

    /** Types the digits on the phone screen and taps next; the OTP screen the app opens. */
    private fun otpScreen(digits: String): OTPActivity {
        val phone = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        phone.findViewById<EditText>(R.id.et_phone_number).setText(digits)
        phone.findViewById<Button>(R.id.btn_next).performClick()
        // Built from the intent the phone screen started, so it receives the phoneNumber extra the
        // phone screen set.
        val otp = Robolectric.buildActivity(OTPActivity::class.java, nextActivity(phone)).setup().get()
        // on a device the window focuses the first field; Robolectric keeps the activity's focus apart
        shadowOf(otp).setCurrentFocus(otp.findViewById(R.id.otpView))
        // Consumes the permission request, so a later nextActivity call on this screen sees the
        // screen opened after the code.
        shadowOf(otp).nextStartedActivity // the SMS permission request
        return otp
    }

    private fun enterCode(otp: OTPActivity, code: String) {
        otp.findViewById<PinView>(R.id.otpView).setText(code)
        otp.findViewById<Button>(R.id.btn_next).performClick()
    }

    /**
     * !! requires that the server already sent a code to that phone, which the next tap in
     * otpScreen triggers.
     */
    private fun code(digits: String) = AuthApi.sms(server, "+91$digits")!!

    @Test
    fun newPhoneSignsInWithTheTextedCodeAndOpensProfile() {
        val otp = otpScreen("9876543210")
        // The phone screen adds the +91 prefix to the ten digits typed.
        assertEquals("+919876543210", otp.intent.getStringExtra("phoneNumber"))
        val ask = shadowOf(otp).lastRequestedPermission
        // The SMS permission is granted by hand; receiveSms then delivers the text and the screen
        // fills the field from it.
        otp.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        receiveSms(code("9876543210"))
        assertEquals(code("9876543210"), otp.findViewById<PinView>(R.id.otpView).text.toString())
        otp.findViewById<Button>(R.id.btn_next).performClick()

        val next = nextActivity(otp)
        assertEquals(EditProfileActivity::class.java.name, next.component?.className)
        // The default passed is true, so reading false shows the sign-in flow set the extra
        // itself.
        assertEquals(false, next.getBooleanExtra("fromDashboard", true))
        var stored: String? = null
        // The stored token must equal the current user's, so the sign-in saved the token the
        // server issued.
        UserSharedPreferences.fetchUser { stored = it?.phone + " " + it?.accessCode }
        assertEquals("+919876543210 " + GarbeTiaManager.sharedInstance.currentUser!!.accessCode, stored)
    }

    @Test
    fun shortNumberWrongCodeAndBlockedUserAreStopped() {
        val phone = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        // Five digits are refused with a dialog before any code is sent.
        phone.findViewById<EditText>(R.id.et_phone_number).setText("98765")
        phone.findViewById<Button>(R.id.btn_next).performClick()
        assertDialog(phone.getString(R.string.lang_number_validation))

        val otp = otpScreen("9000000005")
        // Whichever of 1234 and 4321 differs from the real code is typed, so the code is always
        // wrong.
        enterCode(otp, if (code("9000000005") == "1234") "4321" else "1234")
        assertDialog(otp.getString(R.string.lang_otp_message))
        assertNull(shadowOf(otp).nextStartedActivity)

        val blocked = otpScreen("9000000002")
        enterCode(blocked, code("9000000002"))
        // The right code is still stopped for a blocked account, and no screen opens.
        assertDialog(blocked.getString(R.string.user_blocked))
        assertNull(shadowOf(blocked).nextStartedActivity)
    }

    @Test
    fun signInRoutesAdminLearnerAndPretest() {
        val admin = otpScreen("9000000003")
        enterCode(admin, code("9000000003"))
        assertEquals(PinActivity::class.java.name, nextActivity(admin).component?.className)

        val noTest = otpScreen("9000000004")
        enterCode(noTest, code("9000000004"))
        assertEquals(DashboardActivity::class.java.name, nextActivity(noTest).component?.className)

        val pretest = otpScreen("9000000005")
        enterCode(pretest, code("9000000005"))
        assertEquals(DTLevelSelectionActivity::class.java.name, nextActivity(pretest).component?.className)
    }

    @Test
    fun resendSaysSoAndTermsLoadTheirPage() {
        val otp = otpScreen("9000000004")
        // Resend only shows its message: the code read afterwards still signs in.
        otp.findViewById<TextView>(R.id.txt_resend_otp).performClick()
        assertDialog(otp.getString(R.string.lang_otp_resent_message))
        enterCode(otp, code("9000000004"))
        assertEquals(DashboardActivity::class.java.name, nextActivity(otp).component?.className)

        val phone = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        phone.findViewById<TextView>(R.id.TermsandConditions).performClick()
        val terms = Robolectric.buildActivity(TermsAndConditions::class.java, nextActivity(phone)).setup().get()
        // The terms link opens TermsAndConditions, whose WebView loads the stub server's
        // terms-of-service page.
        assertEquals("http://127.0.0.1/terms-of-service", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
