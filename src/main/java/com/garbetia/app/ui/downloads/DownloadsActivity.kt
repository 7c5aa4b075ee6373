/*
 * Shows how many lessons are cached for each course module and in total, and routes to the offline
 * course list, the settings side menu or the dashboard. onCreate sets up fonts, contextual help,
 * coachmarks and the navigation icons. onResume rebuilds the module rows from the database each
 * time the screen returns, so the counts stay current. Each row is a pair of a module lesson type
 * and a count string, passed to DownloadsAdapter with a click callback that opens the chosen
 * module.
 */
package com.garbetia.app.ui.downloads

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.settings.SettingActivity
import com.garbetia.app.utility.Utils

/**
 * Downloads screen displays a list of modules with the number of lessons downloaded for each.
 *
 */
class DownloadsActivity : TYBaseActivity() {
    private lateinit var downloadsAdapter: DownloadsAdapter
    /**
     * Reused across resumes; displayAllModules clears and refills it in a fixed order:
     * conversation, grammar, phonics, vocabulary.
     */
    private var moduleList = ArrayList<Pair<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)

        setContentView(R.layout.activity_downloads)

        setFonts()

        val contextualHelpButton: ImageView = findViewById(R.id.helperYak)
        contextualHelpButton.setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        // When the base class reports true for this screen's key, the coachmark is shown with
        // false. The result handler for request 101 shows it with true instead.
        val isDownloadCoachmarkViewed = super.uploadCoachmarks("DownloadsActivity")
        if (isDownloadCoachmarkViewed) {
            super.showCoachmark(false)
        }

        val burgerMenuIcon = findViewById<ImageView>(R.id.ham_burger_sidemenu)

        burgerMenuIcon.setOnClickListener {
            openSideMenu()
        }

        val dashboardIcon = findViewById<ImageView>(R.id.img_dashboard)
        dashboardIcon.setOnClickListener {
            openDashboard()
        }
    }

    override fun onResume() {
        super.onResume()
        displayAllModules()
    }

    /**
     * Back opens the settings side menu and finishes this screen instead of returning to the
     * previous one.
     */
    override fun onBackPressed() {
        openSideMenu()
        finish()
    }

    // Sets title font and lesson count font
    private fun setFonts() {
        // Set custom font
        val downloadsTitle: TextView = findViewById(R.id.titleDownloads)
        downloadsTitle.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        val lessonCount: TextView = findViewById(R.id.lessonCount)
        lessonCount.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_light)

        //set lang font
        val langDownloadsTitle: TextView = findViewById(R.id.langTitleDownloads)
        langDownloadsTitle.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()
    }

    // Returns number of lessons downloaded for a specific module
    private fun getLessonCount(module: String): String {
        // The count is the size of the cached lesson list for the given module, returned as text;
        // for example, 3 cached lessons give "3".
        return GarbeTiaDatabase.getInstance().courseDao().getCachedLessons(module).size.toString()
    }

    // Returns number of lessons downloaded for all modules
    private fun getLessonCount(): String {
        return GarbeTiaDatabase.getInstance().courseDao().getCachedLessons().size.toString()
    }

    // Displays number of lessons downloaded for each module on the screen
    private fun displayAllModules() {
        val lessonCount: TextView = findViewById(R.id.lessonCount)
        lessonCount.text = getLessonCount()
        // Clearing first stops repeated onResume calls from adding duplicate rows.
        moduleList.clear()
        moduleList.add(Pair(Module.CONVERSATION.lessonType, getLessonCount(Module.CONVERSATION.lessonType)))
        moduleList.add(Pair(Module.GRAMMAR.lessonType, getLessonCount(Module.GRAMMAR.lessonType)))
        moduleList.add(Pair(Module.PHONICS.lessonType, getLessonCount(Module.PHONICS.lessonType)))
        moduleList.add(Pair(Module.VOCABULARY.lessonType, getLessonCount(Module.VOCABULARY.lessonType)))
        val recyclerViewDownloads: RecyclerView = findViewById(R.id.recyclerViewDownloads)
        recyclerViewDownloads.layoutManager = LinearLayoutManager(this)
        // A new adapter is built on each call, so the list always reflects the refilled
        // moduleList.
        downloadsAdapter = DownloadsAdapter(moduleList, this) {
            moduleClicked(it)
        }
        recyclerViewDownloads.adapter = downloadsAdapter
    }

    // Navigates to the OfflineCoursesActivity according to the module selected
    private fun moduleClicked(moduleName: String) {
        val intent = Intent(this, OfflineCoursesActivity::class.java)
        intent.putExtra("courseType", moduleName)
        startActivity(intent)
    }

    // slide side menu to open
    private fun openSideMenu() {
        startActivity(Intent(this, SettingActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay)
    }

    private fun openDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TOP removes any activities above an existing dashboard instance. Together with
        // finish, back from the dashboard does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request code 101 with RESULT_OK shows the coachmark again; all other codes and
            // results are ignored.
            101 -> {
                if (resultCode == RESULT_OK) {
                    super.showCoachmark(true)
                }
            }
        }
    }
}
