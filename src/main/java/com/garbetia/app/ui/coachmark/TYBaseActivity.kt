/*
 * Base activity that applies the app's locale to its context, forwards pause, resume and destroy
 * to the session services, and runs a chain of punch-hole coach marks over its views. A subclass
 * calls uploadCoachmarks with its screen name first, which sets activityName and hands that
 * screen's items to the shared CoachMarkConfigurator. showCoachmark reads activityName, so calling
 * it first fails on the uninitialized lateinit. setCoachMark pulls items one at a time from the
 * configurator and skips any whose target or layout parent is not visible. A tap on the target or
 * anywhere else dismisses the current mark and pulls the next item, until none remain.
 */
package com.garbetia.app.ui.coachmark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.dortero.cornedbeef.CoachMark
import com.dortero.cornedbeef.PunchHoleCoachMark
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.manager.CoachMarkConfigurator
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.core.manager.CoachMarkProvider
import com.garbetia.app.core.models.CoachmarkItem
import com.garbetia.app.core.services.SessionServices
import com.garbetia.app.v2.utils.SessionSingleton

open class TYBaseActivity : AppCompatActivity() {

    lateinit var activityName: String
    /**
     * Holds the most recently built mark; the click listeners read it only when they fire, so they
     * dismiss whichever mark is current at that moment.
     */
    var punchHoleCoachMark: CoachMark? = null

    /**
     * The context returned by TYLanguageSettings.setLocale replaces base, so this activity's
     * resources are resolved through it from the start.
     */
    override fun attachBaseContext(base: Context) {
        val mContext = TYLanguageSettings.setLocale(base)
        super.attachBaseContext(mContext)
    }

    /**
     * Always returns true; the list stored in the configurator is what later showCoachmark and
     * setCoachMark calls draw from.
     */
    protected fun uploadCoachmarks(name: String): Boolean {
        this.activityName = name
        val coachmarksBasedOnActivity =
            CoachMarkProvider.sharedInstance.getCoachmarksBasedOnActivity(name)
        CoachMarkConfigurator.sharedInstance.setCoachMarkList(coachmarksBasedOnActivity)
        return true
    }

    protected fun showCoachmark(forceShowCoachmark: Boolean) {
        val shownStatusBasedOnActivityName =
            CoachMarkPreferences.getShownStatusBasedOnActivityName(activityName)
        val shouldShownOnLaunchStatus =
            CoachMarkProvider.sharedInstance.getShouldShownOnLaunchStatus(activityName)
        // && binds tighter than ||, so a forced call always shows; otherwise the screen must be
        // unvisited and flagged for launch. Example: force false, shown false, shouldShow true
        // gives true; with shown true it gives false.
        if (forceShowCoachmark || !shownStatusBasedOnActivityName && shouldShownOnLaunchStatus) {
            // The visit is recorded before any item is drawn, so a later unforced call does
            // nothing even if no item's target turned out to be visible.
            CoachMarkPreferences.updateCoachmarkVisit(activityName, true)
            if (forceShowCoachmark)
                CoachMarkConfigurator.sharedInstance.resetIndex()
            setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
        }
    }

    /**
     * Picks tamilText when the current language is exactly "en"; any other language value gets
     * hindiText.
     */
    private fun getLangText(coachmark: CoachmarkItem): String {
        return if (TYLanguageSettings.currentLanguage.contentEquals("en")) {
            coachmark.tamilText
        } else {
            coachmark.hindiText
        }
    }

    // Shows the given coach mark, or skips to the next one when its target is not visible
    private fun setCoachMark(coachMarkInstance: CoachmarkItem?) {
        // A null item, meaning the configurator has nothing more, ends the recursive chain.
        coachMarkInstance?.let { coachmarkItem ->
            val punchholeView =
                LayoutInflater.from(this).inflate(R.layout.punchhole_content, null)
            // A name missing from resources makes getIdentifier return 0, so no view is found and
            // the else branch skips to the next item.
            val targetViewId =
                resources.getIdentifier(coachmarkItem.id, "id", packageName)
            val parentViewId =
                resources.getIdentifier(coachmarkItem.parentId, "id", packageName)
            val targetView = findViewById<View>(targetViewId)
            if (targetView != null && targetView.visibility == View.VISIBLE) {
                val parent = targetView.parent
                // A detached target has no parent to draw over, so it is skipped like a hidden
                // one.
                if (parent == null) {
                    setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
                    return
                }
                // Only ConstraintLayout and RelativeLayout parents have their visibility checked;
                // a parent of any other type does not stop the mark.
                if (parent is ConstraintLayout) {
                    if (parent.visibility != View.VISIBLE) {
                        setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
                        return
                    }
                } else if (parent is RelativeLayout) {
                    if (parent.visibility != View.VISIBLE) {
                        setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
                        return
                    }
                }
                punchholeView.findViewById<TextView>(R.id.infoText).typeface =
                    ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular)
                punchholeView.findViewById<TextView>(R.id.langInfoText).typeface =
                    TYLanguageSettings.sharedInstance.langRegularFont()
                punchholeView.findViewById<TextView>(R.id.infoText).text = coachmarkItem.text
                punchholeView.findViewById<TextView>(R.id.langInfoText).text =
                    getLangText(coachmarkItem)
                // The close button only dismisses, so the remaining items are not pulled in this
                // run.
                punchholeView.findViewById<ImageView>(R.id.close).setOnClickListener {
                    punchHoleCoachMark?.dismiss()
                }

                // The overlay is attached to the view named by parentId. Target taps and global
                // taps both dismiss and then recurse to the next item.
                punchHoleCoachMark = PunchHoleCoachMark.PunchHoleCoachMarkBuilder(
                    this, findViewById(parentViewId), punchholeView
                ).setTargetView(findViewById(targetViewId)).setOnTargetClickListener {
                    punchHoleCoachMark?.dismiss()
                    setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
                }.setOnGlobalClickListener {
                    punchHoleCoachMark?.dismiss()
                    setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
                }.setPunchHolePadding(10).setTimeout(0L).build()

                // Posting to the decor view runs show on a later pass of the UI thread's queue
                // rather than inside this call.
                window.decorView.rootView.post {
                    punchHoleCoachMark?.show()
                }
            } else {
                setCoachMark(CoachMarkConfigurator.sharedInstance.getNextCoachMarkIfAvailable())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every activity that extends this class reports a final session tick when it is
        // destroyed, after the framework's own teardown.
        SessionServices.mInstance.lastSessionTick()
    }

    override fun onPause() {
        super.onPause()
        SessionSingleton.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        SessionSingleton.onResume(this)
    }
}
