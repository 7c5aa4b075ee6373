/*
 * Drives the settings side menu for the signed-in user. It shows the user's name, current lesson,
 * score and streak, plus rows that lead to courses, vocabulary, bookmarks, downloads, scoring,
 * feedback, profile, phone, language, learner management and logout. onCreate sets up the screen
 * in a fixed order (content protection, layout, fonts, data, click listeners, score refresh,
 * coachmark) and then hides logout for some users. Icon views forward their taps to the matching
 * text row with performClick, so each action is defined in one listener. Logout confirmation comes
 * back through onLogoutClicked, and a language change goes through an AlertDialog and then
 * showDialog. All screens read GarbeTiaManager.sharedInstance.currentUser,
 * StorageManager.storageName and SharedPreferenceUtils.
 */
package com.garbetia.app.ui.settings

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.analytics.FirebaseAnalytics
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.file.UserSharedPreferences
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.DataSyncServices
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.UserServices
import com.garbetia.app.ui.Locale.LanguageChangeActivity
import com.garbetia.app.ui.SplashScreenActivity
import com.garbetia.app.ui.bookmarks.BookmarksActivity
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.courses.CoursesActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.downloads.DownloadsActivity
import com.garbetia.app.ui.vocabulary.CategoryListActivity
import com.garbetia.app.utility.LogoutDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SharedPreferenceUtils

/**
 * Implements LogoutDialog.OnDialogFragmentClickListener, so the logout dialog shown from the
 * logout row can report a confirmed logout to onLogoutClicked in this activity.
 */
class SettingActivity : TYBaseActivity(), LogoutDialog.OnDialogFragmentClickListener {
    /**
     * Used in this class only by updateScore to refresh the score before it is drawn.
     */
    var userServices: UserServices = UserServices()

    /*
    onCreate of the SettingActivity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content protection is applied to the window before setContentView, so it covers the
        // screen from its first frame.
        Utils.protectContent(window)
        setContentView(R.layout.activity_setting)

        val logoutLayout = findViewById<View>(R.id.layout_logout) as ConstraintLayout
        // The settings panel starts hidden; the side_menu_txt5 row slides it up and back_button
        // slides it down again.
        logoutLayout.visibility = View.GONE
        setFonts()
        setData()
        setOnClickListener()
        // Runs after the listeners are attached, so the score, streak and icons are already
        // clickable while the refresh is in progress.
        updateScore()

        // The coachmark is shown with false only when uploadCoachmarks accepts this screen's key;
        // onActivityResult shows it again with true.
        if (super.uploadCoachmarks("SettingActivity")) {
            super.showCoachmark(false)
        }

        // The screen requires a current user; without one it throws here. setOnClickListener,
        // called above, applies the same requirement earlier.
        val currentUser = GarbeTiaManager.sharedInstance.currentUser ?: throw NullPointerException()
        // The same condition (is_mu user and storageName other than "TYCache") also collapses the
        // change-phone row in setOnClickListener.
        if (currentUser.is_mu() && StorageManager.storageName != "TYCache") {
            findViewById<TextView>(R.id.logout).visibility = View.GONE
            findViewById<ImageView>(R.id.img_logout).visibility = View.GONE
        }

    }

    /**
     * set all the fonts used in the class
     */
    private fun setFonts() {
        // The name keeps one fixed font, while every menu label uses the regular font of the
        // chosen language, so the labels follow a language switch.
        findViewById<TextView>(R.id.user_name).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.side_menu_txt1).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt2).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt3).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt4).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt5).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt6).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt8).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.side_menu_txt9).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.txtDownload).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.user_lessons).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.streak_score).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    /**
     * set the user first name
     */
    private fun setData() {
        // A null user, profile or first name sets null text, which a TextView shows as empty.
        findViewById<TextView>(R.id.user_name).text = GarbeTiaManager.sharedInstance.currentUser?.profile
            ?.firstName
        if (GarbeTiaManager.sharedInstance.currentUser?.currentLesson != null) {
            // The text is built as the lang_lesson string, a space, then shortDisplayName(). For
            // example, "Lesson" plus "3" gives "Lesson 3".
            findViewById<TextView>(R.id.user_lessons).text = StringBuilder().append(
                getString(R.string.lang_lesson)
            ).append(" ")
                .append(GarbeTiaManager.sharedInstance.currentUser!!.currentLesson!!.shortDisplayName())
                .toString()
            findViewById<TextView>(R.id.user_lessons).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the views below do not move
            // when there is no lesson.
            findViewById<TextView>(R.id.user_lessons).visibility = View.INVISIBLE
        }
    }

    /**
     * Requests a score update and, in the callback, ignores the success, error and blocked flags.
     * It reads the score from currentUser instead. Stars above zero are shown as they are; every
     * other case falls through to the "0.0" block below.
     */
    private fun updateScore() {
        userServices.updateUserScore(true) { success, error, blocked ->
            if (GarbeTiaManager.sharedInstance.currentUser != null) {
                if (GarbeTiaManager.sharedInstance.currentUser?.score != null) {
                    // Null stars count as 0f, so zero, negative and missing stars all skip this
                    // branch.
                    if ((GarbeTiaManager.sharedInstance.currentUser?.score?.stars ?: 0f) > 0) {
                        findViewById<TextView>(R.id.score).text =
                            GarbeTiaManager.sharedInstance.currentUser?.score?.stars.toString()
                        findViewById<TextView>(R.id.score).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.small_score_icon).visibility = View.VISIBLE
                        // The streak label is the streak number, a space, then lang_streak. A null
                        // streak prints as "null" in this branch.
                        findViewById<TextView>(R.id.streak_score).text = GarbeTiaManager.sharedInstance.currentUser?.score?.streak.toString() + " " +
                                getString(R.string.lang_streak)
                        // A streak of exactly 0 uses the plain streak drawable, and any other
                        // value uses curved_streak. For example, stars 12.5 and streak 3 show
                        // "12.5", "3 …" and the curved icon.
                        if (GarbeTiaManager.sharedInstance.currentUser?.score?.streak == 0) {
                            findViewById<ImageView>(R.id.streak_icon).setImageDrawable(
                                ContextCompat.getDrawable(this, R.drawable.streak)
                            )
                        } else {
                            findViewById<ImageView>(R.id.streak_icon).setImageDrawable(
                                ContextCompat.getDrawable(this, R.drawable.curved_streak)
                            )
                        }
                        // Leaves the callback so the fallback below does not overwrite the values
                        // just set.
                        return@updateUserScore
                    }
                }
            }
            // The fallback is reached with no user, no score, or stars not above zero. The streak
            // still comes from the score when one exists. For example, stars 0 and streak 4 give
            // "0.0", "4 …" and the plain streak icon even though the streak is not zero.
            findViewById<TextView>(R.id.score).text = "0.0"
            findViewById<TextView>(R.id.score).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.small_score_icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.streak_score).text =
                (GarbeTiaManager.sharedInstance.currentUser?.score?.streak ?: 0).toString() + " " +
                        getString(R.string.lang_streak)
            findViewById<ImageView>(R.id.streak_icon).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.streak
                )
            )
        }
    }

    /**
     * set all onclicklisteners and their performClick
     */
    private fun setOnClickListener() {
        // Each icon forwards to its text row, so changing a row's listener also changes what its
        // icon does.
        findViewById<ImageView>(R.id.img_courses).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt1).performClick() }
        findViewById<ImageView>(R.id.img_vocabulary).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt2).performClick() }
        findViewById<ImageView>(R.id.img_bookmark).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt3).performClick() }
        findViewById<ImageView>(R.id.img_download).setOnClickListener { findViewById<TextView>(R.id.txtDownload).performClick() }
        findViewById<ImageView>(R.id.img_score_card).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt4).performClick() }
        findViewById<ImageView>(R.id.img_setting).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt5).performClick() }
        findViewById<ImageView>(R.id.img_feedback).setOnClickListener { findViewById<TextView>(R.id.side_menu_txt6).performClick() }
        findViewById<ImageView>(R.id.img_edit_profile).setOnClickListener { findViewById<TextView>(R.id.editProfile).performClick() }
        findViewById<ImageView>(R.id.img_change_ph_no).setOnClickListener { findViewById<TextView>(R.id.changeph_no).performClick() }
        findViewById<ImageView>(R.id.img_change_language).setOnClickListener { findViewById<TextView>(R.id.changeLanguage).performClick() }
        // Only the icon logs the CleverTap logout event before forwarding. Tapping the logout text
        // itself opens the dialog without logging it.
        findViewById<ImageView>(R.id.img_logout).setOnClickListener {
            CleverTapEvents.sharedInstance.logoutEvent()
            findViewById<TextView>(R.id.logout).performClick()
        }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        // Fetches the current course's lessons before leaving. If lessons comes back null, nothing
        // happens and this screen stays open. For example, three lessons with one marked
        // isRecommended pass newCourse=true to CoursesActivity.
        findViewById<TextView>(R.id.side_menu_txt1).setOnClickListener {
            CourseServices().fetchLessons(GarbeTiaManager.sharedInstance.currentCourse, null)
            { lessons, error ->
                lessons?.let {
                    val isRecommendedAvailable = lessons.filter { it.isRecommended }.count() > 0
                    var intent = Intent(this, CoursesActivity::class.java)
                    intent.putExtra("newCourse", isRecommendedAvailable)
                    startActivity(intent)
                    finish()
                }
            }
        }
        findViewById<TextView>(R.id.side_menu_txt2).setOnClickListener {
            val intent = Intent(this, CategoryListActivity::class.java)
            intent.putExtra("pitstopId", "")
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.side_menu_txt3).setOnClickListener {
            val intent = Intent(this, BookmarksActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.side_menu_txt4).setOnClickListener {
            val intent = Intent(this, ScoringPageActivity::class.java)
            startActivity(intent)
            finish()
        }

        /*
        Manage my Learner
         */
        val currentUser = GarbeTiaManager.sharedInstance.currentUser ?: throw NullPointerException()
        // is_mu_admin users see both rows. Otherwise row 8 is collapsed and its icon removed. Row
        // 9 is collapsed when the user is not is_mu, or is is_mu with storageName "TYCache", so it
        // stays only for is_mu users with any other storage.
        if (currentUser.is_mu_admin()) {
            findViewById<TextView>(R.id.side_menu_txt8).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_add_learners).visibility = View.VISIBLE
            findViewById<TextView>(R.id.side_menu_txt9).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_switch).visibility = View.VISIBLE
        } else {
            // Changing the height on the existing params does not relayout by itself; assigning
            // layoutParams back through the setter requests the layout so the row collapses.
            findViewById<TextView>(R.id.side_menu_txt8).layoutParams.height = 0
            findViewById<TextView>(R.id.side_menu_txt8).layoutParams = findViewById<TextView>(R.id.side_menu_txt8).layoutParams
            findViewById<ImageView>(R.id.img_add_learners).visibility = View.GONE
            if (GarbeTiaManager.sharedInstance.currentUser!!.is_mu()) {
                if (StorageManager.storageName == "TYCache") {
                    findViewById<TextView>(R.id.side_menu_txt9).layoutParams.height = 0
                    findViewById<TextView>(R.id.side_menu_txt9).layoutParams = findViewById<TextView>(R.id.side_menu_txt9).layoutParams
                    findViewById<ImageView>(R.id.img_switch).visibility = View.GONE
                }
            } else {
                findViewById<TextView>(R.id.side_menu_txt9).layoutParams.height = 0
                findViewById<TextView>(R.id.side_menu_txt9).layoutParams = findViewById<TextView>(R.id.side_menu_txt9).layoutParams
                findViewById<ImageView>(R.id.img_switch).visibility = View.GONE
            }
        }
        // When a previous session was recorded, its stored start and tick times are uploaded
        // before endSession is called, and only then does ManageMUActivity open.
        findViewById<TextView>(R.id.side_menu_txt8).setOnClickListener {
            if (SessionServices.mInstance!!.getLastSessionTime() > 0) {
                val lastSessionStartTime = SharedPreferenceUtils.getLong("v2lastSessionStart")
                val lastSessionEndTime = SharedPreferenceUtils.getLong("v2lastSessionTick")
                SessionServices.mInstance!!.uploadLastSessionData(lastSessionStartTime, lastSessionEndTime)
            }
            DataSyncServices.mInstance!!.endSession()
            val intent = Intent(this, ManageMUActivity::class.java)
            startActivity(intent)
            finish()
        }
        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, so no
        // finish call is needed before the splash screen restarts.
        findViewById<TextView>(R.id.side_menu_txt9).setOnClickListener {
            val intent = Intent(this, SplashScreenActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        // Slides the settings panel up and hides the side-menu icons while it is open; back_button
        // undoes both in reverse order.
        findViewById<TextView>(R.id.side_menu_txt5).setOnClickListener {
            val slideAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
            findViewById<View>(R.id.layout_logout).startAnimation(slideAnim)
            val layout = findViewById<View>(R.id.layout_logout) as ConstraintLayout
            layout.visibility = View.VISIBLE
            inVisibleAllIcons()
        }
        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            visibleAllIcons()
            val slideAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
            findViewById<View>(R.id.layout_logout).startAnimation(slideAnim)
            val layout = findViewById<View>(R.id.layout_logout) as ConstraintLayout
            layout.visibility = View.GONE
        }
        // Opens Freshchat conversations with the application context and leaves this activity open
        // underneath.
        findViewById<TextView>(R.id.side_menu_txt6).setOnClickListener { Freshchat.showConversations(applicationContext) }
        findViewById<TextView>(R.id.txtDownload).setOnClickListener {
            val intent = Intent(this, DownloadsActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Closes the menu through the overridden finish, so the slide-out transition applies.
        findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener { finish() }
        // The score, its icon, the streak icon and the streak label all open ScoringPageActivity,
        // the same target as the side_menu_txt4 row.
        findViewById<TextView>(R.id.score).setOnClickListener {
            val intent = Intent(this, ScoringPageActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<ImageView>(R.id.small_score_icon).setOnClickListener { findViewById<TextView>(R.id.score).performClick() }
        findViewById<ImageView>(R.id.streak_icon).setOnClickListener { findViewById<TextView>(R.id.score).performClick() }
        findViewById<TextView>(R.id.streak_score).setOnClickListener { findViewById<TextView>(R.id.score).performClick() }
        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            val coursesIntent = Intent(this, DashboardActivity::class.java)
            // CLEAR_TOP closes any activities above an existing DashboardActivity in the task
            // instead of stacking a new copy over them.
            coursesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(coursesIntent)
            finish()
        }

        /*
        click on logout from the side menu
         */
        findViewById<TextView>(R.id.logout).setOnClickListener {
            val logOutDialog: LogoutDialog = LogoutDialog.newInstance(
                R.drawable.sentances_dialog,
                getString(R.string.lang_logout_warning)
            )
            // showNow adds the dialog at once under the "dialog" tag; a confirmed logout returns
            // through onLogoutClicked.
            logOutDialog.showNow(supportFragmentManager, "dialog")
        }
        // Profile editing and phone change do not finish this activity, so pressing back returns
        // to the menu.
        findViewById<TextView>(R.id.editProfile).setOnClickListener {
            val intent = Intent(this, EditProfileActivity::class.java)
            intent.putExtra("fromDashboard", true)
            startActivity(intent)
        }
        // Asks for confirmation first; only the OK button goes on to the language picker in
        // showDialog. Any exception while building or showing the alert is caught and ignored, so
        // the tap then does nothing.
        findViewById<TextView>(R.id.changeLanguage).setOnClickListener { runOnUiThread { try {
                AlertDialog.Builder(this@SettingActivity)
                    .setTitle(R.string.alert_lang_change)
                    .setMessage(R.string.lang_change_message)
                    .setPositiveButton(R.string.lang_ok) { dialog, _ ->
                        dialog.dismiss()
                        showDialog()
                    }
                    .setNegativeButton(R.string.lang_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            } catch (e: Exception) {

            } }
        }
        // Same condition as the logout hiding in onCreate. The row is made invisible and collapsed
        // to zero height, and its icon is removed.
        if (GarbeTiaManager.sharedInstance.currentUser?.is_mu()!! &&
            StorageManager.storageName != "TYCache") {
            findViewById<TextView>(R.id.changeph_no).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_change_ph_no).visibility = View.GONE
            findViewById<TextView>(R.id.changeph_no).layoutParams.height = 0
            findViewById<TextView>(R.id.changeph_no).layoutParams = findViewById<TextView>(R.id.changeph_no).layoutParams
        }
        findViewById<TextView>(R.id.changeph_no).setOnClickListener {
            val changePhNo = Intent(this, ChangePhoneNumberActivity::class.java)
            startActivity(changePhNo)
        }
    }

    /**
     * Listener method from the LogoutDialog interface which is implemented in SettingActivity
     */
    override fun onLogoutClicked() {
        // Local state is cleared in this order: preferences, the stored user, then the database.
        // After that the splash screen starts in logout launch mode and the analytics "phone"
        // property is cleared. NEW_TASK with CLEAR_TASK stops back navigation into the signed-out
        // screens.
        SharedPreferenceUtils.clearAllForLogout()
        UserSharedPreferences.setUserNull()
        DataSyncServices.mInstance!!.endAndClearDatabase()
        val splashScreen =
            Intent(this, SplashScreenActivity::class.java)
        splashScreen.putExtra(LanguageChangeActivity.LAUNCH_MODE, LanguageChangeActivity.FROM_SETTINGS_LOGOUT)
        FirebaseAnalytics.getInstance(this).setUserProperty("phone", null)
        splashScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(splashScreen)
        finish()
    }

    /**
     * Builds the language picker. The dialog cannot be cancelled by the system, so only the cross
     * closes it without a change. lang1 and lang2 are each looked up twice, once as TextView for
     * the typeface and once as RadioButton for the check state. lang2 always gets the fixed
     * regular font, while lang1 gets the current language's regular font.
     */
    internal fun showDialog() {
        val dialogs = Dialog(this)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.setCancelable(false)
        dialogs.setContentView(R.layout.change_lang_dialog_view)
        val cross =
            dialogs.findViewById<View>(R.id.cross) as ImageView
        val lang1Radio =
            dialogs.findViewById<View>(R.id.lang1) as TextView
        val lang2Radio =
            dialogs.findViewById<View>(R.id.lang2) as TextView
        val lang1 =
            dialogs.findViewById<View>(R.id.lang1) as RadioButton
        val lang2 =
            dialogs.findViewById<View>(R.id.lang2) as RadioButton
        val languageBtnSet =
            dialogs.findViewById<View>(R.id.languageBtnSet) as RadioGroup
        lang1Radio.typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        lang2Radio.typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        // Starts from the current language. Only "hi" and "en" preselect a button; any other value
        // leaves both unchecked.
        var selectedLanguage = TYLanguageSettings.currentLanguage
        languageBtnSet.setOnCheckedChangeListener(null)
        cross.setOnClickListener { dialogs.dismiss() }
        when (selectedLanguage) {
            "hi" -> lang2.isChecked = true
            "en" -> lang1.isChecked = true
        }
        // The listener is attached after the preselection, so marking the current language as
        // checked does not start a switch. Choosing lang1 gives "en" and any other button gives
        // "hi". For example, current "en" with lang2 tapped sets "hi". Re-tapping the already
        // checked button fires nothing.
        languageBtnSet.setOnCheckedChangeListener { _, checkedId ->
            selectedLanguage = if (R.id.lang1 == checkedId) {
                "en"
            } else {
                "hi"
            }
            // The database is cleared before the language and resources change, so no data from
            // the old language survives the switch.
            DataSyncServices.mInstance!!.endAndClearDatabase()
            TYLanguageSettings.currentLanguage = selectedLanguage
            TYLanguageSettings.sharedInstance.updateResources(this)

            /*
            Clear these value from the Storage in case of MU user
             */
            if (!GarbeTiaManager.sharedInstance.currentUser?.is_mu()!!
                && GarbeTiaManager.sharedInstance.currentUser?.is_mu_admin()!!
            ) {
                clearSpForMu()
            } else if (GarbeTiaManager.sharedInstance.currentUser?.is_mu()!!) {
                clearSpForMu()
            }

            /*
            Clear these values from the Storage in Case of Language Change
             */
            SharedPreferenceUtils.clearForLanguageChange()
            // Clearing the task restarts the dashboard so every screen is built again with the
            // updated resources.
            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            dialogs.dismiss()
        }
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialogs.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogs.show()
    }

    /**
     * Clears the stored preferences kept for is_mu and admin users during a language switch.
     */
    private fun clearSpForMu() {
        SharedPreferenceUtils.clearForMu()
    }

    /**
     * Hides the seven side-menu icons while the settings panel is open; visibleAllIcons restores
     * exactly the same seven.
     */
    private fun inVisibleAllIcons() {
        findViewById<ImageView>(R.id.img_courses).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_vocabulary).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_bookmark).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_download).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_score_card).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_setting).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_feedback).visibility = View.INVISIBLE
    }

    private fun visibleAllIcons() {
        findViewById<ImageView>(R.id.img_courses).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_vocabulary).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_bookmark).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_download).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_score_card).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_setting).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_feedback).visibility = View.VISIBLE
    }

    /**
     * Every exit, including each navigation row that calls finish, plays slide_stay for the
     * incoming screen and slide_out_left for this one.
     */
    public override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_stay,
            R.anim.slide_out_left
        )
    }

    /**
     * Only request code 101 with RESULT_OK shows the coachmark again, passing true; every other
     * result is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            super.showCoachmark(true)
        }
    }
}
