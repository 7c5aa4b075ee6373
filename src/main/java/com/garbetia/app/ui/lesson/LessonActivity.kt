/*
 * Plays a lesson as a sequence of component fragments, one at a time. onCreate reads the lesson
 * from the intent, builds the component list from the lesson's component names, picks a starting
 * index (resuming at the saved component if asked) and shows the first fragment. Components report
 * back through the listener callbacks or through activity results. Completing an ordinary
 * component advances with showNextComponent, while the lesson's end component fetches status and
 * course lessons and shows a score card whose closing advances again. currentComponentIndex and
 * currentSubcomponent are shared state that showNextComponent reads, advances and clears.
 */
package com.garbetia.app.ui.lesson

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.WordList
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.LessonEventsService
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.LessonTrackerService
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LessonActivity : AppCompatActivity(), LessonComponentListener,
    LessonScoreCard.OnLessonScoreCardDialogClickListener {
    private val lessonTrackerService = LessonTrackerService()
    /**
     * Read from the intent in onCreate; only true makes setCurrentIndex look for a saved position.
     */
    var shouldResume: Boolean? = null
    var components = arrayListOf<ComponentInfo>()
    /**
     * Holds the last shown position; showNextComponent increments before reading, so -1 means the
     * next fragment shown is index 0.
     */
    var currentComponentIndex = -1
    var lesson: Lesson? = null
    /**
     * Handed to the next fragment once, then cleared by showNextComponent after that fragment is
     * committed.
     */
    var currentSubcomponent: String? = null
    val courseServices = CourseServices()
    val lessonEventsService = LessonEventsService()

    /**
     * Advancing past the end component ends the activity when that component is the last one,
     * because showNextComponent finishes once the index reaches the list size.
     */
    override fun onLessonScoreCardClosed(stars: Float) {
        LessonComponentEvents.sharedInstance.closeLessonScore(stars, lesson)
        showNextComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(getWindow())
        setContentView(R.layout.activity_lesson)
        val nullableLesson = intent.getParcelableExtra<Parcelable>("lesson")
        // The intent must carry a Lesson under "lesson"; a missing extra makes this cast throw.
        lesson = nullableLesson as Lesson
        shouldResume = intent.getBooleanExtra("shouldResume", false)
        // Order matters: components must exist before setCurrentIndex searches them, and the index
        // must be set before showNextComponent increments it.
        loadComponentInfo()
        setCurrentIndex()
        showNextComponent()
    }


    override fun onComponentStarted(currentComponentIndex: Int, subComponent: String?) {
        lesson?.let {
            // The index must lie within components, or this lookup throws.
            val componentInfo = components[currentComponentIndex]
            lessonTrackerService.componentStarted(lesson!!, componentInfo, subComponent)
            lessonEventsService.componentStarted(lesson!!, componentInfo, subComponent)
        }
    }

    override fun onComponentCancelled(currentComponentIndex: Int, subComponent: String?) {
        lesson?.let {
            val componentInfo = components[currentComponentIndex]
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            // finish() does not stop this method, so the cancel event is still recorded after
            // navigation starts.
            lessonEventsService.componentCancelled(lesson!!, componentInfo, subComponent)
        }
    }

    override fun onComponentCompleted(currentComponentIndex: Int, completeComponentAndDontOpenNextComponent: Boolean) {
        lesson?.let {
            var currentLesson = lesson!!
            val componentInfo = components[currentComponentIndex]

            lessonEventsService.componentCompleted(currentLesson, componentInfo, "")

            if (completeComponentAndDontOpenNextComponent) {
                // With the flag set, the following component is saved as the lesson's position
                // without being shown. Example: index 2 of 5 saves components[3].name. On the last
                // component getOrNull gives null and nothing is saved.
                components.getOrNull(currentComponentIndex + 1)?.let { nextComponent ->
                LessonServices().updateLessonCompletionStatusBasedOnCurrentComponentAndCurrentSubComponent(currentLesson.lessonId, nextComponent.name, null) }
            } else {
                // Only the component named as the lesson's end component starts the score-card
                // flow; any other component just advances.
                if (componentInfo.name == lesson?.details?.lessonEndComponent) {
                    // The progress dialog stays up until both the status and the course lessons
                    // have come back.
                    val dialog = Utils.showProgressBar(this)
                    lessonTrackerService.componentCompleted(lesson!!, componentInfo, currentSubcomponent)
                    // A null isBonus does not equal false, so bonus lessons and lessons with no
                    // bonus flag both skip the score card and advance.
                    if (lesson?.details?.isBonus == false) {
                        lessonTrackerService.fetchLessonStatus(currentLesson) { lStatus, error ->
                            courseServices.fetchLessonsFromServer(GarbeTiaManager.sharedInstance.currentCourse, null) { courseLessons, _ ->
                                dialog.dismiss()
                                // Without a lesson status no score card is shown and the lesson
                                // simply moves on.
                                if (lStatus != null) {
                                    lessonEventsService.completeLesson(lStatus, currentLesson)

                                    // The pit stop's word lists are looked up only when the
                                    // display name is empty and a pit stop id is set.
                                    if (currentLesson.displayName == "" && Utils.showingPitStopId != null) {
                                        // Copied to a local because the shared id is cleared right
                                        // after the request is made, possibly before the callback
                                        // runs.
                                        val pitstopId = Utils.showingPitStopId!!
                                        WordListServices().getWordListsForPitstop(Utils.showingPitStopId!!) { wordList, _ ->
                                            // The pit stop is complete only when every word list in it is complete
                                            var isAllComplete = true
                                            if (wordList != null) {
                                                wordList.forEach {
                                                    // Any word list whose status is not 2, including one
                                                    // with a null status, clears isAllComplete.
                                                    if (it.status?.status != 2) {
                                                        isAllComplete = false
                                                    }
                                                    // The word list whose name matches the lesson's
                                                    // eName replaces currentLesson, so the score card
                                                    // shows the converted lesson; if several match, the
                                                    // last one wins.
                                                    if (it.name == currentLesson.eName) {
                                                        val lessonList = CategoryServices().convertWordListToLesson(arrayListOf<WordList>(it), null)
                                                        currentLesson = lessonList[0]
                                                    }
                                                }

                                                if (isAllComplete == true) {
                                                    WordListServices().completePitStop(pitstopId, lesson)
                                                }

                                                // The score card is shown whether or not any word
                                                // list matched.
                                                LessonScoreCard.newInstance(
                                                    courseLessons,
                                                    currentLesson
                                                )
                                                    .showNow(getSupportFragmentManager(), "lessonScoreCard")
                                            } else {
                                                // A null word list result still shows the score card
                                                // for the unchanged lesson.
                                                LessonScoreCard.newInstance(
                                                    courseLessons,
                                                    currentLesson
                                                )
                                                    .showNow(getSupportFragmentManager(), "lessonScoreCard")
                                            }
                                        }
                                        Utils.showingPitStopId = null
                                    } else {
                                        LessonScoreCard.newInstance(
                                            courseLessons,
                                            currentLesson
                                        )
                                            .showNow(getSupportFragmentManager(), "lessonScoreCard")
                                    }
                                }
                                else {
                                    showNextComponent()
                                }
                            }
                        }
                    }
                    else {
                        showNextComponent()
                    }
                }
                else {
                    showNextComponent()
                }
            }
        }
    }

    /**
     * Does nothing when the lesson or its details are null, leaving components empty, so
     * showNextComponent finishes at once (-1 becomes 0, and 0 >= 0). Names the helper cannot
     * resolve are dropped. Example: ["intro ", "x", "quiz"] with "x" unresolved gives two
     * components.
     */
    private fun loadComponentInfo() {
        if (lesson != null && lesson?.details != null) {
            val componentNames = lesson?.details?.componentNames
            componentNames?.let {
                val dao = GarbeTiaDatabase.getInstance().courseDao()
                // The lesson is stored through the course DAO before its components are resolved.
                dao.add(lesson!!)
                for (componentName in lesson?.details!!.componentNames)
                {
                    val component = LessonComponentHelper.getComponentId(componentName.trim(), lesson!!)
                    component?.let {
                        components.add(component!!)
                    }
                }
            }
        }
    }

    /**
     * Sets the index one before the component named in the lesson status, so the next
     * showNextComponent lands on it. Example: a match at index 3 sets 2, and index 3 is shown.
     * With no match the index stays -1, and with duplicates the last match wins.
     */
    private fun setCurrentIndex() {
        currentComponentIndex = -1
        if (shouldResume == true) {
            var index = 0
            for (component in components) {
                if (component.name == lesson?.status?.currentComponent) {
                    currentComponentIndex = index - 1
                    currentSubcomponent = lesson?.status?.currentSubComponent
                }
                index++
            }
        }
    }

    public fun showNextComponent() {
        currentComponentIndex++
        if (currentComponentIndex >= components.count()) {
            finish()
            return
        }
        val componentInfo = components[currentComponentIndex]
        // The saved subcomponent is passed only to this first resumed fragment.
        val fragment = LessonComponentHelper.getFragment(lesson!!, componentInfo, currentComponentIndex, currentSubcomponent)
        // If the helper returns no fragment, the index has still advanced but nothing replaces the
        // current screen and the subcomponent is kept.
        fragment?.let {
            // commitAllowingStateLoss lets the swap proceed even after the activity's state has
            // been saved, as can happen when this runs from network callbacks.
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss()
            currentSubcomponent = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume forces portrait orientation, reapplies the locale and reports the resume to
        // the session tracker.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        TYLanguageSettings.setLocale(baseContext)
        SessionSingleton.onResume(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request 13, OK completes the returned component and, when closeButComplete is set,
        // also finishes the activity. Cancel goes through the cancel handler, and the activity
        // finishes either way.
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result must carry data, or the forced unwrap throws.
                val currentComponentIndex = data!!.getIntExtra("componentIndex", 0)
                val closeButComplete = data .getBooleanExtra("closeButComplete", false)

                // Dispatchers.Main queues the call on the main thread instead of running it inside
                // onActivityResult.
                CoroutineScope(Dispatchers.Main).launch {
                    onComponentCompleted(currentComponentIndex, closeButComplete)
                    if (closeButComplete) {
                        finish()
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                data?.let {
                    val currentComponentIndex = it.getIntExtra("componentIndex", 0)
                    val currentSubComponent = it.getStringExtra("currentSubComponent")

                    CoroutineScope(Dispatchers.Main).launch {
                        onComponentCancelled(currentComponentIndex, currentSubComponent)
                    }
                }
                finish()
            }
        }
        else if (requestCode == 15) {
            // For request 15, only an OK result records completion of the returned component.
            if (resultCode == RESULT_OK) {
                val currentComponentIndex = data!!.getIntExtra("componentIndex", 0)
                CoroutineScope(Dispatchers.Main).launch {
                    onComponentCompleted(currentComponentIndex)
                }
            }
        }
        else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Results for request 101 are forwarded to every attached fragment.
            val fragments: List<Fragment> = supportFragmentManager.fragments
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Session time is recorded as the activity is destroyed.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        SessionSingleton.onPause(this)
    }

    override fun onBackPressed() {
        // Back navigation is disabled during a lesson
    }
}
