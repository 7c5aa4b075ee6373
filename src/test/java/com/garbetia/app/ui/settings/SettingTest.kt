/*
 * Tests the settings screen's navigation, learner-admin menu, logout and language switch. Each
 * check signs in through SignedIn and builds a fresh SettingActivity, then reads the next started
 * activity. Logout is confirmed through a dialog fragment tagged "dialog". It must clear the
 * current user and the upload flag and return to the splash screen. Switching to Hindi goes
 * through a confirm alert and a language picker. It must set the language to "hi", clear the sync
 * and upload flags and reopen the dashboard.
 */
package com.garbetia.app.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garbetia.app.AppTest
import com.garbetia.app.R
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.ui.SplashScreenActivity
import com.garbetia.app.ui.bookmarks.BookmarksActivity
import com.garbetia.app.ui.courses.CoursesActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.dashboard.SignedIn
import com.garbetia.app.ui.downloads.DownloadsActivity
import com.garbetia.app.ui.vocabulary.CategoryListActivity
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingTest : AppTest() {
    /**
     * The fixture user has completed lesson-c1.
     */
    override val users = SignedIn.users(SignedIn.done("lesson-c1"))

    /**
     * Each call signs in again and builds a new screen. [muAdmin] decides whether the
     * learner-admin menu items apply.
     */
    private fun open(muAdmin: Boolean = false): SettingActivity {
        SignedIn.signIn(muAdmin = muAdmin)
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /**
     * Taps the view and returns the intent of the activity it started, failing if none was
     * started.
     */
    private fun SettingActivity.tap(id: Int): Intent {
        findViewById<android.view.View>(id).performClick()
        return nextActivity(this)
    }

    @Test
    fun eachItemOpensItsScreen() {
        val expected = mapOf(R.id.img_courses to CoursesActivity::class.java, R.id.img_vocabulary to CategoryListActivity::class.java,
            R.id.img_bookmark to BookmarksActivity::class.java, R.id.img_score_card to ScoringPageActivity::class.java,
            R.id.img_download to DownloadsActivity::class.java, R.id.editProfile to EditProfileActivity::class.java,
            R.id.changeph_no to ChangePhoneNumberActivity::class.java)
        // A fresh screen is opened for each item, so each tap's started activity is read on its
        // own.
        for ((id, screen) in expected) assertEquals(screen.name, open().tap(id).component?.className)
    }

    @Test
    fun aLearnerAdminAddsLearnersOrSwitchesLearner() {
        // For a learner admin, one side-menu item manages learners and the other switches learner
        // through the splash screen.
        assertEquals(ManageMUActivity::class.java.name, open(muAdmin = true).tap(R.id.side_menu_txt8).component?.className)
        assertEquals(SplashScreenActivity::class.java.name, open(muAdmin = true).tap(R.id.side_menu_txt9).component?.className)
    }

    @Test
    fun logoutClearsTheLearnerAndGoesBackToSplash() {
        val settings = open()
        settings.findViewById<android.view.View>(R.id.img_logout).performClick()
        // The logout confirmation is a DialogFragment found by its tag, and its positive button
        // confirms logout.
        val dialog = settings.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val next = nextActivity(settings)
        assertEquals(SplashScreenActivity::class.java.name, next.component?.className)
        assertNull(GarbeTiaManager.sharedInstance.currentUser)
        // Logout also resets the "pythonDtUploadComplete" preference.
        assertFalse(SharedPreferenceUtils.getBoolean("pythonDtUploadComplete"))
    }

    @Test
    fun switchingToHindiClearsTheCourseAndReopensTheDashboard() {
        val settings = open()
        settings.findViewById<android.view.View>(R.id.changeLanguage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Checking lang2 in the picker selects Hindi, and the activity's reaction starts the
        // dashboard.
        waitFor { ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.lang2) }.isChecked = true
        assertEquals(DashboardActivity::class.java.name, nextActivity(settings).component?.className)
        assertEquals("hi", TYLanguageSettings.currentLanguage)
        // The language switch clears "DATASYNC_KEY" and "pythonDtUploadComplete", which the test
        // reads back as false.
        assertFalse(SharedPreferenceUtils.getBoolean("DATASYNC_KEY"))
        assertFalse(SharedPreferenceUtils.getBoolean("pythonDtUploadComplete"))
    }
}
