/*
 * Lets the user pick a mastery module (conversation, grammar, vocabulary or phonics) from a
 * drop-down list and opens the matching exercise screen once they confirm a warning dialog.
 * onCreate builds the list labels first, then the adapter, fonts and click listeners, and finally
 * may show coachmarks. The chosen label string is matched back to a module, whose lessonType goes
 * to the exercise screen under the MODULE extra key. The list's visibility is the only state that
 * the label, the drop-down arrow and item clicks all change.
 */
package com.garbetia.app.ui.mastery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.Utils

import java.util.ArrayList

/**
 * Intent extra key used by both the vocabulary launch and openMasteryExercise, so the exercise
 * screens read the module under one name.
 */
private const val MODULE = "module"

class MasteryActivity : TYBaseActivity() {

    /**
     * Holds the localized labels in display order; indexes from the adapter's click callback map
     * straight into this list.
     */
    lateinit var displayList: ArrayList<String>
    var masteryPickoneListAdapter: MasteryPickoneListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so the window is protected before any content is shown.
        Utils.protectContent(window)
        setContentView(R.layout.activity_mastery_view)
        // Must run before initUI, because the adapter is built from displayList, and reading this
        // lateinit property unset would throw.
        prepareListData()
        initUI()
        setFonts()
        initListeners()
        // Coachmarks appear only if uploadCoachmarks returns true; onActivityResult can show them
        // again later.
        if (super.uploadCoachmarks("MasteryActivity")) {
            super.showCoachmark(false)
        }
    }

    private fun initUI() {
        CleverTapEvents.sharedInstance.openMastery()
        // The adapter and layout manager are set up only once, while no adapter exists yet.
        if (masteryPickoneListAdapter==null) {
            findViewById<RecyclerView>(R.id.pick_one_recycler_view).layoutManager =
                LinearLayoutManager(this)
            masteryPickoneListAdapter = MasteryPickoneListAdapter(
                displayList,
                this,
                { i: Int -> listItemClicked(i) }
            )
            findViewById<RecyclerView>(R.id.pick_one_recycler_view).adapter =
                masteryPickoneListAdapter
        }
        findViewById<ImageView>(R.id.record_mic_bkg).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.alpha_mastery_concentric_circle
            )
        )
    }

    /**
     * Collapses the list, shows the chosen label, then finds the module by comparing the label
     * with each localized string; for example, i = 2 gives lang_vocabulary under prepareListData's
     * order. A label that matches no string does nothing beyond collapsing the list.
     */
    private fun listItemClicked(i: Int) {
        findViewById<RecyclerView>(R.id.pick_one_recycler_view).visibility = View.GONE
        findViewById<TextView>(R.id.pick_one_label).text = displayList[i]
        val listItem = displayList[i]
        if (listItem == getString(R.string.lang_conversation)) {
            openMasteryExercise(Module.CONVERSATION.lessonType)
        } else if (listItem == getString(R.string.lang_grammar)) {
            openMasteryExercise(Module.GRAMMAR.lessonType)
        }
        else if(listItem == getString(R.string.lang_vocabulary)){
            val str = getString(R.string.lang_mastery_warning)
            // Vocabulary opens MasteryWordExerciseActivity instead of MasteryExerciseActivity, but
            // uses the same warning text and confirm flow.
            Utils.showConfirmDialog(this, str, { _, _ ->
                startActivity(Intent(this, MasteryWordExerciseActivity::class.java).putExtra(MODULE, Module.VOCABULARY.lessonType))
            }, { _, _ -> })
        }
        else if(listItem == getString(R.string.lang_phonics)){
            openMasteryExercise(Module.PHONICS.lessonType)
        }
    }

    /**
     * Starts the exercise only from the dialog's positive button; the negative handler is empty,
     * so cancelling leaves the user on this screen.
     */
    private fun openMasteryExercise(moduleName:String) {
        val str = getString(R.string.lang_mastery_warning)
        Utils.showConfirmDialog(this, str, { _, _ ->
            startActivity(Intent(this, MasteryExerciseActivity::class.java).putExtra(MODULE, moduleName))
        }, { _, _ -> })
    }

    private fun prepareListData() {
        // The insertion order sets the index for each list row: conversation 0, grammar 1,
        // vocabulary 2, phonics 3.
        displayList = ArrayList()
        displayList.add(getString(R.string.lang_conversation));
        displayList.add(getString(R.string.lang_grammar));
        displayList.add(getString(R.string.lang_vocabulary));
        displayList.add(getString(R.string.lang_phonics));
    }

    private fun setFonts() {
        // Some labels use the fixed bundled font, and the others use the font that
        // TYLanguageSettings returns for the current language.
        findViewById<TextView>(R.id.label_one).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        findViewById<TextView>(R.id.label_two).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.label_three).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.label_five).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.pick_one_label).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.or_label).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        findViewById<TextView>(R.id.label_four).typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        findViewById<TextView>(R.id.label_five).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.ham_burger_side_menu).setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
        }
        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            CleverTapEvents.sharedInstance.closeMastery()
            val intent = Intent(this, DashboardActivity::class.java)
            // With CLEAR_TOP, activities above an existing DashboardActivity are removed, and
            // finish() also closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.pick_one_label).setOnClickListener {
            // Toggles the list between VISIBLE and GONE, so a tap on the label either opens or
            // collapses the picker.
            if (findViewById<RecyclerView>(R.id.pick_one_recycler_view).visibility != View.VISIBLE) {
                findViewById<RecyclerView>(R.id.pick_one_recycler_view).visibility =
                    View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.pick_one_recycler_view).visibility =
                    View.GONE
            }
        }
        findViewById<ImageView>(R.id.img_drop_down).setOnClickListener {
            // The arrow reuses the label's click handler, so both controls toggle the same way.
            findViewById<TextView>(R.id.pick_one_label).performClick()
        }
        findViewById<ImageView>(R.id.mastery_icon).setOnClickListener {
            openMasteryExercise("")
        }
        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Shows the coachmark again only for request code 101 with RESULT_OK; every other result
        // is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        }
    }
}
