/*
 * Covers what the splash screen opens. On a first start it opens the language choice. For a saved
 * user it opens the dashboard, the PIN screen, the profile editor or the pretest level choice, or
 * shows the blocked-user dialog. users lists the stub server's accounts. signedIn saves the
 * matching phone and token locally and clears the manager's current user, so the splash must read
 * the user back from preferences. The last test checks Siren's version alert on a plain Activity.
 */
package com.garbetia.app.ui

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.cache.models.Profile
import com.garbetia.app.core.cache.models.User
import com.garbetia.app.libraries.siren.Siren
import com.garbetia.app.libraries.siren.SirenVersionCheckType
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.auth.PhoneNumberActivity
import com.garbetia.app.ui.auth.PinActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.EditProfileActivity
import com.garbetia.app.v2.activities.DTLevelSelectionActivity
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    /**
     * Shared profile fragment spliced into four of the five accounts; the fifth has none.
     */
    private val profile = """"profile": {"first_name": "Asha", "last_name": "K", "gender": 1, "dob": "2000-01-01"}"""
    override val users = """[
        {"phone": "+919000000001", "access_token": "t1", "should_show_profile": false, $profile},
        {"phone": "+919000000002", "access_token": "t2", "should_show_profile": false, "blocked": true, $profile},
        {"phone": "+919000000003", "access_token": "t3", "should_show_profile": false, "is_mu_admin": true, $profile},
        {"phone": "+919000000004", "access_token": "t4", "admin": "+919000000003", $profile},
        {"phone": "+919000000005", "access_token": "t5"}
    ]"""

    /**
     * n picks both the phone's last digit and the token "t$n", so it must be a single digit
     * matching one of the users entries.
     */
    private fun signedIn(n: Int, muAdmin: Boolean = false, showProfile: Boolean = false) {
        val user = User(
            "+91900000000$n", "t$n", Profile("Asha", "K", 1), course = null, teacher = null,
            should_show_dt = false, is_mu_admin = muAdmin, mu_pin = null, is_mu = false, should_show_profile = showProfile
        )
        UserSharedPreferences.saveUser(user) {}
        GarbeTiaManager.sharedInstance.setCurrentUser(null)
    }

    /**
     * setup() takes the activity through create, start and resume, so any routing done there has
     * already happened.
     */
    private fun splash() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    @Test
    fun firstStartOpensLanguageChoice() {
        val next = nextActivity(splash())
        assertEquals(LanguageChangeActivity::class.java.name, next.component?.className)
        // The splash passes 1000 in SELECTED_LANGUAGE; PinTest expects 1001 when the PIN screen
        // opens the same activity.
        assertEquals(1000, next.getIntExtra("SELECTED_LANGUAGE", 0))
    }

    @Test
    fun languageChoiceIsStoredAndLeadsOn() {
        // The launch mode decides what next does. From the splash it opens the phone-number
        // screen; from the PIN screen it returns RESULT_OK and finishes.
        val fromStart = Intent().putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_SPLASH_SCREEN)
        val choice = Robolectric.buildActivity(LanguageChangeActivity::class.java, fromStart).setup().get()
        // One click stores "hi" in three places: the current language, the Android locale setting
        // and the v2 language manager.
        choice.findViewById<RadioButton>(R.id.lang_hindi).performClick()
        assertEquals("hi", TYLanguageSettings.currentLanguage)
        assertEquals("hi", TYLanguageSettings.sharedInstance.androidLocaleLanguage)
        assertEquals("hi", V2LanguageManager.languageId)
        choice.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(PhoneNumberActivity::class.java.name, nextActivity(choice).component?.className)

        val fromPin = Intent().putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_PIN_SCREEN)
        val again = Robolectric.buildActivity(LanguageChangeActivity::class.java, fromPin).setup().get()
        // The second screen starts with Hindi already checked, read back from the choice stored
        // above.
        assertTrue(again.findViewById<RadioButton>(R.id.lang_hindi).isChecked)
        again.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertTrue(again.isFinishing)
    }

    @Test
    fun storedUserIsRoutedByProfileAdminAndPretest() {
        // A plain user reaches the dashboard, the MU admin the PIN screen, and a user with
        // showProfile the profile editor.
        signedIn(1)
        assertEquals(DashboardActivity::class.java.name, nextActivity(splash()).component?.className)

        signedIn(3, muAdmin = true)
        assertEquals(PinActivity::class.java.name, nextActivity(splash()).component?.className)

        signedIn(5, showProfile = true)
        assertEquals(EditProfileActivity::class.java.name, nextActivity(splash()).component?.className)

        signedIn(1)
        // Set after signedIn(1): the same user who reached the dashboard before is now sent to the
        // pretest, so this flag takes priority over the dashboard route.
        SharedPreferenceUtils.update("v2ShouldTakePretest", true)
        assertEquals(DTLevelSelectionActivity::class.java.name, nextActivity(splash()).component?.className)
    }

    @Test
    fun blockedUserGetsTheBlockedDialog() {
        // The local User holds no blocked flag, so the blocked state can only come from the
        // server's reply for user 2.
        signedIn(2)
        val splash = splash()
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        assertEquals(splash.getString(R.string.user_blocked), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The dialog replaces any navigation: no activity is started.
        assertTrue(shadowOf(splash).nextStartedActivity == null)
    }

    @Test
    fun onlyANewerMajorVersionForcesTheUpdateAlert() {
        // With minor updates set to NONE, 8.0.0 and 8.1.0 raise no alert and 9.0.0 does. The alert
        // then shown cannot be cancelled.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val siren = Siren.getInstance(activity)
        siren.majorUpdateAlertType = com.garbetia.app.libraries.siren.SirenAlertType.FORCE
        siren.minorUpdateAlertType = com.garbetia.app.libraries.siren.SirenAlertType.NONE
        assertFalse(siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, "8.0.0"))
        assertFalse(siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, "8.1.0"))
        assertTrue(siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, "9.0.0"))
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }
}
