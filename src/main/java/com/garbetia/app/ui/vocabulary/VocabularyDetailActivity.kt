/*
 * Loads one vocabulary word by the "id" extra and shows the word, its local word and its image.
 * Two lists are shown as well: word lists named after the word and word lists that contain it.
 * Both lists are turned into lessons by CategoryServices, and the rows hand this activity to the
 * adapter as the lesson dialogs' listener. Starting a lesson finishes this screen; restarting one
 * opens LessonActivity over it. Nothing loads without a network connection.
 */
package com.garbetia.app.ui.vocabulary

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.VocabDetailResponse
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.vocabulary.adapters.VocabWordListByNameAdapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

/**
 * One word found by the vocabulary search (extra "id"): the word itself, the word lists named
 * after it and the word lists that contain it. Tapping a list opens the lesson dialogs, whose
 * callbacks this screen receives.
 */
class VocabularyDetailActivity : TYBaseActivity(), LessonDialog.OnLessonDialogFragmentClickListener, LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {

    private val categoryService = CategoryServices()
    private var progressBar: ProgressBarDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_vocabulary_detail)
        setFonts()
        setOnClickListeners()

        findViewById<RecyclerView>(R.id.recycler_view_by_name).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_contains).layoutManager = LinearLayoutManager(this)

        // The "id" extra is required: the !! throws when it is missing.
        loadVocabDetails(intent.getStringExtra("id")!!)

        // The coachmark is shown only when uploadCoachmarks returns true for this screen's name.
        if (uploadCoachmarks("VocabularyDetailActivity")) {
            showCoachmark(false)
        }
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txt_word).typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold)
        findViewById<TextView>(R.id.txt_local_word).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.title_by_name).typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        findViewById<TextView>(R.id.title_contains).typeface =
            ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
    }

    private fun setOnClickListeners() {
        // This icon closes the screen and goes back, not to a side menu.
        findViewById<ImageView>(R.id.ham_burger_sidemenu).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        findViewById<ImageView>(R.id.img_dashboard).setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // As on the category list, the dashboard becomes the only activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun loadVocabDetails(id: String) {
        // Offline, only a message is shown and both lists stay empty.
        if (Utils.isNetworkAvailable(this)) {
            progressBar = Utils.showProgressBar(this)
            categoryService.getVocabDetails(id) { result: VocabDetailResponse?, serviceError: String? ->
                progressBar?.dismiss()
                if (result != null) {
                    showVocabDetails(result)
                } else if (serviceError != null) {
                    Utils.showAlertDialog(this, serviceError)
                }
            }
        } else {
            Utils.showAlertDialog(this, getString(R.string.lang_network_message))
        }
    }

    private fun showVocabDetails(details: VocabDetailResponse) {
        findViewById<TextView>(R.id.txt_word).text = details.word.eWord
        findViewById<TextView>(R.id.txt_local_word).text = details.word.localWord
        // The placeholder shows while the image loads and when the path is null.
        ImageLoader.get().load(details.word.image)
            .placeholder(R.drawable.place_holder)
            .into(findViewById<ImageView>(R.id.img_word))

        // Both lists become word-list lessons, as on the category list, so the lesson dialogs can
        // open them.
        findViewById<RecyclerView>(R.id.recycler_view_by_name).adapter =
            VocabWordListByNameAdapter(categoryService.convertWordListToLesson(details.wordListByName, null), this)
        // Both adapters get this activity, which receives the lesson dialog callbacks.
        findViewById<RecyclerView>(R.id.recycler_view_contains).adapter =
            VocabWordListByNameAdapter(categoryService.convertWordListToLesson(details.wordListContains, null), this)
    }

    /**
     * Opens the lesson at the position chosen in the dialog, then finishes, so back from the
     * lesson does not return here.
     */
    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
        finish()
    }

    override fun onLessonRestart(
        lesson: Lesson,
        selectedComponent: String?,
        selectedSubComponent: String?
    ) {
        // Unlike onLessonStarted, this one does not finish, so this screen stays under the lesson.
        val intent = Intent(this, LessonActivity::class.java)
        val freshLesson = lesson.copy()
        // A chosen component restarts there from its first sub component; with none, the saved
        // position is kept.
        if (selectedComponent != null) {
            freshLesson.status.currentComponent = selectedComponent
            freshLesson.status.currentSubComponent = null
        }
        intent.putExtra("lesson", freshLesson)
        // shouldResume is always true here, so LessonActivity starts from the position held in
        // status.
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 101 shows the coachmark again. Other results are
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            showCoachmark(true)
        }
    }
}
