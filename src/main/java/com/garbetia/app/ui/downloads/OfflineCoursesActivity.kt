/*
 * Shows the lessons cached on the device for one course module, picked by the "courseType" intent
 * extra, as a list with open, delete and navigation actions. onCreate sends control to one of four
 * init methods. Each one inflates that module's layout, loads its cached lessons into an
 * OfflineCoursesAdapter, wires the buttons and coachmark, and sets fonts. The lessons list is
 * shared with the adapter, so the delete handlers clear it in place and then notify the adapter.
 * Tapping a lesson may fetch its details and then opens a start or restart dialog. That dialog
 * calls back into onLessonStarted or onLessonRestart, which launch LessonActivity.
 */
package com.garbetia.app.ui.downloads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.managers.LessonVideoManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.utility.Utils
import kotlinx.android.synthetic.main.activity_offline_conversations.*
import kotlinx.android.synthetic.main.activity_offline_grammar.*
import kotlinx.android.synthetic.main.activity_offline_phonics.*
import kotlinx.android.synthetic.main.activity_offline_vocabulary.*

class OfflineCoursesActivity : TYBaseActivity(),
        LessonDialog.OnLessonDialogFragmentClickListener,
        LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {
    // Created in lessonsServiceCall and null before that, which is why the delete handlers reach
    // it through safe calls.
    var courseComponentsAdapter: OfflineCoursesAdapter?= null
    // Must be set before lessonsServiceCall runs, because that method branches on it to choose
    // which recycler view gets the adapter.
    private lateinit var courseType : String
    var lessonServices: LessonServices = LessonServices()
    // Index of the first unlocked lesson whose status is not 2, or -1 when no lesson qualifies;
    // recomputed by setCurrentPosition.
    var currentUnlockPosition = -1
    // The adapter is given this same list object, so the delete-all handlers empty it with
    // removeAll rather than reassigning it; a new list would leave the adapter showing the old
    // rows.
    internal var lessons = ArrayList<Lesson>()

    // When the dialog passes a component, the copy's current component is set to it and its
    // subcomponent cleared, so the lesson resumes at the start of that component; with null, the
    // status is left untouched. shouldResume is always true here.
    override fun onLessonRestart(lesson: Lesson, selectedComponent:String?, selectedSubComponent:String?) {
        val intent = Intent(this, LessonActivity::class.java)
        val lessonCopy = lesson.copy()
        selectedComponent?.let { lessonCopy.status.currentComponent = selectedComponent
            lessonCopy.status.currentSubComponent= null }
        intent.putExtra("lesson", lessonCopy)
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }

    // Passes the dialog's resume choice straight through to LessonActivity.
    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        // The value is compared below with contentEquals against each module's lessonType; if
        // nothing matches, no init runs and no content view is set.
        courseType=intent.getStringExtra("courseType")

        if(courseType.contentEquals(Module.CONVERSATION.lessonType)) {
           initConversation()
        } else if(courseType.contentEquals(Module.PHONICS.lessonType)) {
            initPhonics()
        } else if(courseType.contentEquals(Module.GRAMMAR.lessonType)) {
            initGrammar()
        } else if(courseType.contentEquals(Module.VOCABULARY.lessonType)) {
            initVocabulary()
        }
    }
    private fun initConversation() {
        // The layout must be inflated before lessonsServiceCall, because that method reaches the
        // recycler view through this layout's synthetic view properties.
        setContentView(R.layout.activity_offline_conversations)
        lessonsServiceCall(Module.CONVERSATION.lessonType)

        ham_burger_conversations.setOnClickListener {
            finish()
        }
        img_dashboard_conversations.setOnClickListener {
            openDashboard()
        }

        // open contextual help
        helperYakConversation.setOnClickListener{
            Utils.openContextualHelpActivity(this)
        }

        // The coachmark is shown only when uploadCoachmarks returns true for this screen key;
        // onActivityResult can show it again, passing true.
        if (super.uploadCoachmarks("OfflineConversationActivity")) {
            super.showCoachmark(false)
        }

        // On confirmation, the conversation downloads and videos are removed from both managers,
        // then the shared list is emptied in place so the adapter shows no rows; the negative
        // button does nothing.
        imgDeleteAllLesson.setOnClickListener{
            var message = getString(R.string.lang_delete_all_lessons_warning)
            Utils.showConfirmDialog(this, message, { dialog, which ->
                LessonDownloadManager.getSharedInstance()
                        .remove(Module.CONVERSATION.lessonType)
                LessonVideoManager.getSharedInstance()
                    .remove(Module.CONVERSATION.lessonType)
                lessons.removeAll { true }
                courseComponentsAdapter?.notifyDataSetChanged()
            }, {dialog, which ->})
        }
        setFontsForConversation()
    }

    private fun initPhonics() {
        setContentView(R.layout.activity_offline_phonics)
        lessonsServiceCall(Module.PHONICS.lessonType)
        ham_burger_phonics.setOnClickListener {
            finish()
        }
        img_dashboard_phonics.setOnClickListener {
            openDashboard()
        }

        // open contextual help
        helperYakPhonics.setOnClickListener{
            Utils.openContextualHelpActivity(this)
        }

        if (super.uploadCoachmarks("OfflinePhonicsActivity")) {
            super.showCoachmark(false)
        }
        // Same delete-all flow as conversations, scoped to the phonics module.
        imgDeleteAllPhonicsLesson.setOnClickListener{
            var message = getString(R.string.lang_delete_all_lessons_warning)
            Utils.showConfirmDialog(this, message, { dialog, which ->
                LessonDownloadManager.getSharedInstance()
                        .remove(Module.PHONICS.lessonType)
                LessonVideoManager.getSharedInstance()
                    .remove(Module.PHONICS.lessonType)
                lessons.removeAll { true }
                courseComponentsAdapter?.notifyDataSetChanged()
            }, {dialog, which ->})
        }
        setFontsForPhonics()
    }

    private fun initGrammar() {
        setContentView(R.layout.activity_offline_grammar)
        lessonsServiceCall(Module.GRAMMAR.lessonType)
        ham_burger_grammar.setOnClickListener {
            finish()
        }
        img_dashboard_grammar.setOnClickListener {
            openDashboard()
        }

        // open contextual help
        helperYakGrammar.setOnClickListener{
            Utils.openContextualHelpActivity(this)
        }

        if (super.uploadCoachmarks("OfflineGrammarActivity")) {
            super.showCoachmark(false)
        }
        // Same delete-all flow, scoped to the grammar module.
        imgDeleteAllGrammarLesson.setOnClickListener{
            var message = getString(R.string.lang_delete_all_lessons_warning)
            Utils.showConfirmDialog(this, message, { dialog, which ->
                LessonDownloadManager.getSharedInstance()
                        .remove(Module.GRAMMAR.lessonType)
                LessonVideoManager.getSharedInstance()
                    .remove(Module.GRAMMAR.lessonType)
                lessons.removeAll { true }
                courseComponentsAdapter?.notifyDataSetChanged()
            }, {dialog, which ->})
        }
        setFontsForGrammar()
    }

    // Unlike the other three modules, vocabulary wires no delete-all button and sets no
    // delete-text font.
    private fun initVocabulary() {
        setContentView(R.layout.activity_offline_vocabulary)
        lessonsServiceCall(Module.VOCABULARY.lessonType)
        ham_burger_vocab.setOnClickListener {
            finish()
        }
        img_dashboard_vocab.setOnClickListener {
            openDashboard()
        }

        if (super.uploadCoachmarks("OfflineVocabularyActivity")) {
            super.showCoachmark(false)
        }

        // open contextual help
        helperYakVocabulary.setOnClickListener{
            Utils.openContextualHelpActivity(this)
        }

        setFontsForVocabulary()
    }
    private fun setFontsForPhonics() {
        title_phonics.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)

        lang_title_phonics.typeface = TYLanguageSettings.getSharedInstance().langBoldFont()
        txtDeleteAllPhonicsLesson.typeface=TYLanguageSettings.getSharedInstance().langRegularFont()
    }

    private fun setFontsForGrammar() {
        title_grammar.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        lang_title_grammar.typeface = TYLanguageSettings.getSharedInstance().langBoldFont()
        txtDeleteAllGrammarLesson.typeface=TYLanguageSettings.getSharedInstance().langRegularFont()
    }

    private fun setFontsForConversation() {
        title_conversations.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        lang_title_conversations.typeface = TYLanguageSettings.getSharedInstance().langBoldFont()
        txtDeleteAllLesson.typeface=TYLanguageSettings.getSharedInstance().langRegularFont()
        // Only the conversation layout has a lessonCount view to style.
        lessonCount.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
    }

    private fun setFontsForVocabulary() {
        title_vocabulary.typeface = ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
        lang_title_vocab.typeface = TYLanguageSettings.getSharedInstance().langBoldFont()
    }

    // Loads the module's cached lessons from courseDao and casts the result to ArrayList so it can
    // be shared with the adapter and cleared in place. The adapter gets two callbacks: a tap opens
    // the lesson, and the second removes that lesson's video and refreshes the list. The recycler
    // view is chosen by courseType, not by the module argument.
    private fun lessonsServiceCall(module: String) {
        lessons = GarbeTiaDatabase.getInstance().courseDao().getCachedLessons(module) as ArrayList<Lesson>
        setCurrentPosition(lessons)
        courseComponentsAdapter = OfflineCoursesAdapter(lessons, this,
                { lesson -> selectedLesson(lesson) },
                { lesson ->
                    LessonVideoManager.getSharedInstance().remove(lesson)
                    courseComponentsAdapter?.notifyDataSetChanged()
                })
        getCompletedLessons(lessons)

        if(courseType.contentEquals(Module.CONVERSATION.lessonType)) {
            recycler_view_conversation.layoutManager = LinearLayoutManager(this)
            recycler_view_conversation.adapter = courseComponentsAdapter
        } else if(courseType.contentEquals(Module.PHONICS.lessonType)) {
            recycler_view_phonics.layoutManager = LinearLayoutManager(this)
            recycler_view_phonics.adapter = courseComponentsAdapter
        } else if(courseType.contentEquals(Module.GRAMMAR.lessonType)) {
            recycler_view_grammar.layoutManager = LinearLayoutManager(this)
            recycler_view_grammar.adapter = courseComponentsAdapter
        } else if(courseType.contentEquals(Module.VOCABULARY.lessonType)) {
            recycler_view_vocab.layoutManager = LinearLayoutManager(this)
            recycler_view_vocab.adapter = courseComponentsAdapter
        }
    }
    // Counts lessons whose status.status is 2; for statuses [2, 1, 0, 2] the result is 2. An empty
    // list gives 0.
    private fun getCompletedLessons(lessons: ArrayList<Lesson>): Int {
        var count = 0
        for (l in lessons) {
            if (l.status.status == 2) {
                count++

            }
        }
        return count
    }
    // Picks the first lesson that is unlocked and whose status is not 2, and also stores it as the
    // current user's currentLesson. For unlockStatus [true, true, false] with statuses [2, 0, 0],
    // the result is index 1. currentSet makes later matches skip, although the loop still runs to
    // the end. A null current user leaves only the position set.
    private fun setCurrentPosition(lessons: ArrayList<Lesson>) {
        var currentSet = false
        currentUnlockPosition = -1
        for ((index, l) in lessons.withIndex()) {
            if (l.unlockStatus && l.status.status != 2 && !currentSet) {
                currentUnlockPosition = index
                val user= GarbeTiaManager.getSharedInstance().currentUser
                user?.let { it.currentLesson=l }
                currentSet = true
            }
        }
    }

    // Lessons that already carry details open their dialog at once. Otherwise a progress dialog is
    // shown and the details are fetched. On success they are stored on the lesson object, so later
    // taps skip the fetch. The dialog is opened only if the fragment manager's state is not saved,
    // since showing a fragment after state is saved throws IllegalStateException. When both
    // details and error are null, only the progress dialog is dismissed.
    private fun selectedLesson(lesson: Lesson) {
        // fire event
        CleverTapEvents.getSharedInstance().tapALesson(lesson)

        if (lesson.details != null) {
            openLessonDialog(lesson)
            return
        }
        val progressDialog = Utils.showProgressBar(this)
        lessonServices.fetchLessonDetails(lesson.lessonId) { moduleDetails: LessonDetails?, errorMessage: String? ->
            progressDialog.dismiss()
            if(moduleDetails!=null) {
                lesson.details = moduleDetails
                if (!supportFragmentManager.isStateSaved) openLessonDialog(lesson)
            } else if (errorMessage!= null) {
                Utils.showAlertDialog(this, errorMessage)
            }
        }
    }
    // The tag lookup stops a second lesson dialog from stacking when taps come faster than the
    // first one appears.
    private fun openLessonDialog(lesson: Lesson) {
        val contains = supportFragmentManager.findFragmentByTag("lessonDialog") != null
        if(contains) {
            return
        }
        // Status 1 or 2 gets the restart dialog, which can resume at a chosen component; any other
        // status gets the plain start dialog.
        if(lesson.status.status == 2 || lesson.status.status == 1) {
            val recreateDialogFragment = LessonRecreateDialog.newInstance(lesson, false)
            recreateDialogFragment.showNow(this.supportFragmentManager, "lessonDialog")
        } else {
            val dialogFragment = LessonDialog.newInstance(lesson, false)
            dialogFragment.showNow(this.supportFragmentManager, "lessonDialog")
        }
    }
    private fun openDashboard() {
        val i = Intent(this, DashboardActivity::class.java)
        // CLEAR_TOP removes activities above an existing dashboard instance, and finish() then
        // closes this screen too.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK re-shows the coachmark, this time passing true;
        // other results are ignored.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK ) {
           super.showCoachmark(true)
        }

    }
}
