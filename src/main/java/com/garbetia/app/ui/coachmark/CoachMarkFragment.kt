/*
 * Base Fragment that walks a sequence of punch-hole coach marks over views found anywhere in the
 * host activity's window. A subclass calls uploadCoachmarks with a screen name to set activityName
 * and fill the shared CoachMarkConfigurator, then calls showCoachmark to decide whether the tour
 * starts. setCoachMark shows one item at a time and calls itself for the next item when a target
 * view cannot be found, or after the user taps the shown mark. The item list and current index
 * live in the configurator's shared instance, not in this fragment.
 */
package com.garbetia.app.ui.coachmark

import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.dortero.cornedbeef.CoachMark
import com.dortero.cornedbeef.PunchHoleCoachMark
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.manager.CoachMarkConfigurator
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.core.manager.CoachMarkProvider
import com.garbetia.app.core.models.CoachmarkItem

open class CoachMarkFragment : Fragment() {
    /**
     * Assigned only in uploadCoachmarks, so showCoachmark throws
     * UninitializedPropertyAccessException if it runs first.
     */
    lateinit var activityName: String
    /**
     * Holds the latest built mark, and every dismiss call in the click handlers goes through this
     * field.
     */
    var punchHoleCoachMark: CoachMark? = null
    /**
     * Replaces the configurator's item list without resetting its index, and always returns true.
     */
    protected fun uploadCoachmarks(name: String): Boolean {
        this.activityName = name
        val coachmarkData =
            CoachMarkProvider.getSharedInstance().getCoachmarksBasedOnActivity(name)
        CoachMarkConfigurator.getSharedInstance().setCoachMarkList(coachmarkData)
        return true
    }

    /**
     * With && binding tighter than ||, a forced call always starts the tour, and an unforced call
     * starts it only when isShown=false and shouldShowOnLaunch=true. Starting marks the screen as
     * visited, so later unforced calls are skipped. Forcing resets the index so the walk restarts
     * at the first item.
     */
    protected fun showCoachmark(forceShowCoachmark : Boolean) {
        val isShown = CoachMarkPreferences.getShownStatusBasedOnActivityName(activityName)
        val shouldShowOnLaunch = CoachMarkProvider.getSharedInstance().getShouldShownOnLaunchStatus(activityName)
        if (forceShowCoachmark || !isShown && shouldShowOnLaunch) {
            CoachMarkPreferences.updateCoachmarkVisit(activityName, true)
            if(forceShowCoachmark) {
                CoachMarkConfigurator.getSharedInstance().resetIndex()
            }
            setCoachMark(CoachMarkConfigurator.getSharedInstance().getNextCoachMarkIfAvailable())
        }
    }

    /**
     * True once showCoachmark has recorded a visit for name.
     */
    protected fun isCoachMarkAvailable(name: String): Boolean {
        return CoachMarkPreferences.getShownStatusBasedOnActivityName(name)
    }

    private fun getLangText(coachmark: CoachmarkItem): String {
        val lang = TYLanguageSettings.currentLanguage
        if (lang.contentEquals("en")) {
            return coachmark.tamilText
        }
        return coachmark.hindiText
    }

    /**
     * Returns at once when the items are used up or no activity is attached, which is what ends
     * the recursion.
     */
    private fun setCoachMark(coachmark: CoachmarkItem?) {
        if (coachmark == null) {
            return
        }
        activity?.let { nonNullActivity ->
            val inflater = LayoutInflater.from(nonNullActivity)
            var customView: View? = null
            customView = inflater.inflate(R.layout.punchhole_content, null)
            // Resource entry names from the item are turned into view ids in the app's own
            // package.
            val resId: Int = resources.getIdentifier(
                coachmark.id,
                "id", nonNullActivity.packageName
            )
            val parentId = resources.getIdentifier(
                coachmark.parentId,
                "id", nonNullActivity.packageName
            )
            // The target is searched across the whole activity, not just this fragment's layout.
            // Only a missing view is skipped, so a view that is present but hidden still gets a
            // mark.
            val child = nonNullActivity.findViewById<View>(resId)
            if(child == null) {
                setCoachMark(CoachMarkConfigurator.getSharedInstance().getNextCoachMarkIfAvailable())
                return
            }
            val infoText: TextView = customView.findViewById(R.id.infoText)
            infoText.setTypeface(
                ResourcesCompat.getFont(
                    requireContext(),
                    R.font.ty_sofia_pro_regular
                )
            )
            val langInfoText: TextView = customView.findViewById(R.id.langInfoText)
            langInfoText.setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())

            val infoTextSecond: TextView = customView.findViewById(R.id.infoText)
            infoTextSecond.text = coachmark.text
            val langInfoTextSecond: TextView = customView.findViewById(R.id.langInfoText)
            langInfoTextSecond.text = getLangText(coachmark)
            val close: ImageView = customView.findViewById(R.id.close)
            close.setOnClickListener {
                punchHoleCoachMark?.dismiss()
            }

            // Both the target tap and any other tap dismiss the current mark and move on, so the
            // tour advances one item per tap.
            punchHoleCoachMark =
                PunchHoleCoachMark.PunchHoleCoachMarkBuilder(requireContext(), nonNullActivity.findViewById(parentId), customView)
                    .setTargetView(child)
                    .setOnTargetClickListener {
                        punchHoleCoachMark?.dismiss()
                        //Here show the next coach-mark if available
                        setCoachMark(CoachMarkConfigurator.getSharedInstance().getNextCoachMarkIfAvailable())
                    }.setOnGlobalClickListener {
                        punchHoleCoachMark?.dismiss()
                        setCoachMark(CoachMarkConfigurator.getSharedInstance().getNextCoachMarkIfAvailable())
                    }
                    .setPunchHolePadding(10)
                    .setTimeout(0) // optional Set coachMark timeout
                    .build()
            val window: Window = nonNullActivity.window
            val decorView: View = window.decorView
            // show is posted to the window's root view, so it runs after the main thread finishes
            // its currently queued work rather than inside this call.
            decorView.rootView.post(Runnable { punchHoleCoachMark?.show() })
        }
    }
}
