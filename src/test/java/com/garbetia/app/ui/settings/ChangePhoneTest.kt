/*
 * Drives the change-phone flow against the stub server, from number entry through the one-time
 * code to the dashboard. The signed-in user asks for a number that is already registered and is
 * refused with a dialog. The user then asks for a free number, which opens the code screen with
 * that number in +91 form. There the test grants the permission the screen asks for, resends the
 * code and enters a wrong code. It then lets an incoming SMS fill the right code, and finally
 * reads the stored user back to see the new number.
 */
package com.garbetia.app.ui.settings

import android.content.pm.PackageManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.chaos.view.PinView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.stubserver.AuthApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest : AppTest() {
    /**
     * Two seeded accounts: the signed-in one and a second one whose number makes the first change
     * attempt fail.
     */
    override val users = """[
        {"phone": "+919000000020", "access_token": "t20", "profile": {"first_name": "Asha", "last_name": "K", "gender": 1}},
        {"phone": "+919000000021", "access_token": "t21"}
    ]"""

    /**
     * Gives the PIN field focus as a tap would, types the whole code at once, then presses Next.
     */
    private fun enterCode(screen: ChangePhoneNumberOTPActivity, code: String) {
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.otpView))
        screen.findViewById<PinView>(R.id.otpView).setText(code)
        screen.findViewById<Button>(R.id.btn_next).performClick()
    }

    @Test
    fun phoneChangesWithTheCodeSentToTheNewNumber() {
        // The preferences file is named before the user is saved, so the save and the screens use
        // the same file.
        PreferenceHelper.setSpName("Garbetia.sp")
        UserSharedPreferences.saveUser(User("+919000000020", "t20", Profile("Asha", "K", 1), course = null, teacher = null,
            should_show_dt = false, is_mu_admin = false, mu_pin = null, is_mu = false, should_show_profile = false)) {}
        val screen = Robolectric.buildActivity(ChangePhoneNumberActivity::class.java).setup().get()
        // The number is typed without a country code, and it belongs to the second seeded account.
        screen.findViewById<EditText>(R.id.et_phone_number).setText("9000000021")
        screen.findViewById<Button>(R.id.btn_next).performClick()
        assertDialog(screen.getString(R.string.lang_no_phone_number_change_possible))

        screen.findViewById<EditText>(R.id.et_phone_number).setText("9123456789")
        screen.findViewById<Button>(R.id.btn_next).performClick()
        val intent = nextActivity(screen)
        // The screen adds the +91 prefix before passing the number on as the "phoneNumber" extra.
        assertEquals("+919123456789", intent.getStringExtra("phoneNumber"))
        val otp = Robolectric.buildActivity(ChangePhoneNumberOTPActivity::class.java, intent).setup().get()
        // The code screen requests a permission when it starts, and the test answers that request
        // with the same request code and a granted result.
        val ask = shadowOf(otp).lastRequestedPermission
        shadowOf(otp).nextStartedActivity // the SMS permission request
        otp.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        otp.findViewById<TextView>(R.id.txt_resend_otp).performClick()
        val resent = waitFor { shown()?.takeIf { it.length == 4 } } // the resend shows the code sent
        assertEquals(AuthApi.sms(server, "+919123456789"), resent)
        // Picks a code that cannot match the one sent: if the server sent 1234 the test types
        // 4321, otherwise 1234, for example 5678 sent gives 1234 typed.
        enterCode(otp, if (AuthApi.sms(server, "+919123456789") == "1234") "4321" else "1234")
        assertDialog(otp.getString(R.string.lang_otp_message))

        // The code arrives by SMS and fills the field.
        receiveSms(AuthApi.sms(server, "+919123456789")!!)
        // The field now holds exactly the code the stub server recorded for the new number.
        assertEquals(AuthApi.sms(server, "+919123456789"), otp.findViewById<PinView>(R.id.otpView).text.toString())
        otp.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(DashboardActivity::class.java.name, nextActivity(otp).component?.className)
        var phone: String? = null
        // The stored user arrives through a callback, so the test polls the captured phone with
        // waitFor until it is set.
        UserServices().getUser { user, _ -> phone = user?.phone }
        assertEquals("+919123456789", waitFor { phone })
    }
}
