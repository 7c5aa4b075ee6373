/*
 * Course menu screen that reads the "newCourse" extra to choose between the new-course panel and
 * the standard header, applies language-dependent fonts, wires each button to its target screen
 * and may show coachmarks through the base activity. setContentView has to run before initUi and
 * initListeners, because both look views up in that layout. Three course buttons open
 * CoursesComponentActivity and differ only in the courseType extra they pass.
 */
package com.garbetia.app.ui.courses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.recommended.RecommendedActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.Utils

class CoursesActivity : TYBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_courses)

        // The intent must carry an extras bundle for this line to succeed; the default of false
        // applies only when the bundle exists but lacks the key.
        val newCourse = intent?.extras?.getBoolean("newCourse", false)!!
        initUi(newCourse)
        initListeners()

        // The base class decides from the "CoursesActivity" key whether coachmarks are due. Here
        // showCoachmark gets false, while onActivityResult passes true.
        val uploadCoachmark = super.uploadCoachmarks("CoursesActivity")
        if (uploadCoachmark) {
            val isFinishOnBack = false
            super.showCoachmark(isFinishOnBack)
        }
    }

    private fun initUi(newUi: Boolean) {
        // When true, the header label, language label and icon are hidden and new_view is shown.
        // When false, only new_view is hidden and the header keeps its layout visibility.
        if(newUi) {
            findViewById<TextView>(R.id.courses_label).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.courses_lang_specific_label).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_courses_icon).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.new_view).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.new_view).visibility = View.INVISIBLE
        }

        // These labels take regular or bold fonts from the shared language settings, so they
        // follow the chosen language.
        findViewById<TextView>(R.id.courses_lang_specific_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.phonics_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.grammar_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        findViewById<TextView>(R.id.rl_local).typeface = TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.rl_desc).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        findViewById<TextView>(R.id.textView17).typeface = TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.textView18).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        findViewById<TextView>(R.id.conversations_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        // The main heading alone uses a fixed bundled font, whatever the language.
        findViewById<TextView>(R.id.courses_label).typeface = ResourcesCompat.getFont(applicationContext, R.font.ty_sofia_pro_semi_bold)
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ham_burger_side_menu).setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            // activity  specific animations
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }

        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // CLEAR_TOP with NEW_TASK drops activities above an existing dashboard, and finish()
            // removes this screen too, so back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            this.finish()
        }

        findViewById<ConstraintLayout>(R.id.btn_phonics).setOnClickListener {
            val intent = Intent(this, CoursesComponentActivity::class.java)
            // The lessonType of the Module entry tells CoursesComponentActivity which course to
            // show; grammar and conversations below differ only in this value.
            intent.putExtra("courseType", Module.PHONICS.lessonType)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this@CoursesActivity)
        }

        findViewById<RelativeLayout>(R.id.btn_grammar).setOnClickListener {
            val intent = Intent(this, CoursesComponentActivity::class.java)
            intent.putExtra("courseType", Module.GRAMMAR.lessonType)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.btn_conversations).setOnClickListener {
            val intent = Intent(this, CoursesComponentActivity::class.java)
            intent.putExtra("courseType", Module.CONVERSATION.lessonType)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.recommended_circle).setOnClickListener {
            val intent = Intent(this, RecommendedActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Coachmarks are shown again only for request code 101 with RESULT_OK; every other result
        // is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val isFinishOnBack = true
            super.showCoachmark(isFinishOnBack)
        }
    }
}
