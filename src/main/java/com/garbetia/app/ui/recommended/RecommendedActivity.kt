/*
 * Shows the current course's recommended lessons, minus those in the "Pitstop" module, as a
 * bottom-anchored list of main lessons paired with their bonus or pitstop follow-ups. load wires
 * the header buttons and fetches lessons asynchronously. createAggregateLessons groups the result,
 * which is handed, together with this activity, to RecommendedAdapter. lessonItemClicked fetches a
 * lesson's details on first use, caches them on the Lesson, and opens one of two dialogs under a
 * shared tag; their callbacks launch LessonActivity. Utils.isRecommendedActivityActive is raised
 * in onCreate and lowered when leaving through either dashboard icon or back.
 */
package com.garbetia.app.ui.recommended

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.models.AggregateLesson
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.ui.dashboard.DashboardActivity
import com.garbetia.app.ui.lesson.LessonActivity
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils
import com.garbetia.app.v2.utils.SessionSingleton

class RecommendedActivity : AppCompatActivity(), LessonTableListener,
    LessonDialog.OnLessonDialogFragmentClickListener, LessonRecreateDialog.OnLessonRecreateDialogFragClickListener {

    /**
     * Assigned only when the adapter is first built, so it must not be read before the first
     * successful fetch.
     */
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays null until the first non-null fetch result; whether it exists decides between building
     * the list and refreshing it.
     */
    var recommendedAdapter: RecommendedAdapter? = null
    private var progressBar: ProgressBarDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommended)
        load()
        val bottomText = findViewById<TextView>(R.id.bottom_text)
        bottomText.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        // onDestroy does not clear this flag; only the two dashboard icons and back do.
        Utils.isRecommendedActivityActive = true
    }

    private fun load() {


        // Both icons clear the flag, then restart DashboardActivity in a fresh task: NEW_TASK with
        // CLEAR_TASK drops the existing back stack, and finish closes this screen.
        findViewById<ImageView>(R.id.ham_burger_grammar_exercise).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                Utils.isRecommendedActivityActive = false
                val intent = Intent(this@RecommendedActivity,
                    DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent)
                finish()
            }
        })
        findViewById<ImageView>(R.id.img_dashboard_grammar_exercise).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                Utils.isRecommendedActivityActive = false
                val intent = Intent(this@RecommendedActivity,
                    DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent)
                finish()
            }
        })

        findViewById<ImageView>(R.id.helperYak).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Utils.openContextualHelpActivity(this@RecommendedActivity, false)
            }
        })

        // The callback receives either a lesson list, or null with an optional error.
        CourseServices().fetchLessons(GarbeTiaManager.sharedInstance.currentCourse, null) { lessons, error ->
            progressBar?.dismiss()
            // On failure the error text is shown, or the generic network message when error is
            // null; the let below then does nothing.
            if (lessons == null) {
                Utils.showAlertDialog(this, error?.toString() ?: getString(R.string.lang_network_message))
            }
            lessons?.let {
                // Keeps only lessons flagged isRecommended. The next step drops the module
                // "Pitstop" by exact string match, so the pairing below sees only isPitstop
                // lessons from other modules.
                val recommendedLessons = it.filter { l -> l.isRecommended }
                //Removes Pitstop lessons
                val filteredLessons = ArrayList(recommendedLessons.filter { it.module != "Pitstop" })

                if(recommendedAdapter==null) {
                    layoutManager = LinearLayoutManager(this)
                    // With reverseLayout, position 0 is drawn at the bottom, and
                    // scrollToPosition(0) brings it into view.
                    layoutManager.reverseLayout = true
                    findViewById<RecyclerView>(R.id.recyclerViewRecommended).layoutManager = layoutManager
                    val aggregateLessons = createAggregateLessons(filteredLessons)
                    recommendedAdapter =
                        RecommendedAdapter(aggregateLessons, this, this)
                    findViewById<RecyclerView>(R.id.recyclerViewRecommended).adapter = recommendedAdapter
                    findViewById<RecyclerView>(R.id.recyclerViewRecommended).scrollToPosition(0)
                }else{
                    // Later results replace the adapter's data wholesale and redraw every row.
                    val aggregateLessons = createAggregateLessons(filteredLessons)
                    recommendedAdapter?.updateData(aggregateLessons)
                    recommendedAdapter?.notifyDataSetChanged()
                }

            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.isRecommendedActivityActive = false
    }

    /**
     * Walks lessons in order and holds at most one pending lesson, which is either paired with the
     * next lesson or emitted alone. For example, [1, 1-bonus, 2, 3] gives (1, 1-bonus), (2, null),
     * (3, null): 1 waits, the bonus pairs with it, then 2 is emitted alone when 3 arrives, and 3
     * is flushed at the end.
     */
    private fun createAggregateLessons(lessons: ArrayList<Lesson>): ArrayList<AggregateLesson> {
        val aggregateLessons = ArrayList<AggregateLesson>()
        var activeLesson: Lesson? = null
        for (lesson in lessons) {
            // By operator precedence this reads active && ((same displayNumber && isBonus) ||
            // isPitstop). A pitstop therefore pairs with any pending lesson, while a bonus pairs
            // only with its own number. A bonus that has no pending lesson becomes pending itself.
            if (activeLesson != null && ((lesson.displayNumber == (activeLesson.displayNumber)) && lesson.isBonus || lesson.isPitstop)) {
                aggregateLessons.add(AggregateLesson(activeLesson, lesson))
                activeLesson = null
                continue
            }
            activeLesson?.let {
                aggregateLessons.add(AggregateLesson(it, null))
            }
            activeLesson = lesson
        }
        // Flushes the last unpaired lesson; an empty input returns an empty list.
        activeLesson?.let {
            aggregateLessons.add(AggregateLesson(it, null))
        }
        return aggregateLessons
    }





    override fun lessonItemClicked(lesson: Lesson) {
        CleverTapEvents.sharedInstance.tapALesson(lesson)

        // Details already stored on the Lesson skip the network call entirely.
        if (lesson.details != null) {
            pretestValidatorDialog(lesson)
        } else {
            if (!Utils.isNetworkAvailable(this)) {
                Utils.showAlertDialog(this, this.getString(R.string.lang_network_message))
                return
            }
            val dialog = Utils.showProgressBar(this)
            // Successful details are stored on the Lesson object, so later clicks on the same item
            // take the branch above.
            LessonServices().fetchLessonDetails(lesson.lessonId) { lesDetail: LessonDetails?, err: String? ->

                dialog.dismiss()

                if (lesDetail != null) {
                    lesson.details = lesDetail
                    // Showing a fragment after the state has been saved throws, so the dialog is
                    // skipped if the result arrives after the screen went to the background.
                    if (!supportFragmentManager.isStateSaved) pretestValidatorDialog(lesson)
                } else {
                    // If both values are null, only the progress dialog is dismissed and nothing
                    // else is shown.
                    err?.let { err ->
                        Utils.showAlertDialog(this, err)
                    }
                }
            }
        }
    }


    private fun pretestValidatorDialog(lesson : Lesson){

        if(!lesson.unlockStatus)
            openLessonDialog(lesson)
        else
            openLessonDialog(lesson)
    }

    private fun openLessonDialog(lesson: Lesson) {
        // Check if the dialog already exists
        val existingDialog = supportFragmentManager.findFragmentByTag("lessonDialog")
        // Both dialog types use the same tag, so any open one blocks another. showNow commits
        // synchronously, which makes the tag findable at once and stops rapid repeated clicks.
        if (existingDialog != null) {
            // Dialog already exists, no need to create another one
            return
        }

        // A status of 1 or 2 opens LessonRecreateDialog; any other value opens LessonDialog.
        if (lesson.status.status != 2 && lesson.status.status != 1) {
            LessonDialog.newInstance(lesson, false).showNow(supportFragmentManager, "lessonDialog")
        } else {
            LessonRecreateDialog.newInstance(lesson, false).showNow(supportFragmentManager, "lessonDialog")
        }
    }

    /**
     * Forwards the resume choice made in the dialog, using the extra keys "lesson" and
     * "shouldResume".
     */
    override fun onLessonStarted(lesson: Lesson, shouldResume: Boolean) {
        val intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lesson", lesson)
        intent.putExtra("shouldResume", shouldResume)
        startActivity(intent)
    }

    override fun onLessonRestart(
        lesson: Lesson,
        selectedComponent: String?,
        selectedSubComponent: String?
    ) {
        val intent = Intent(this, LessonActivity::class.java)
        // The chosen component is written only to this copy before launch; without a selection the
        // lesson's stored position is left as it is.
        val updatedLesson = lesson.copy()
        if (selectedComponent != null) {
            updatedLesson.status.currentComponent = selectedComponent
            updatedLesson.status.currentSubComponent = selectedSubComponent
        }
        intent.putExtra("lesson", updatedLesson)
        // Unlike onLessonStarted, shouldResume is always true here.
        intent.putExtra("shouldResume", true)
        startActivity(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Session bookkeeping runs once this screen is destroyed, whichever way it was left.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        // onPause and onResume report this activity to SessionSingleton in step with its
        // lifecycle.
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
