/*
 * Lets the user pick between two language radio buttons, applies the choice to the app's resources
 * and locale right away, and then routes onward according to the launch mode passed in the intent.
 * The selected code is kept in selectLanguage and written to TYLanguageSettings.currentLanguage on
 * each change, and the same locale steps run at startup and on every change. The change listener
 * is attached only after the initial radio state is set. Leaving the screen may set the
 * "v2SHOW_LANG_SCREEN" preference, return a result, or go through a Siren version check that
 * finishes navigation through its listener callbacks.
 */
package com.garbetia.app.ui.Locale

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.services.DataSyncServices
import com.garbetia.app.libraries.siren.ISirenListener
import com.garbetia.app.libraries.siren.Siren
import com.garbetia.app.libraries.siren.SirenAlertType
import com.garbetia.app.libraries.siren.SirenVersionCheckType
import com.garbetia.app.ui.auth.PhoneNumberActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.LocaleUtils
import com.garbetia.app.v2.utils.SharedPreferenceUtils
import com.garbetia.app.v2.utils.V2LanguageManager

import java.util.Locale

/**
 * This activity is used to change the language inside the App
 * based on user preference in the App
 */
class LanguageChangeActivity : AppCompatActivity() {

    companion object {
        const val LANG_HINDI = "hi"
        const val LANG_DEFAULT = "en"
        const val FROM_SPLASH_SCREEN = 1000
        const val FROM_PIN_SCREEN = 1001
        const val FROM_SETTINGS_LOGOUT = 1002
        const val LAUNCH_MODE = "SELECTED_LANGUAGE"
    }

    /**
     * Read from the LAUNCH_MODE extra; 0 when the extra is absent, which matches none of the three
     * constants.
     */
    var launchMode: Int = 0
    lateinit var selectLanguage: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_language_change_view)
        setFonts()

        launchMode = intent.getIntExtra(LAUNCH_MODE, 0)
        getSharedPreferences("TALKING_YAK", Context.MODE_PRIVATE)
        selectLanguage = TYLanguageSettings.currentLanguage
        // The listener is cleared so that setting isChecked below cannot run the change handler,
        // which clears the database; the real listener is attached only after the titles are
        // updated.
        findViewById<RadioGroup>(R.id.lang_selection).setOnCheckedChangeListener(null)
        // From the PIN screen, the button for the saved language is preselected.
        if (launchMode == FROM_PIN_SCREEN) {
            // Any saved code other than "hi" checks lang_tamil, so exactly one button ends up
            // checked.
            findViewById<RadioButton>(R.id.lang_tamil).isChecked = selectLanguage != LANG_HINDI
            findViewById<RadioButton>(R.id.lang_hindi).isChecked = selectLanguage == LANG_HINDI
        } else {
            // Only an exact "en" or "hi" checks a button; any other saved code leaves both
            // unchecked.
            updateUI()
        }

        // Resources and locale are applied before updateTitles, so the labels it reads are already
        // in the current language.
        TYLanguageSettings.sharedInstance.updateResources(this)
        V2LanguageManager.setLanguageFromAndroidLocale(TYLanguageSettings.sharedInstance.androidLocaleLanguage)
        LocaleUtils.setLocale(Locale(V2LanguageManager.languageId))
        LocaleUtils.updateConfig(this,baseContext.resources.configuration)

        updateTitles()
        findViewById<RadioGroup>(R.id.lang_selection).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                    // lang_tamil maps to LANG_DEFAULT; any other checked id, including -1 when the
                    // group is cleared, maps to LANG_HINDI.
                    selectLanguage = if (R.id.lang_tamil == i) {
                        LANG_DEFAULT
                    } else {
                        LANG_HINDI
                    }
                    // Runs on every change, before the new code is stored.
                    DataSyncServices.mInstance.endAndClearDatabase()
                    TYLanguageSettings.currentLanguage = selectLanguage
                    TYLanguageSettings.sharedInstance.updateResources(this@LanguageChangeActivity)
                    updateTitles()
                    V2LanguageManager.setLanguageFromAndroidLocale(
                        TYLanguageSettings.sharedInstance.androidLocaleLanguage
                    )
                    LocaleUtils.setLocale(Locale(V2LanguageManager.languageId))
                    LocaleUtils.updateConfig(
                        this@LanguageChangeActivity,
                        baseContext.resources.configuration
                    )
                }
            })

        findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchNewScreen()
            }
        })

    }

    override fun onBackPressed() {
        // From the PIN screen, back is ignored, so the only exit is the next button, which returns
        // RESULT_OK.
        if (!(launchMode == FROM_PIN_SCREEN)) {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitles() {
        // getText reads from the resources just updated, so the labels switch language as soon as
        // a button is tapped.
        findViewById<Button>(R.id.btn_next).text = getText(R.string.lang_next)
        findViewById<TextView>(R.id.label).text = getText(R.string.lang_choose_lang_label)
        setFonts()
    }

    private fun updateUI() {
        when (selectLanguage) {
            LANG_DEFAULT -> {
                findViewById<RadioButton>(R.id.lang_tamil).isChecked = true
            }
            LANG_HINDI -> {
                findViewById<RadioButton>(R.id.lang_hindi).isChecked = true
            }
        }
    }

    /**
     * The Hindi button always uses the fixed Sofia Pro font, while the other views use the font
     * for the current language; this is rerun after each switch.
     */
    private fun setFonts() {
        findViewById<RadioButton>(R.id.lang_tamil).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<RadioButton>(R.id.lang_hindi).typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        findViewById<TextView>(R.id.label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<Button>(R.id.btn_next).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
    }

    /**
     * Example: with no extra, launchMode is 0, so the final branch opens the dashboard with
     * CLEAR_TASK and NEW_TASK, which removes this activity along with the rest of the task.
     */
    private fun launchNewScreen() {
        if (launchMode == FROM_SPLASH_SCREEN) {
            checkVersionAndProceed()
        } else if (launchMode == FROM_PIN_SCREEN) {
            // The preference is set before returning, and the caller gets an empty Intent with
            // RESULT_OK.
            SharedPreferenceUtils.update(
                "v2SHOW_LANG_SCREEN",
                true
            )
            setResult(RESULT_OK, Intent())
            finish()
        }else if (launchMode == FROM_SETTINGS_LOGOUT) {
            SharedPreferenceUtils.update(
                "v2SHOW_LANG_SCREEN",
                true
            )
            startActivity(Intent(this, PhoneNumberActivity::class.java))
            finish()
        } else {
            startActivity(
                Intent(this, DashboardActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    // Detect Siren Alerts
    var sirenListener: ISirenListener = object : ISirenListener {
        // Leaves the activity without opening the next screen.
        override fun onLaunchGooglePlay() {
            finish()
        }

        override fun onSkipVersion() {
            // Go to Next screen
            openPhoneNumberActivity()
        }

        override fun onCancel() {
            // Just Close siren and go to next screen
            openPhoneNumberActivity()
        }

        override fun onShowUpdateDialog() {
            // Siren shows the Update and forces to upgrade or cancel (if its allowed)
        }

        // Errors are only printed, and nothing is opened from this callback.
        override fun onError(e: Exception) {
            e.printStackTrace()
        }

        override fun onDetectNewVersionWithoutAlert(message: String) {
            // you can use your own alerts
        }
    }

    /**
     * Shared by the skip and cancel callbacks and by checkVersionAndProceed when no check is
     * started. It does the same as the settings-logout branch.
     */
    private fun openPhoneNumberActivity() {
        // Go to Next screen
        SharedPreferenceUtils.update(
            "v2SHOW_LANG_SCREEN",
            true
        )
        startActivity(Intent(this, PhoneNumberActivity::class.java))
        finish()
    }

    private fun checkVersionAndProceed() {
        val remoteConfig = Firebase.remoteConfig
        // The latest version comes from Remote Config and is passed to Siren as the version to
        // compare against.
        val androidLatestVersion = remoteConfig.getString("androidLatestVersion")
        val siren = Siren.getInstance(applicationContext)
        siren.setSirenListener(sirenListener)
        // Only a major update forces the user to update. Minor, patch and revision changes show
        // nothing, and a version-code change offers a skip.
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE)
        siren.setMinorUpdateAlertType(SirenAlertType.NONE)
        siren.setPatchUpdateAlertType(SirenAlertType.NONE)
        siren.setRevisionUpdateAlertType(SirenAlertType.NONE)
        siren.setVersionCodeUpdateAlertType(SirenAlertType.SKIP)
        val appVersionCheckEasyInvocation =
            siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, androidLatestVersion)

        // When checkVersion returns true, this method does not navigate, and the next screen
        // depends on a listener callback.
        if (!appVersionCheckEasyInvocation) {
            openPhoneNumberActivity()
        }

    }
}
