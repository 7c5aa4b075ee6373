/*
 * Shows one lesson in a dialog: its module title, name, stars, lock state, prerequisites, a
 * download progress bar and Start, Resume, Close and helper buttons. onCreateView reads the Lesson
 * from the arguments, fills the views and sets flag from the lesson's lock and status. onStart
 * then uses flag to size the window, subscribes to lesson download events on RxBus and starts a
 * download for unlocked lessons. Start and Resume hand the lesson to the host activity through
 * OnLessonDialogFragmentClickListener, or Resume opens a pre-test activity. Because lesson is
 * lateinit, onCreateView must run before onStart, and the subscription lives until onDestroy.
 */
package com.garbetia.app.ui.lesson

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.coachmark.BaseDialogFragment

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LessonDialog : BaseDialogFragment<LessonDialog.OnLessonDialogFragmentClickListener>() {

    /**
     * Assigned in onCreateView from the "lesson" argument and read by onStart, the click listeners
     * and updateLessonDownloadProgress.
     */
    lateinit var lesson: Lesson
    /**
     * Download event subscription, replaced on each onStart and disposed in onDestroy.
     */
    private var lessonProgress: Disposable? = null
    /**
     * Set true only when the lesson is unlocked with status 0; it is set false when locked with
     * status 0 and left as it was for any other status.
     */
    private var flag = false

    /**
     * onClick Listener to notify the containing Activity of a click event
     */
    interface OnLessonDialogFragmentClickListener {
        /**
         * shouldResume is false from Start and true from Resume when no pre-test is available.
         */
        fun onLessonStarted(lesson: Lesson, shouldResume: Boolean)
    }

    /**
     * Sizes the dialog to a share of the screen width and tracks the lesson download
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return

        // Height stays WRAP_CONTENT; the MATCH_PARENT width is replaced below by a share of the
        // screen width.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        // For a 1080 px wide screen the dialog is 918 px wide when flag is true and 810 px
        // otherwise.
        if(flag == true){
            params?.width = (width * 0.85f).toInt()
        }else{
            params?.width = (width * 0.75f).toInt()
        }

        dialog.window?.attributes = params

        dialog.setCancelable(false)
        // Disposing first keeps repeated onStart calls from stacking subscriptions.
        lessonProgress?.dispose()
        lessonProgress = RxBus.listen(RxEvent.LessonDownloadEvent::class.java).
        subscribe({
            Log.d("Cache", "lesson progress " + it.progress*100)
            // Events for every lesson pass through the bus, so only those matching this lesson's
            // id update the bar.
            if (it.lessonId == lesson.lessonId) {
                // View changes are posted to the main dispatcher; the null check skips the update
                // when the view no longer exists.
                CoroutineScope(Dispatchers.Main).launch {
                    if(view?.findViewById<ProgressBar>(R.id.lessonStatusProgressBar) != null){
                        // The event progress is scaled by 100, so 0.42 shows as 42 on a bar whose
                        // max is 100.
                        requireView().findViewById<ProgressBar>(R.id.lessonStatusProgressBar).progress = (it.progress*100).toInt()
                        requireView().findViewById<ProgressBar>(R.id.lessonStatusProgressBar).max = 100
                        // At 100 the bar's visibility is re-checked against the download manager.
                        if( requireView().findViewById<ProgressBar>(R.id.lessonStatusProgressBar).progress == 100){
                            updateLessonDownloadProgress()
                        }
                    }
                }
            }
        })

        // Only unlocked lessons start a download; the bar is then shown or hidden from
        // isDownloading.
        if (lesson.unlockStatus){
            LessonDownloadManager.getSharedInstance().download(lesson)
            updateLessonDownloadProgress()
        }
    }


    /**
     * Makes the dialog background transparent and sets up the views
     **/
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.lesson_dialog, container, false)

        // The transparent window background lets the layout's own background show, and the title
        // feature is requested before any content is set, as Android requires.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //remove title bar
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        val preText: TextView = v.findViewById<TextView>(R.id.pretext)
        preText.typeface = TYLanguageSettings.getSharedInstance().langRegularFont()

        // Without a "lesson" argument the dialog cannot be built and this throws.
        val data = arguments?.getParcelable<Lesson>("lesson") ?: throw TypeCastException(
            "null cannot be cast to non-null type com.garbetia.app.core.cache.models.Lesson"
        )
        lesson = data
        // A module outside these four keeps the layout's default text.
        when (lesson.module) {
            "Grammar" -> v.findViewById<TextView>(R.id.lessonName)
                .setText(getText(R.string.lang_grammar))
            "Vocabulary" -> v.findViewById<TextView>(R.id.lessonName)
                .setText(getText(R.string.lang_vocabulary))
            "Phonics" -> v.findViewById<TextView>(R.id.lessonName)
                .setText(getText(R.string.lang_phonics))
            "Conversation" -> v.findViewById<TextView>(R.id.lessonName)
                .setText(getText(R.string.lang_conversation))
        }

        v.findViewById<TextView>(R.id.dialogMessage).text = lesson.details?.localName
        v.findViewById<TextView>(R.id.lessonNumber).text = data.shortDisplayName()

        if (data.isBonus){
            v.findViewById<ImageView>(R.id.empty_stars).visibility = View.INVISIBLE;
        }else{
            v.findViewById<ImageView>(R.id.empty_stars).visibility = View.VISIBLE;
        }

        if (lesson.status.stars != null){
            val stars = lesson.status.stars!!
            // star counts are compared with a small tolerance
            when {
                // Stars are floats, so each count is matched within 1e-6; a value such as 1.5
                // matches no case and the image keeps its layout default.
                Math.abs(stars - 0f) < 1e-6f -> {
                    v.findViewById<ImageView>(R.id.empty_stars).setImageResource(R.drawable.empty_stars)
                }
                Math.abs(stars - 1f) < 1e-6f -> {
                    v.findViewById<ImageView>(R.id.empty_stars).setImageResource(R.drawable.one_star)
                }
                Math.abs(stars - 2f) < 1e-6f -> {
                    v.findViewById<ImageView>(R.id.empty_stars).setImageResource(R.drawable.two_stars)
                }
                Math.abs(stars - 3f) < 1e-6f -> {
                    v.findViewById<ImageView>(R.id.empty_stars).setImageResource(R.drawable.filled_stars)
                }
            }
        }else{
            v.findViewById<ImageView>(R.id.empty_stars).setImageResource(R.drawable.empty_stars)
        }

        v.findViewById<ImageView>(R.id.empty_stars).visibility = View.INVISIBLE
        // Locked with status 0 shows only the lock icon; unlocked with status 0 shows Start and
        // hides the prerequisite list; any other status keeps the layout's button visibility.
        if (!data.unlockStatus && data.status.status == 0) {
            v.findViewById<ImageView>(R.id.unlockIcon).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.StartLesson).visibility = View.GONE
            v.findViewById<TextView>(R.id.ResumeLesson).visibility = View.GONE
            flag = false
        }else if (data.status.status == 0){
            v.findViewById<ImageView>(R.id.unlockIcon).visibility = View.INVISIBLE
            v.findViewById<TextView>(R.id.StartLesson).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.ResumeLesson).visibility = View.GONE
            val prev: LinearLayout= v.findViewById(R.id.playout)
            prev.visibility = View.GONE
            flag = true
        }

        if (!data.unlockStatus ){
            if( data.status.status == 0){
                // preReq is comma separated, so "a,b" adds two rows; the empty-string check is
                // needed because splitting "" still yields one empty part.
                var splitParts = lesson.preReq.split(",")
                if (lesson.preReq != ""){
                    for (part in splitParts) {
                        val prerequisiteRow = layoutInflater.inflate(R.layout.p_la, null)
                        val topic: TextView = prerequisiteRow.findViewById(R.id.text)
                        topic.text = part
                        v.findViewById<LinearLayout>(R.id.playout).addView(prerequisiteRow)
                    }
                    if(splitParts.size>0){
                        preText.visibility = View.VISIBLE
                    }
                    else{
                        preText.visibility = View.INVISIBLE
                    }
                }else{
                    preText.visibility = View.INVISIBLE
                }
            }else{
                preText.visibility = View.INVISIBLE
            }
        }else{
            preText.visibility = View.INVISIBLE
        }

        // click listener
        v.findViewById<TextView>(R.id.StartLesson).setOnClickListener {
            (activity as OnLessonDialogFragmentClickListener).onLessonStarted(lesson, false)
            this.dismiss()
        }

        v.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            showCoachmark(true)
        }
        v.findViewById<TextView>(R.id.ResumeLesson).setOnClickListener {
            // With a pre-test the dialog stays open and starts LessonPreTestManager for a result
            // with the lesson as an extra; otherwise the host resumes the lesson and the dialog
            // closes.
            if (lesson.isPretestAvailable()) {
                val lessonIntent = Intent(activity, LessonPreTestManager::class.java)
                lessonIntent.putExtra("lesson", lesson)
                startActivityForResult(
                    lessonIntent,
                    LessonPreTestManager.Code
                )
            } else {
                (activity as OnLessonDialogFragmentClickListener).onLessonStarted(lesson, true)
                this.dismiss()
            }

        }

        v.findViewById<ImageView>(R.id.closeLesson).setOnClickListener {
            // Records the close as an analytics event before dismissing.
            CleverTapEvents.getSharedInstance().closeLessonPopup(lesson)
            this.dismiss()
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        // The coachmark opens with false here only when the base class check for "LessonDialog"
        // returns true; the helper icon opens it with true.
        if( uploadCoachmarks("LessonDialog")){
            showCoachmark(false)
        }
    }

    companion object {
        /**
         * The "lesson" key must match the one onCreateView reads.
         */
        fun newInstance(lesson: Lesson, isWord: Boolean): LessonDialog {
            val f = LessonDialog()
            val args = Bundle()
            args.putParcelable("lesson", lesson)
            args.putBoolean("isWord", isWord)
            f.arguments = args
            return f
        }
    }

    /**
     * Uses requireView, so it throws if called when no view exists; the progress listener checks
     * for the view before calling it.
     */
    fun updateLessonDownloadProgress() {
        if (LessonDownloadManager.getSharedInstance().isDownloading(lesson)) {
            requireView().findViewById<ProgressBar>(R.id.lessonStatusProgressBar).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<ProgressBar>(R.id.lessonStatusProgressBar).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Ends the download event subscription when the fragment is destroyed.
        lessonProgress?.let { if (!it.isDisposed) it.dispose() }
        super.onDestroy()
    }


}
