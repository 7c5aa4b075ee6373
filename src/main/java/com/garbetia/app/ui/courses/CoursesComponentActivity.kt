/*
 * Shows one course module, conversation, phonics or grammar, picked by the "courseType" intent
 * extra. onCreate inflates that module's layout and wires its buttons. Every onResume refetches
 * the module's lessons and rebuilds the list, the completed count and the current-lesson label. A
 * tap on a list row or the play button runs selectedLesson, then pretestValidatorDialog, and ends
 * in a lesson dialog or the pretest activity; dialog callbacks and onActivityResult then start
 * LessonActivity or reopen the dialog. The fetch callback writes lessons, currentUnlockPosition
 * and selectedLessonIndex, and the click handlers read them; a courseType matching no module sets
 * no layout and fetches nothing.
 */
package com.garbetia.app.ui.courses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonPreTestManager
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.lesson.phonics.PhonicStoriesListActivity
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the listener for both lesson dialogs: LessonDialog reports starts through
 * onLessonStarted, and LessonRecreateDialog reports restarts through onLessonRestart.
 */
class CoursesComponentActivity : TYBaseActivity(), LessonDialog.OnLessonDialogFragmentClickListener,
    LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {

    /**
     * Holds the progress dialog from the latest lessonsServiceCall; the fetch callback dismisses
     * it.
     */
    internal var progressBar: ProgressBarDialog? = null
    var courseComponentsAdapter: CourseComponentsAdapter? = null

    /**
     * Index of the lesson last passed to selectedLesson; the next fetch scrolls the list back to
     * it.
     */
    internal var selectedLessonIndex: Int = 0

    private val courseServices = CourseServices()
    var lessonServices: LessonServices = LessonServices()
    /**
     * Index in lessons of the first unlocked lesson whose status isn't 2, or -1 while there is
     * none; the fetch callback moves -1 to 0 after drawing the label.
     */
    var currentUnlockPosition: Int = -1
    private lateinit var courseType: String
    /**
     * Replaced wholesale on each successful fetch; the play buttons index into it with
     * currentUnlockPosition.
     */
    internal var lessons = ArrayList<Lesson>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.protectContent(window)

        // courseType is lateinit, so it must be set here before onResume reads it; the same
        // three-way match runs again in onResume and in the fetch callback.
        courseType = intent.getStringExtra("courseType")
        if (courseType.contentEquals(Module.CONVERSATION.lessonType)) {
            initConversation()
        } else if (courseType.contentEquals(Module.PHONICS.lessonType)) {
            initPhonics()
        } else if (courseType.contentEquals(Module.GRAMMAR.lessonType)) {
            initGrammar()
        }
    }

    /**
     * Called by LessonDialog; the lesson goes to LessonActivity as a Parcelable or Serializable
     * extra, with the resume flag passed through.
     */
    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intentLesson = Intent(this, LessonActivity::class.java)
        intentLesson.putExtra("lesson", lesson)
        intentLesson.putExtra("shouldResume", shouldResume)
        startActivity(intentLesson)
    }

    /**
     * Runs after onCreate and again on every return from LessonActivity, the pretest or other
     * screens, so progress changed elsewhere shows up in the list and labels.
     */
    override fun onResume() {
        super.onResume()
        if (courseType.contentEquals(Module.CONVERSATION.lessonType)) {
            lessonsServiceCall(Module.CONVERSATION.lessonType)
        } else if (courseType.contentEquals(Module.PHONICS.lessonType)) {
            lessonsServiceCall(Module.PHONICS.lessonType)
        } else if (courseType.contentEquals(Module.GRAMMAR.lessonType)) {
            lessonsServiceCall(Module.GRAMMAR.lessonType)
        }
    }

    /**
     * Called by LessonRecreateDialog, which openLessonDialog shows for status 1 or 2. When a
     * component is chosen, the lesson sent has currentComponent set to it and currentSubComponent
     * cleared; with no component the lesson goes as is. shouldResume is always true here.
     */
    override fun onLessonRestart(
        lesson: Lesson, selectedComponent: String?, selectedSubComponent: String?
    ) {
        val intentLesson = Intent(this, LessonActivity::class.java)
        val lessonCopy = lesson.copy()
        if (selectedComponent != null) {
            lessonCopy.status.currentComponent = selectedComponent
            lessonCopy.status.currentSubComponent = null
        }
        intentLesson.putExtra("lesson", lessonCopy)
        intentLesson.putExtra("shouldResume", true)
        startActivity(intentLesson)
    }

    /**
     * The PersistableBundle variant is overridden with an empty body, so this call neither reaches
     * super nor saves anything; the single-Bundle variant is not overridden.
     */
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {}

    /**
     * Lookups below depend on setContentView having run first, since each findViewById searches
     * this layout. Coachmarks show only when uploadCoachmarks returns true for this screen's key.
     */
    private fun initConversation() {
        setContentView(R.layout.activity_conversations)
        if (super.uploadCoachmarks("ConversationCourseActivity")) {
            super.showCoachmark(false)
        }

        // The hamburger icon only finishes this activity, returning to whatever screen is under
        // it.
        findViewById<ImageView>(R.id.ham_burger_conversations).setOnClickListener {
            this@CoursesComponentActivity.finish()
        }
        findViewById<ImageView>(R.id.img_dashboard_conversations).setOnClickListener {
            this@CoursesComponentActivity.openDashboard()
        }
        findViewById<ImageView>(R.id.imgConversationPlay).setOnClickListener {
            // currentUnlockPosition is set by lessonsServiceCall; a tap while lessons doesn't hold
            // that index, as with an empty module, does nothing.
            lessons.getOrNull(currentUnlockPosition)?.let { selectedLesson(it, currentUnlockPosition) }
        }
        findViewById<ImageView>(R.id.helperYakConversation).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        setFontsForConversation()

    }

    /**
     * Same layout as initConversation, plus a stories button that opens PhonicStoriesListActivity.
     */
    private fun initPhonics() {
        setContentView(R.layout.activity_phonics)
        if (super.uploadCoachmarks("PhonicsCourseActivity")) {
            super.showCoachmark(false)
        }

        findViewById<ImageView>(R.id.ham_burger_phonics).setOnClickListener {
            this@CoursesComponentActivity.finish()
        }
        findViewById<ImageView>(R.id.img_dashboard_phonics).setOnClickListener {
            this@CoursesComponentActivity.openDashboard()
        }

        findViewById<ImageView>(R.id.img_phonics_stories).setOnClickListener {
            this@CoursesComponentActivity.openPhonicsStories()
        }

        // Same guard as the conversation play button: getOrNull leaves a tap with an out-of-range
        // index doing nothing.
        findViewById<ImageView>(R.id.imgPhonicsPlay).setOnClickListener {
            lessons.getOrNull(currentUnlockPosition)?.let { selectedLesson(it, currentUnlockPosition) }

        }

        findViewById<ImageView>(R.id.helperYakPhonics).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }



        setFontsForPhonics()

    }

    private fun setFontsForPhonics() {

        // The title and count labels use bundled fixed fonts, while the lang_ and current-lesson
        // labels take bold or regular fonts from TYLanguageSettings, so they follow the user's
        // language.
        findViewById<TextView>(R.id.title_phonics).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_regular
            )
        )

        findViewById<TextView>(R.id.lang_title_phonics).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.phonicsLessonCompleted).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_light
            )
        )
        findViewById<TextView>(R.id.phonics_lang_lesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.phonicsCurrentLesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

    }

    private fun setFontsForGrammar() {

        findViewById<TextView>(R.id.title_grammar).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_regular
            )
        )

        findViewById<TextView>(R.id.lang_title_grammar).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.grammarLessonCompleted).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_light
            )
        )
        findViewById<TextView>(R.id.grammar_lang_lesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.grammarCurrentLesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

    }

    private fun setFontsForConversation() {

        findViewById<TextView>(R.id.title_conversations).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_regular
            )
        )

        findViewById<TextView>(R.id.lang_title_conversations).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        findViewById<TextView>(R.id.conversationLessonCompleted).setTypeface(
            ResourcesCompat.getFont(
                this,
                R.font.ty_sofia_pro_light
            )
        )
        findViewById<TextView>(R.id.conversation_lang_lesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        findViewById<TextView>(R.id.conversationCurrentLesson).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()

    }

    private fun openPhonicsStories() {
        val intent = Intent(this, PhonicStoriesListActivity::class.java)
        startActivity(intent)

    }

    /**
     * Same layout as initConversation, with the grammar layout and view ids.
     */
    private fun initGrammar() {
        setContentView(R.layout.activity_grammar)
        if (super.uploadCoachmarks("GrammarCourseActivity")) {
            super.showCoachmark(false)
        }
        findViewById<ImageView>(R.id.ham_burger_grammar).setOnClickListener {
            this@CoursesComponentActivity.finish()
        }
        findViewById<ImageView>(R.id.img_dashboard_grammar).setOnClickListener {
            this@CoursesComponentActivity.openDashboard()
        }
        findViewById<ImageView>(R.id.imgGrammarPlay).setOnClickListener {
            lessons.getOrNull(currentUnlockPosition)?.let { selectedLesson(it, currentUnlockPosition) }

        }

        findViewById<ImageView>(R.id.helperYakGrammar).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        setFontsForGrammar()

    }

    /**
     * The result arrives through a callback: non-null lessons fill the screen, otherwise a
     * non-null error message is shown. The adapter forwards row taps to selectedLesson with the
     * row index, the same path the play button uses.
     */
    private fun lessonsServiceCall(module: String) {
        progressBar = Utils.showProgressBar(this)
        // The course comes from GarbeTiaManager.sharedInstance.currentCourse, and module is the
        // lesson type matched in onResume.
        courseServices.fetchLessons(
            GarbeTiaManager.sharedInstance.currentCourse,
            module
        ) { it, it1 ->
            progressBar?.dismiss()
            if (it != null) {
                lessons = it
                // Must run before the labels below, because the else branches index it with the
                // currentUnlockPosition it sets.
                setCurrentPosition(it)

                courseComponentsAdapter =
                    CourseComponentsAdapter(it, this) { it, it1 ->
                        selectedLesson(it, it1)
                    }
                // Example: statuses [2, 2, 0 unlocked, 0 locked] give completedLessons 2 and
                // currentUnlockPosition 2, so the labels read "2/4" and "3." plus the third
                // lesson's localName.
                val completedLessons = getCompletedLessons(it)
                if (courseType.contentEquals(Module.CONVERSATION.lessonType)) {
                    findViewById<TextView>(R.id.conversationLessonCompleted).text =
                        "" + completedLessons.toString() + "/" + it.size


                    findViewById<RecyclerView>(R.id.recycler_view_conversation).layoutManager =
                        LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.recycler_view_conversation).adapter =
                        courseComponentsAdapter
                    findViewById<RecyclerView>(R.id.recycler_view_conversation).scrollToPosition(
                        selectedLessonIndex
                    )
                    // No unlocked, unfinished lesson: the label falls back to the first lesson
                    // (just "1." for an empty list) and the play index becomes 0.
                    if (currentUnlockPosition == -1) {
                        findViewById<TextView>(R.id.conversationCurrentLesson).text =
                            "1." + (it.firstOrNull()?.localName ?: "")
                        currentUnlockPosition = 0
                    } else {
                        findViewById<TextView>(R.id.conversationCurrentLesson).text =
                            (currentUnlockPosition + 1).toString() + "." + it[currentUnlockPosition].localName
                    }

                } else if (courseType.contentEquals(Module.PHONICS.lessonType)) {
                    findViewById<TextView>(R.id.phonicsLessonCompleted).text =
                        "" + completedLessons.toString() + "/" + it.size

                    findViewById<RecyclerView>(R.id.recycler_view_phonics).layoutManager =
                        LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.recycler_view_phonics).adapter =
                        courseComponentsAdapter
                    findViewById<RecyclerView>(R.id.recycler_view_phonics).scrollToPosition(
                        selectedLessonIndex
                    )
                    if (currentUnlockPosition == -1) {
                        findViewById<TextView>(R.id.phonicsCurrentLesson).text =
                            "1." + (it.firstOrNull()?.localName ?: "")
                        currentUnlockPosition = 0
                    } else {
                        findViewById<TextView>(R.id.phonicsCurrentLesson).text =
                            (currentUnlockPosition + 1).toString() + "." + it[currentUnlockPosition].localName
                    }

                } else if (courseType.contentEquals(Module.GRAMMAR.lessonType)) {
                    findViewById<TextView>(R.id.grammarLessonCompleted).text =
                        "" + completedLessons.toString() + "/" + it.size

                    findViewById<RecyclerView>(R.id.recycler_view_grammar).layoutManager =
                        LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.recycler_view_grammar).adapter =
                        courseComponentsAdapter
                    findViewById<RecyclerView>(R.id.recycler_view_grammar).scrollToPosition(
                        selectedLessonIndex
                    )
                    if (currentUnlockPosition == -1) {
                        findViewById<TextView>(R.id.grammarCurrentLesson).text =
                            "1." + (it.firstOrNull()?.localName ?: "")
                        currentUnlockPosition = 0
                    } else {
                        findViewById<TextView>(R.id.grammarCurrentLesson).text =
                            (currentUnlockPosition + 1).toString() + "." + it[currentUnlockPosition].localName
                    }

                }
            } else {
                // Errors whose text contains the onSaveInstanceState message are dropped without
                // an alert; any other non-null message is shown.
                if (it1 != null && !it1.contains("Can not perform this action after onSaveInstanceState")) {
                    Utils.showAlertDialog(this, it1)
                }
            }
        }
    }


    // Status 2 marks a completed lesson
    internal fun getCompletedLessons(lessons: ArrayList<Lesson>): Int {
        // Counts lessons whose status.status is exactly 2; an empty list gives 0.
        var count = 0
        lessons.withIndex().forEach {
            if (it.value.status.status == 2) {
                count = count + 1
            }
        }
        return count
    }


    /**
     * Resets currentUnlockPosition to -1, then the flag keeps only the first unlocked lesson with
     * status other than 2. That lesson also becomes the current user's currentLesson when a user
     * is set. If no lesson qualifies, the position stays -1 and currentLesson is left unchanged.
     */
    internal fun setCurrentPosition(lessons: ArrayList<Lesson>) {
        currentUnlockPosition = -1
        var flag = false
        lessons.withIndex().forEach {
            if (it.value.unlockStatus && it.value.status.status != 2 && !flag) {

                currentUnlockPosition = it.index
                flag = true
                val currentUser = GarbeTiaManager.sharedInstance.currentUser
                currentUser?.currentLesson = it.value
            }
        }

    }

    /**
     * Logs the tap and records the index for scrolling. Lessons with details already loaded go
     * straight to the pretest check; others need the network and a details fetch first.
     */
    internal fun selectedLesson(lesson: Lesson, lessonIndex: Int) {
        CleverTapEvents.sharedInstance.tapALesson(lesson)
        selectedLessonIndex = lessonIndex
        if (lesson.details != null) {
            pretestValidatorDialog(lesson)
        } else {
            if (!Utils.isNetworkAvailable(this)) {
                Utils.showAlertDialog(this, getString(R.string.lang_network_message))
                return
            }
            val pBar = Utils.showProgressBar(this)
            // Fetched details are stored on the Lesson object itself, which is shared with the
            // lessons list, so a later tap on it skips the fetch until the next refetch replaces
            // the list.
            lessonServices.fetchLessonDetails(lesson.lessonId) { details, error ->
                pBar.dismiss()
                if (details != null) {
                    lesson.details = details
                    // The dialog is skipped when the fragment manager has saved state, as a
                    // fragment commit after onSaveInstanceState throws; the details stay stored
                    // for the next tap.
                    if (!supportFragmentManager.isStateSaved) pretestValidatorDialog(lesson)
                } else {
                    // When both details and error are null, nothing further happens and the tap
                    // has no visible result.
                    if (error != null) {
                        Utils.showAlertDialog(this, error)
                    }
                }
            }
        }
    }

    /**
     * Starts LessonPreTestManager for a result; onActivityResult picks it up under
     * LessonPreTestManager.Code.
     */
    internal fun openPreTest(lesson: Lesson) {
        val intent = Intent(this, LessonPreTestManager::class.java)
        intent.putExtra("lesson", lesson)
        startActivityForResult(intent, LessonPreTestManager.Code)
    }

    /**
     * Decides between the lesson dialog and the pretest. Locked lessons, lessons without a
     * pretest, and lessons whose status isn't 0 go to the dialog. For status 0 with a pretest, an
     * ineligible user gets the dialog, a mandatory pretest shows an alert whose button opens it,
     * and an optional one asks twice before skipping.
     */
    private fun pretestValidatorDialog(lesson: Lesson) {
        if (!lesson.unlockStatus) {
            openLessonDialog(lesson)
            return
        }

        if (lesson.isPretestAvailable && lesson.status.status == 0) {
            if (!lesson.isPretestEligible) {
                openLessonDialog(lesson)
            } else {
                if (lesson.isPretestMandatory) {
                    Utils.showAlertDialog(
                        this,
                        getString(R.string.lang_pretest_mandatory_message)
                    ) { _, _ ->
                        //move to Pretest
                        openPreTest(lesson)
                    }
                } else {
                    // Declining the optional pretest opens a second confirmation. Only confirming
                    // the skip there logs skipPreTest and opens the lesson dialog; its other
                    // button still leads to the pretest.
                    Utils.showConfirmDialog(
                        this,
                        getString(R.string.lang_pretest_optional_message),
                        { _, _ ->
                            // Take Pretest
                            openPreTest(lesson)
                        },
                        { _, _ ->
                            Utils.showConfirmDialog(
                                this,
                                getString(R.string.lang_pretest_optional_confirmation_message),
                                { _, _ ->
                                    //Don't Take Pretest
                                    CleverTapEvents.sharedInstance.skipPreTest(lesson)
                                    openLessonDialog(lesson)
                                },
                                { _, _ ->
                                    openPreTest(lesson)
                                })
                        })
                }
            }
        } else {
            openLessonDialog(lesson)
        }
    }

    /**
     * The "lessonDialog" tag guard keeps a second dialog from stacking on an open one. showNow
     * commits at once, so the tag is findable by the very next call. Status 1 or 2 opens the
     * restart dialog (callback onLessonRestart), anything else the start dialog (callback
     * onLessonStarted).
     */
    internal fun openLessonDialog(lesson: Lesson) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag("lessonDialog") != null) return

        if (lesson.status.status == 2 || lesson.status.status == 1) {
            LessonRecreateDialog.newInstance(
                lesson, false
            ).showNow(supportFragmentManager, "lessonDialog")
        } else {
            LessonDialog.newInstance(
                lesson, false
            ).showNow(supportFragmentManager, "lessonDialog")

        }
    }

    /**
     * CLEAR_TOP brings back a dashboard already in the task, removing the activities above it, and
     * finish also removes this screen.
     */
    private fun openDashboard() {
        val dashboardIntent = Intent(this, DashboardActivity::class.java)
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(dashboardIntent)
        finish()
    }

    /**
     * Request 101 with RESULT_OK reshows coachmarks with true. A finished pretest returns the
     * lesson id in "lesson" and a "startLesson" flag; the lesson is reloaded from the database
     * rather than from the lessons list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        } else if (requestCode == LessonPreTestManager.Code && resultCode == RESULT_OK) {
            data ?: return
            val lessonId = data.getStringExtra("lesson")
            val isTakeLesson = data.getBooleanExtra("startLesson", false)

            val lesson = GarbeTiaDatabase.instance.courseDao().getLesson(lessonId).firstOrNull()

            if (isTakeLesson && lesson != null) {
                // Launching on Dispatchers.Main queues the dialog on the main thread rather than
                // showing it inside onActivityResult; nothing opens if the flag is false or no
                // lesson row matches the id.
                CoroutineScope(Dispatchers.Main).launch {
                    this@CoursesComponentActivity.openLessonDialog(lesson)
                }
            }
        }

    }
}
