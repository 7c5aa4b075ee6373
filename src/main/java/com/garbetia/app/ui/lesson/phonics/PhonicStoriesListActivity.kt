/*
 * Shows the phonics stories list screen. onCreate wires the navigation buttons and the
 * RecyclerView's layout manager in initUI, then fetchStoriesList asks PhonicsServices for the
 * stories of the current course and language. The callback dismisses the progress dialog, then
 * either attaches a PhonicStoriesListAdapter for the returned list or shows an alert for an empty
 * result or an error. Tapping an unlocked row comes back through onItemClick, which opens
 * StoriesLevelDialog. Coachmarks are shown when uploadCoachmarks reports any for this screen, and
 * shown again when request 101 returns RESULT_OK.
 */
package com.garbetia.app.ui.lesson.phonics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.StoriesListResponse
import com.garbetia.app.core.services.PhonicsServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

class PhonicStoriesListActivity : TYBaseActivity(), PhonicStoriesListAdapter.OnStoryItemClickedListener {
    /**
     * Holds the dialog from the latest fetch so the callback can dismiss it; it stays null until
     * the first fetch starts.
     */
    private var progressBar: ProgressBarDialog? = null
    var phonicsServices = PhonicsServices()
    var phonicStoriesListAdapter: PhonicStoriesListAdapter? = null
    lateinit var linearLayoutManager:LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_storieslist)
        // initUI runs before the fetch so the RecyclerView already has its layout manager when the
        // callback sets the adapter.
        initUI()
        fetchStoriesList()

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        if(super.uploadCoachmarks("PhonicStoriesListActivity")){
            super.showCoachmark(false)
        }
    }

    private fun fetchStoriesList() {
        progressBar = Utils.showProgressBar(this)

        phonicsServices.fetchStoriesList(
            GarbeTiaManager.sharedInstance.currentCourse,
            TYLanguageSettings.sharedInstance.currentLanguage.id
        ) { data: List<StoriesListResponse>?, err: String? ->
            progressBar?.let { it.dismiss() }
            // If both data and err are null, the callback only dismisses the progress dialog and
            // shows nothing else.
            if(data != null) {
                if (data.size > 0) {
                    // The adapter is only created on the first successful load
                    if (phonicStoriesListAdapter == null) {
                        phonicStoriesListAdapter = PhonicStoriesListAdapter(data,this, this)
                        val rcv: RecyclerView = findViewById(R.id.recylerview_list)
                        rcv.adapter = phonicStoriesListAdapter
                    }
                } else {
                    // A non-null but empty list counts as "no stories" rather than an error.
                    Utils.showAlertDialog(this, "As of now there are no stories")
                }
            } else if(err != null) {
                Utils.showAlertDialog(this, err)
            }
        }
    }

    fun setFonts(){
        val storiesLabel  = findViewById<TextView>(R.id.stories_label)
        storiesLabel.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)

        val storiesSubLabel  = findViewById<TextView>(R.id.stories_lang_specific_label)
        storiesSubLabel.typeface = TYLanguageSettings.sharedInstance.langBoldFont()
    }

    /**
     * Only unlocked rows reach this callback, because the adapter leaves locked rows without a
     * tag.
     */
    override fun onItemClick(phonicStory: StoriesListResponse, index:Int) {
        // showNow commits the dialog transaction at once rather than queuing it.
        StoriesLevelDialog.newInstance(phonicStory,index).showNow(supportFragmentManager, "storiesleveldialog")
    }
    private fun initUI() {
        val iconDashboard = findViewById<ImageView>(R.id.img_dashboard)
        iconDashboard.setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops the current back stack, so the dashboard becomes the
            // task's only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        val hamurgerBack = findViewById<ImageView>(R.id.ham_burger_back_button)
        hamurgerBack.setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val rcv: RecyclerView = findViewById(R.id.recylerview_list)
        rcv.layoutManager = linearLayoutManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored here.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        }
    }
}
