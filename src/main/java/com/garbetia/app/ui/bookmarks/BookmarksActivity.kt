/*
 * Acts as the bookmarks hub screen. It applies fonts to its labels, then wires each button. The
 * settings and help icons open their own screens, the dashboard icon returns to the dashboard, and
 * four category buttons all open BookmarkListActivity with a different LAUNCH_MODE extra. Coach
 * marks are shown on creation when uploadCoachmarks reports them for this screen. A matching
 * activity result shows them again.
 */
package com.garbetia.app.ui.bookmarks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.Utils

class BookmarksActivity : TYBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_bookmarks)
        // The layout must be set before initUi and initListeners run, because both look up views
        // in it.
        initUi()
        initListeners()
        // The screen name is the key passed to the base class. The coach mark is shown only when
        // that call returns true.
        if (super.uploadCoachmarks("BookmarksActivity")) {
            super.showCoachmark(false)
        }
    }

    /**
     * Setup
     */

    private fun initUi() {
        // Regular
        findViewById<TextView>(R.id.bookmarks_lang_specific_label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.words_label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.sentences_label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.phoenix_label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.phoenix_stories_label).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        // Semibold
        findViewById<TextView>(R.id.bookmarks_label).typeface =
            ResourcesCompat.getFont(applicationContext, R.font.ty_sofia_pro_semi_bold)
        // disable buttons
        findViewById<RelativeLayout>(R.id.btn_phoenix).isClickable = false
        findViewById<RelativeLayout>(R.id.btn_phoenix_stories).isClickable = false
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener {
            val settingIntent = Intent(this, SettingActivity::class.java)
            startActivity(settingIntent)
            // The settings screen slides in from the left while this screen stays in place
            // underneath.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            with(Intent(this, DashboardActivity::class.java)) {
                // CLEAR_TOP removes any activities above an existing DashboardActivity in its
                // task. finish also removes this screen, so going back does not return here.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(this)
                finish()
            }
        }
        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
        // All four category buttons open the same list activity. Only the LAUNCH_MODE value
        // differs, and that value selects which bookmark list is shown.
        findViewById<RelativeLayout>(R.id.btn_bookmark_words).setOnClickListener {
            val intent = Intent(this, BookmarkListActivity::class.java)
            intent.putExtra(BookmarkListActivity.LAUNCH_MODE, BookmarkListActivity.BOOKMARK_WORDS_LIST)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.btn_bookmark_sentences).setOnClickListener {
            val intent = Intent(this, BookmarkListActivity::class.java)
            intent.putExtra(BookmarkListActivity.LAUNCH_MODE, BookmarkListActivity.BOOKMARK_SENTENCES_LIST)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.btn_phoenix).setOnClickListener {
            val intent = Intent(this, BookmarkListActivity::class.java)
            intent.putExtra(BookmarkListActivity.LAUNCH_MODE, BookmarkListActivity.BOOKMARK_PHONICS_LIST)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.btn_phoenix_stories).setOnClickListener {
            val intent = Intent(this, BookmarkListActivity::class.java)
            intent.putExtra(BookmarkListActivity.LAUNCH_MODE, BookmarkListActivity.BOOKMARK_PHONICS_STORIES_LIST)
            startActivity(intent)
        }
    }

    /**
     * Coach mark associated overrides
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result for request code 101 that came back with RESULT_OK shows the coach mark
        // again, this time passing true. Every other result is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        }
    }

}
