/*
 * Tests the multi-user PIN flow. An admin is saved locally before each test, PinActivity lists the
 * learners the stub server returns for that admin, and PinOTPActivity checks the PIN typed in.
 * Entering a learner's PIN switches the current user and renames the preference file and database
 * after that learner's phone. Language choice and then profile editing follow as results are fed
 * back to the PIN screen. The admin's own entry opens the PIN screen without a phone, accepts only
 * the admin's PIN and labels it in the current language.
 */
package com.garbetia.app.ui.auth

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.settings.EditProfileMuActivity
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinTest : AppTest() {
    /**
     * The learner is linked to the admin by the admin's phone. Each account has its own mu_pin,
     * which is what enterPin types.
     */
    override val users = """[
        {"phone": "+919000000003", "access_token": "t3", "is_mu_admin": true, "mu_pin": "1111",
         "profile": {"first_name": "Asha", "last_name": "K", "gender": 1}},
        {"phone": "+919000000006", "admin": "+919000000003", "is_mu": true, "mu_pin": "2222",
         "profile": {"first_name": "Ravi", "last_name": "S", "gender": 1}}
    ]"""

    @Before
    fun adminSignedIn() {
        // Base names are set so the switch can be checked as the base, a dot and the learner's
        // phone.
        PreferenceHelper.setSpName("Garbetia.sp")
        GarbeTiaDatabase.dbName = "Garbetia.db"
        UserSharedPreferences.saveUser(User("+919000000003", "t3", Profile("Asha", "K", 1), course = null, teacher = null,
            should_show_dt = true, is_mu_admin = true, mu_pin = "1111", is_mu = false, should_show_profile = false)) {}
    }

    private fun pinScreen(): PinActivity {
        val pin = Robolectric.buildActivity(PinActivity::class.java).setup().get()
        // The adapter fills asynchronously, so the test waits for rows. The measure and layout
        // pass is needed because the RecyclerView creates no child views, and getChildAt finds
        // nothing, until it is laid out.
        waitFor { pin.findViewById<RecyclerView>(R.id.recyclerView).adapter?.takeIf { it.itemCount > 0 } }
        pin.findViewById<RecyclerView>(R.id.recyclerView).measure(1000, 1000)
        pin.findViewById<RecyclerView>(R.id.recyclerView).layout(0, 0, 1000, 1000)
        return pin
    }

    private fun enterPin(screen: PinOTPActivity, pin: String) {
        // Focus is set on the PIN field by hand, as in SignInTest, before the text is typed.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.otpView))
        screen.findViewById<PinView>(R.id.otpView).setText(pin)
        screen.findViewById<Button>(R.id.btn_next).performClick()
    }

    @Test
    fun learnerTapsNameEntersPinAndTheAppSwitchesToThem() {
        val pin = pinScreen()
        val row = pin.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertEquals("Ravi S", row.findViewById<TextView>(R.id.tv_pin_name).text.toString())
        row.performClick()
        val ask = nextActivity(pin)
        assertEquals("+919000000006", ask.getStringExtra("phone"))
        val pinOtp = Robolectric.buildActivity(PinOTPActivity::class.java, ask).setup().get()
        // The learner's own PIN is accepted and the screen returns RESULT_OK.
        enterPin(pinOtp, "2222")
        assertEquals(Activity.RESULT_OK, shadowOf(pinOtp).resultCode)

        // Robolectric does not deliver the PIN screen's result by itself, so it is fed back with
        // the intent that started the screen.
        shadowOf(pin).receiveResult(ask, Activity.RESULT_OK, Intent())
        val language = nextActivity(pin)
        assertEquals(LanguageChangeActivity::class.java.name, language.component?.className)
        // 1001 here, where the splash sends 1000.
        assertEquals(1001, language.getIntExtra("SELECTED_LANGUAGE", 0))
        assertEquals("+919000000006", GarbeTiaManager.sharedInstance.currentUser!!.phone)
        // Both names are derived as the base name, a dot and the new learner's phone.
        assertEquals("Garbetia.sp.+919000000006", PreferenceHelper.spName)
        assertEquals("Garbetia.db.+919000000006", GarbeTiaDatabase.dbName)

        SharedPreferenceUtils.update("v2SHOW_LANG_SCREEN", true) // what the language screen stores on OK
        shadowOf(pin).receiveResult(language, Activity.RESULT_OK, Intent())
        assertEquals(EditProfileMuActivity::class.java.name, nextActivity(pin).component?.className)
    }

    @Test
    fun adminPinScreenSpeaksTheAdminsLanguageAndRefusesAWrongPin() {
        // Set before the screen is built, so the PIN label is shown in Hindi.
        TYLanguageSettings.currentLanguage = "hi"
        val pin = pinScreen()
        pin.findViewById<TextView>(R.id.textView3).performClick()
        val ask = nextActivity(pin)
        // No phone extra is what marks this as the admin's own PIN entry.
        assertNull(ask.getStringExtra("phone"))
        val pinOtp = Robolectric.buildActivity(PinOTPActivity::class.java, ask).setup().get()
        assertEquals("एडमिन द्वारा दिया गया पिन", pinOtp.findViewById<TextView>(R.id.txt_lang_otp).text.toString())
        enterPin(pinOtp, "2222")
        // The learner's PIN is refused with RESULT_CANCELED, and the admin's PIN typed afterwards
        // on the same screen is accepted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pinOtp).resultCode)
        enterPin(pinOtp, "1111")
        assertEquals(Activity.RESULT_OK, shadowOf(pinOtp).resultCode)
    }
}
