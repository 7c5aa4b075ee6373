/*
 * Drives a step-by-step coachmark tour over a lesson list for the dashboard screen, backed by
 * shared preference and provider singletons keyed by "DashboardActivity". A subclass must first
 * hand over its layout manager, list and lessons through setLayoutManager, then call
 * showCoachmark, which decides whether the tour runs and loads the coachmark list into a
 * CoachMarkConfigurator. Each coachmark's id is resolved to a view, either by scrolling to a
 * matching lesson row or by looking up a view resource of that name. Tapping the highlighted
 * target or anywhere else shows the next coachmark, until none remain. The lifecycle overrides
 * also report pause, resume and destroy to the session singletons.
 */
package com.garbetia.app.ui.coachmark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortero.cornedbeef.CoachMark
import com.dortero.cornedbeef.PunchHoleCoachMark
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.AggregateLesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.manager.CoachMarkConfigurator
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.core.manager.CoachMarkProvider
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.v2.utils.SessionSingleton

open class DashboardCoachmarkActivity : AppCompatActivity() {

    /**
     * Index in aggregateLessons of the current lesson; the tour scrolls back to this row when it
     * ends.
     */
    var unlockPosition = 0
    lateinit var coachMarkConfigurator: CoachMarkConfigurator
    var punchHoleCoachMark: CoachMark? = null
    var recyclerView: RecyclerView? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Pixel offset passed to every scrollToPositionWithOffset call, so the chosen row settles at
     * the same distance from the list's start edge.
     */
    var listoffset = 460
    /**
     * Lateinit, so any position lookup before setLayoutManager throws
     * UninitializedPropertyAccessException.
     */
    lateinit var aggregateLessons: ArrayList<AggregateLesson>

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(TYLanguageSettings.setLocale(base))
    }

    /**
     * Must run before showCoachmark, because the lookups and scrolls below read these fields and
     * otherwise do nothing or throw.
     */
    protected fun setLayoutManager(
        layoutManager: LinearLayoutManager,
        recyclerView: RecyclerView,
        unlockPosition: Int,
        aggregateLessons: ArrayList<AggregateLesson>
    ) {
        this.unlockPosition = unlockPosition
        this.linearLayoutManager = layoutManager
        this.recyclerView = recyclerView
        this.aggregateLessons = aggregateLessons
    }

    protected fun uploadCoachmarks(): Boolean {
        return true
    }

    /**
     * Runs the tour once per install unless forced; the shown flag is written before the first
     * coachmark appears, so a tour left halfway still counts as shown.
     */
    protected fun showCoachmark(forceShowCoachmark: Boolean) {

        val isCoachmarkShown = CoachMarkPreferences.getShownStatusBasedOnActivityName("DashboardActivity")
        val shouldShowOnLaunch = CoachMarkProvider.getSharedInstance()
            .getShouldShownOnLaunchStatus("DashboardActivity")

        // Because && binds tighter than ||, this reads force || (!shown && showOnLaunch); with
        // force false, a tour already shown stays hidden even if the provider says to show on
        // launch.
        if (forceShowCoachmark || !isCoachmarkShown && shouldShowOnLaunch) {
            CleverTapEvents.sharedInstance.coachmarkShownEvent("DashboardActivity")
            // A fresh configurator per run, so getNextCoachMarkIfAvailable starts again from the
            // first coachmark in the list.
            coachMarkConfigurator = CoachMarkConfigurator()
            val coachmarks = CoachMarkProvider.getSharedInstance()
                .getCoachmarksBasedOnActivity("DashboardActivity")
            coachMarkConfigurator.setCoachMarkList(coachmarks)
            CoachMarkPreferences.updateCoachmarkVisit(
                "DashboardActivity",
                true
            )
            // Rows sit one position after their aggregateLessons index, so current lesson 3
            // scrolls row 4 into place.
            linearLayoutManager?.scrollToPositionWithOffset(unlockPosition + 1, listoffset)
            setCoachMarksSample(coachMarkConfigurator.getNextCoachMarkIfAvailable())

        }

    }

    protected fun isCoachMarkAvailable(): Boolean {
        return CoachMarkPreferences.getShownStatusBasedOnActivityName("DashboardActivity")
    }

    /**
     * Picks one of the item's two alternate-language texts, chosen only by whether currentLanguage
     * is exactly "en".
     */
    private fun getLangText(coachmark: com.garbetia.app.core.models.CoachmarkItem): String? {
        return if (TYLanguageSettings.currentLanguage.contentEquals("en")){
            coachmark.tamilText
        }else{
            coachmark.hindiText
        }
    }

    /**
     * Returns the first lesson index whose unlock status equals isUnlocked and, when module is
     * non-null, whose module matches too; for example module null and isUnlocked false gives the
     * first locked lesson of any module. Returns null when nothing matches.
     */
    fun getLessonPosition(module: String?, isUnlocked: Boolean): Int? {

        for ((index, aggregateLesson) in aggregateLessons.withIndex()) {
            if (module != null) {
                if (aggregateLesson.lesson.module == module && aggregateLesson.lesson.unlockStatus == isUnlocked) {
                    return index
                }
            } else {
                if (aggregateLesson.lesson.unlockStatus == isUnlocked) {
                    return index
                }
            }

        }
        return null
    }

    /**
     * First index whose bonus lesson is a pitstop; rows without a bonus lesson are skipped.
     */
    fun getPitstopPosition(): Int? {

        for ((index, aggregateLesson) in aggregateLessons.withIndex()) {
            aggregateLesson.bonusLesson?.let {
                if (it.isPitstop){
                    return index
                }
            }


        }
        return null
    }

    /**
     * Adds the same one-row shift as the scroll calls; findViewByPosition gives null for a row
     * that is not currently laid out, and the result is then null too.
     */
    fun getItemView(position: Int, isBonus: Boolean): View? {
        val view = linearLayoutManager?.findViewByPosition(position + 1) // +1
        return if (isBonus) {
            view?.findViewById(R.id.txt_bonus)
        } else {
            view?.findViewById(R.id.txt_lesson)
        }
    }

    fun findAndScrollToTargetView(position: Int, isBonus: Boolean): View? {
        linearLayoutManager?.scrollToPositionWithOffset(position + 1, listoffset)
        return getItemView(position, isBonus)
    }

    /**
     * Maps a coachmark id to a row and scrolls to it; an unknown id or a lesson that can't be
     * found returns null, so the caller falls back to a view looked up by resource name.
     */
    fun findAndScrollToTargetView(type: String): View? {
        if (type == "current_lesson") {
            return findAndScrollToTargetView(unlockPosition, false)
        } else if (type == "pitstop") {
            return getPitstopPosition()?.let { findAndScrollToTargetView(it, true) }
        } else if (type == "locked_phonics_lesson") {
            return getLessonPosition(Module.PHONICS.lessonType, false)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "locked_conversation_lesson") {
            return getLessonPosition(Module.CONVERSATION.lessonType, false)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "locked_grammar_lesson") {
            return getLessonPosition(Module.GRAMMAR.lessonType, false)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "locked_vocabulary_lesson") {
            return getLessonPosition(Module.VOCABULARY.lessonType, false)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "phonics_lesson") {
            return getLessonPosition(Module.PHONICS.lessonType, true)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "conversation_lesson") {
            return getLessonPosition(Module.CONVERSATION.lessonType, true)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "grammar_lesson") {
            return getLessonPosition(Module.GRAMMAR.lessonType, true)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "vocabulary_lesson") {
            return getLessonPosition(Module.VOCABULARY.lessonType, true)?.let {
                findAndScrollToTargetView(it, false)
            }
        } else if (type == "locked_lesson") {
            return getLessonPosition(null, false)?.let {
                findAndScrollToTargetView(it, false)
            }
        }
        return null
    }

    /**
     * Shows one coachmark and chains itself: each dismissal through the target or the background
     * calls it again with the next item, and a null item ends the tour by logging dismissal and
     * scrolling back to the current lesson.
     */
    private fun setCoachMarksSample(coachmark: com.garbetia.app.core.models.CoachmarkItem?) {
        if (coachmark == null) {
            CleverTapEvents.sharedInstance.coachmarkDismissedEvent("DashboardActivity")
            linearLayoutManager?.scrollToPositionWithOffset(unlockPosition + 1, listoffset)
            return
        }
        val context: Context = this
        // parentId is resolved at runtime by resource name, so it must name an id in this
        // package's resources.
        val mainView: View =
            findViewById<View>(
                resources.getIdentifier(
                    coachmark.parentId,
                    "id",
                    packageName
                )
            )
        // Row-based ids are tried first; ids that are not row types fall through to the lookup by
        // resource name below.
        var targetView: View? =findAndScrollToTargetView(coachmark.id)

        if (targetView == null) {
            targetView =
                findViewById(resources.getIdentifier(coachmark.id, "id", packageName))
        }
        // A coachmark with no view to point at is skipped rather than shown, and the recursion
        // moves on to the next one.
        if (targetView == null) {
            setCoachMarksSample(coachMarkConfigurator.getNextCoachMarkIfAvailable())
            return
        }
        val customViewLayout = LayoutInflater.from(context).inflate(R.layout.punchhole_content, null)
        val infoText = customViewLayout.findViewById<TextView>(R.id.infoText)
        infoText.typeface = ResourcesCompat.getFont(context,R.font.ty_sofia_pro_regular)
        val langInfoText = customViewLayout.findViewById<TextView>(R.id.langInfoText)
        langInfoText.typeface = TYLanguageSettings.sharedInstance.langRegularFont()

        infoText.text = coachmark.text
        langInfoText.text = getLangText(coachmark)


        val close = customViewLayout.findViewById<ImageView>(R.id.close)
        // The close button only dismisses the current coachmark and does not call for the next
        // one, so it ends the tour at this step.
        close.setOnClickListener {
            CleverTapEvents.sharedInstance.coachmarkDismissedEvent("DashboardActivity")
            punchHoleCoachMark?.dismiss()
        }
        punchHoleCoachMark = PunchHoleCoachMark.PunchHoleCoachMarkBuilder(
            context,
            mainView,
            customViewLayout
        )
            .setTargetView(targetView)
            .setOnTargetClickListener {
                // Dismissing before recursing keeps a single coachmark on screen, since
                // punchHoleCoachMark is replaced by the next build.
                punchHoleCoachMark?.dismiss()
                setCoachMarksSample(coachMarkConfigurator.getNextCoachMarkIfAvailable())
            }
            .setOnGlobalClickListener {
                punchHoleCoachMark?.dismiss()
                setCoachMarksSample(coachMarkConfigurator.getNextCoachMarkIfAvailable())
            }
            .setPunchHolePadding(5)
            .setTimeout(0)
            .build()
        // we have to wait for the views to be layed out first...
        window.decorView.rootView.post { punchHoleCoachMark?.show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the final session tick when the activity is destroyed.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume forward this activity to SessionSingleton in pairs.
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
