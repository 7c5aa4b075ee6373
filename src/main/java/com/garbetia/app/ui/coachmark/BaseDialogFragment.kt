/*
 * Base DialogFragment that walks a sequence of punch-hole coach marks over views inside the
 * dialog's own layout, and keeps a typed reference to the host it is attached to. A subclass first
 * calls uploadCoachmarks with a screen name, which sets activityName and loads that screen's items
 * into the shared CoachMarkConfigurator. showCoachmark then decides whether the tour starts.
 * setCoachMark shows one item at a time, moving to the next item when a target is missing or
 * hidden and whenever the shown mark is tapped. The item list and index live in the configurator's
 * shared instance, so any other caller of that instance shares them.
 */
package com.garbetia.app.ui.coachmark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import com.dortero.cornedbeef.CoachMark
import com.dortero.cornedbeef.PunchHoleCoachMark
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.manager.CoachMarkConfigurator
import com.garbetia.app.core.manager.CoachMarkPreferences
import com.garbetia.app.core.manager.CoachMarkProvider
import com.garbetia.app.core.models.CoachmarkItem

abstract class BaseDialogFragment<T> : DialogFragment() {

    /**
     * Only uploadCoachmarks sets this, and showCoachmark reads it, so calling showCoachmark first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activityName: String
    /**
     * Holds the most recently built mark, and the close, target and global click handlers dismiss
     * through this field.
     */
    var punchHoleCoachMark: CoachMark? = null

    /**
     * Set in onAttach and cleared in onDetach, so activityInstance is null whenever the fragment
     * is not attached.
     */
    private var mActivityInstance: T? = null

    val activityInstance: T?
        get() {
            return mActivityInstance
        }

    /**
     * Always returns true. The configurator's list is replaced, but its index is not reset here.
     */
    protected fun uploadCoachmarks(name: String): Boolean {
        this.activityName = name
        val coachmarkData =
            CoachMarkProvider.getSharedInstance().getCoachmarksBasedOnActivity(name)
        CoachMarkConfigurator.getSharedInstance().setCoachMarkList(coachmarkData)
        return true
    }

    /**
     * Because && binds tighter than ||, the tour starts when it is forced, or when the screen is
     * not yet marked shown and the provider allows showing on launch. For example, isShown=false,
     * shouldShowOnLaunch=true, force=false starts it, while isShown=true starts it only with
     * force=true. Starting records the visit, so a later unforced call does not repeat the tour.
     * Forcing also resets the index, so the tour restarts from its first item.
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
     * Returns the stored shown status for name, which showCoachmark sets to true once a tour has
     * started.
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
     * A null item means the configurator has run out of items, which ends the chain. Nothing is
     * shown while the fragment has no activity.
     */
    private fun setCoachMark(coachmark: CoachmarkItem?) {
        if (coachmark == null) {
            return
        }
        activity?.let { nonNullActivity ->
            val inflater = LayoutInflater.from(nonNullActivity)
            var customView: View? = null
            customView = inflater.inflate(R.layout.punchhole_content, null)
            // The item's id and parentId are resource entry names, resolved at runtime into view
            // ids in the app's package.
            val resId: Int = resources.getIdentifier(
                coachmark.id,
                "id", nonNullActivity.packageName
            )
            val parentId = resources.getIdentifier(
                coachmark.parentId,
                "id", nonNullActivity.packageName
            )
            // Both views are looked up only inside this dialog's own layout, and both are null
            // before the view exists.
            val rootParent : View? = view?.findViewById(parentId)
            val child : View? = view?.findViewById(resId)
            // A missing target, or one that is not VISIBLE, is skipped straight away with a
            // recursive call, so a run of skipped items recurses once for each of them.
            if(child == null || child.visibility != View.VISIBLE){
                setCoachMark(CoachMarkConfigurator.getSharedInstance().getNextCoachMarkIfAvailable())
                return
            }
            val infoText: TextView = customView.findViewById(R.id.infoText)
            infoText.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular))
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

            // A tap on the target or anywhere else dismisses the current mark and builds the next
            // one, so the tour advances one item per tap until no item is left.
            punchHoleCoachMark =
                PunchHoleCoachMark.PunchHoleCoachMarkBuilder(requireContext(), rootParent, customView)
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
                    .setTimeout(0)
                    .build()
            val window: Window = nonNullActivity.window
            val decorView: View = window.decorView
            // Posting to the window's root view defers show until the main thread works through
            // its queued messages, instead of showing during this call.
            decorView.rootView.post(Runnable { punchHoleCoachMark?.show() })
        }
    }

    override fun onAttach(activity: Context) {
        // The host is captured before super.onAttach runs.
        mActivityInstance = activity as T
        super.onAttach(activity)
    }

    override fun onDetach() {
        super.onDetach()
        mActivityInstance = null
    }

}
