/*
 * A dialog fragment shows one cached lesson's module, localized name, number and star rating, and
 * lists its components. From it the user can resume the lesson, restart it from a chosen or the
 * first component, or start the lesson video download. Every choice goes to the hosting activity,
 * cast to OnLessonRecreateDialogFragClickListener, and then the dialog dismisses itself. onStart
 * subscribes to two RxBus download events for this lesson id, queues the lesson download and
 * refreshes the progress views; dismiss and onDestroy dispose those subscriptions. The two update
 * methods set progress bar and download icon visibility from what the download managers report.
 */
package com.garbetia.app.ui.lesson

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.managers.LessonVideoManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.coachmark.BaseDialogFragment

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Built through newInstance, because onCreateView reads the lesson from the arguments and unwraps
 * it with !!.
 */
class LessonRecreateDialog : BaseDialogFragment<LessonRecreateDialog.OnLessonRecreateDialogFragClickListener>() {

    companion object {

        /**
         * Use this method to instantiate this fragment class
         */
        fun newInstance(lesson: Lesson, isWord: Boolean): LessonRecreateDialog {
            val dialogFragment = LessonRecreateDialog()

            val bundle = Bundle()
            // The key "lesson" must match the one read in onCreateView; a dialog created without
            // this bundle fails when its view is created.
            bundle.putParcelable("lesson", lesson)
            bundle.putBoolean("isWord", isWord)
            dialogFragment.arguments = bundle
            // Retained with the video list it opens, whose completion calls back into this instance.
            dialogFragment.retainInstance = true
            return dialogFragment
        }
    }


    /**
     * Callback to the hosting activity when the lesson is resumed or restarted
     */
    interface OnLessonRecreateDialogFragClickListener {
        /**
         * Resume passes null for both names. Restart passes the first component name. Start passes
         * the selected component, plus a sub-component only when the user picks a conversation
         * video.
         */
        fun onLessonRestart(lesson: Lesson, selectedComponent: String?, selectedSubComponent:String?)
    }

    /**
     * Set in onCreateView from the arguments; every click handler and update method reads it.
     */
    lateinit var lesson: Lesson
    /**
     * Written by the component list callback and by the reset handler, and read by the start
     * handler.
     */
    var selectedComponentName: String? = null
    /**
     * The update methods look views up through this, so calling them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uiView: View


    /**
     * Assigned on each onStart after any earlier subscription is disposed, and disposed again in
     * dismiss and onDestroy.
     */
    private lateinit var videoProgress: Disposable
    private lateinit var lessonProgress: Disposable

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        uiView =  inflater.inflate(R.layout.lesson_recreate_dialog, container, false)

        val dialog = dialog
        if (dialog != null) {
            if(dialog.window != null){

                // A transparent window background lets the layout's own background show as the
                // dialog shape.
                dialog.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT));

                // requestFeature has to run before the window content is set, which is why it is
                // here rather than in onStart.
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        //GETTING EXTRAS
        lesson = arguments?.getParcelable<Lesson>("lesson")!!


        // Shows the raw module name; the Conversation branch below replaces it with a string
        // resource.
        uiView.findViewById<TextView>(R.id.lessonNameInEnglish).text = lesson.module
        //SETTING DATA in TEXT
        when (lesson.module) {
            "Grammar" -> uiView.findViewById<TextView>(R.id.lessonName).text = getText(R.string.lang_grammar)
            "Phonics" -> uiView.findViewById<TextView>(R.id.lessonName).text = getText(R.string.lang_phonics)
            "Vocabulary" -> {
                uiView.findViewById<TextView>(R.id.lessonName).text = getText(R.string.lang_vocabulary)
                // Vocabulary lessons get a disabled download icon. updateVideoDownloadProgress
                // keeps that image for them while no video is cached.
                uiView.findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.disable_img_download)
                uiView.findViewById<ImageView>(R.id.imgDownload).isEnabled = false
            }
            "Conversation" -> {
                uiView.findViewById<TextView>(R.id.lessonName).text = getText(R.string.lang_conversation)
                uiView.findViewById<TextView>(R.id.lessonNameInEnglish).text = getText(R.string.conversations_caps_first_letter)
            }
        }

        uiView.findViewById<TextView>(R.id.lessonName).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.dialogMessage).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.component_title).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.txtResume).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.txt_reset).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.StartLesson).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<TextView>(R.id.lessonNumber).typeface = ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular)
        uiView.findViewById<TextView>(R.id.lessonNameInEnglish).typeface = ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_semi_bold)

        //GETTING LOCALISED NAMES
        uiView.findViewById<TextView>(R.id.dialogMessage).text = lesson.details?.localName
        // A non-empty after-completion name takes precedence over localName, which may be null and
        // then shows as empty text.
        if(!lesson.details?.localAfterCompletionName.isNullOrEmpty()){
            uiView.findViewById<TextView>(R.id.dialogMessage).text = lesson.details?.localAfterCompletionName
        }

        uiView.findViewById<TextView>(R.id.lessonNumber).text = lesson.shortDisplayName()
        //SHOWS THE STAR STATUS
        if(lesson.isBonus){
            // Bonus lessons hide the star image, though its drawable is still set below.
            uiView.findViewById<ImageView>(R.id.empty_stars).visibility = View.INVISIBLE
        }else{
            uiView.findViewById<ImageView>(R.id.empty_stars).visibility = View.VISIBLE
        }
        // Only exact half steps from 0 to 3 pick a drawable, compared with a small tolerance. For
        // example, 2.5 gives two_and_half_stars, while 2.4 or 3.5 match no branch and keep
        // empty_stars.
        val stars : Float? = lesson.status.stars
        var drawable = R.drawable.empty_stars

        when {
            stars == null -> drawable = R.drawable.empty_stars
            abs(stars - 0f) < 0.000001f -> drawable = R.drawable.empty_stars
            abs(stars - 0.5f) < 0.000001f -> drawable = R.drawable.half_star
            abs(stars - 1f) < 0.000001f -> drawable = R.drawable.one_star
            abs(stars - 1.5f) < 0.000001f -> drawable = R.drawable.one_and_half_star
            abs(stars - 2f) < 0.000001f -> drawable = R.drawable.two_stars
            abs(stars - 2.5f) < 0.000001f -> drawable = R.drawable.two_and_half_stars
            abs(stars - 3f) < 0.000001f -> drawable = R.drawable.three_stars
        }
        uiView.findViewById<ImageView>(R.id.empty_stars).setImageResource(drawable)

        //CREATING Component recycler VIEW
        val rv = uiView.findViewById<RecyclerView>(R.id.recyclerViewComponents)
        rv.layoutManager = LinearLayoutManager(activity)
        // The adapter reports the tapped component's name, which componentItemClicked stores for
        // the start button.
        rv.adapter = LessonComponentsAdapter(lesson, requireContext()) { component -> componentItemClicked(component) }

        uiView.findViewById<ImageView>(R.id.closeLesson).setOnClickListener {
            // Closing logs the event and dismisses without notifying the activity.
            CleverTapEvents.sharedInstance.closeLessonPopup(lesson)
            dismiss()
        }

        uiView.findViewById<TextView>(R.id.StartLesson).setOnClickListener {
            // With nothing selected, a toast asks for a component and the dialog stays open.
            if (selectedComponentName != null) {
                //CONVERSATION VIDEOS ARE PICKED IN A SEPARATE DIALOG
                if (selectedComponentName == "video" && lesson.module!!.trim() == Module.CONVERSATION.lessonType) {
                    // This database read runs on the click thread; a null result leaves every
                    // video marked not completed.
                    val resource =
                            GarbeTiaDatabase.instance.courseDao().getLessonCompletionStatus(lesson.lessonId)
                    // singleOrNull yields null when there is no component named video or more than
                    // one, and then no video counts as completed.
                    val videoComponent = resource?.components?.filter { component -> component.name=="video" }?.singleOrNull()

                    var list = ArrayList<LessonVideoSelectionDialog.VideoObject>()

                    for (video in lesson.details!!.components.video) {
                        // Each lesson video is flagged completed when its name appears in the
                        // component's completedSubComponent list.
                        list.add(LessonVideoSelectionDialog.VideoObject(video, videoComponent?.completedSubComponent?.contains(video) ?: false))
                    }


                    // The second argument is true unless the lesson status equals 1. The picked
                    // sub-component is forwarded to the activity, and then this dialog closes.
                    LessonVideoSelectionDialog.newInstance(list, lesson.status.status != 1).showDialog(activity!!.supportFragmentManager) { subComponent ->
                        (activity as OnLessonRecreateDialogFragClickListener).onLessonRestart(lesson, selectedComponentName, subComponent)
                        dismiss()
                    }
                } else {
                    (activity as OnLessonRecreateDialogFragClickListener).onLessonRestart(lesson, selectedComponentName, null)
                    dismiss()
                }
            } else {
                Toast.makeText(activity, getString(R.string.lang_select_component), Toast.LENGTH_SHORT).show()
            }
        }

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            // The helper icon passes true to showCoachmark; the automatic call in onResume passes
            // false.
            super.showCoachmark(true)
        }

        //RESUMING THE LESSON
        uiView.findViewById<TextView>(R.id.txtResume).setOnClickListener {
            (activity as OnLessonRecreateDialogFragClickListener).onLessonRestart(lesson, null, null)
            dismiss()
        }
        uiView.findViewById<ImageView>(R.id.imgResume).setOnClickListener {
            // Each image forwards to its text view's click handler, so resume and reset logic
            // exist only once.
            uiView.findViewById<TextView>(R.id.txtResume).performClick()
        }
        uiView.findViewById<ImageView>(R.id.imgReset).setOnClickListener {
            uiView.findViewById<TextView>(R.id.txt_reset).performClick()
        }
        //RESTARTING THE LESSON
        uiView.findViewById<TextView>(R.id.txt_reset).setOnClickListener {
            // Reset always starts from the first component and overwrites any selection. With an
            // empty list, the earlier selection, possibly null, is sent.
            if (lesson.details!!.componentNames.size > 0) {
                selectedComponentName = lesson.details!!.componentNames[0]
            }

            (activity as OnLessonRecreateDialogFragClickListener).onLessonRestart(lesson, selectedComponentName, null)
            dismiss()
        }

        //DOWNLOADING THE VIDEO
        uiView.findViewById<ImageView>(R.id.imgDownload).setOnClickListener {
            //CANNOT START NEW DOWNLOADING
            if(LessonVideoManager.sharedInstance.isDownloading(lesson)){
                // A tap during a running download is ignored, so neither the analytics event nor
                // the download repeats.
                return@setOnClickListener
            }
            CleverTapEvents.sharedInstance.downloadVideo(lesson)
            LessonVideoManager.sharedInstance.download(lesson)
            // Refreshes at once, so the progress bar and cancel icon replace the download icon.
            updateVideoDownloadProgress()


        }

        return uiView
    }


    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            // The width set here is then overridden to 80% of the display width; for example, 1080
            // px gives 864 px.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            val width = metrics.widthPixels
            val lp = dialog.window?.attributes
            lp?.width = (width * 0.8f).toInt()
            dialog.window?.attributes = lp

            // Back and outside taps do not close the dialog, so the subscriptions below end
            // through dismiss() or when the dialog is destroyed.
            dialog.setCancelable(false)
        }

        // Disposing first keeps a repeated onStart from leaving two listeners on the bus.
        if (::videoProgress.isInitialized) videoProgress.dispose()
        if (::lessonProgress.isInitialized) lessonProgress.dispose()
        // Events for other lessons are skipped. UI work is posted to the main dispatcher, and
        // view?. drops events that arrive after the view is gone. A fraction of 0.42 becomes 42,
        // and at 100 the icons are refreshed from the manager's state.
        videoProgress = RxBus.listen(RxEvent.LessonVideoDownloadEvent::class.java).subscribe {
            Log.d("Cache", "video progress " + (it.progress * 100))
            if (it.lessonId == lesson.lessonId) {
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<ProgressBar>(R.id.video_progress)?.apply {
                        progress = (100 * it!!.progress).toInt()
                        max = 100
                        if(progress==100){
                            updateVideoDownloadProgress()
                        }
                    }
                }
            }
        }

        // Same pattern for the lesson download: at 100, updateLessonDownloadProgress hides the bar
        // once the manager no longer reports a download.
        lessonProgress = RxBus.listen(RxEvent.LessonDownloadEvent::class.java).subscribe {
            Log.d("Cache", "lesson progress " + (it.progress * 100))
            if (it.lessonId == lesson.lessonId) {
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<ProgressBar>(R.id.lessonStatusProgressBar)?.apply {
                        progress = (100 * it!!.progress).toInt()
                        max = 100
                        if(progress==100){
                            updateLessonDownloadProgress()
                        }
                    }
                }
            }
        }

        //ENQUEUEING THE LESSONS
        LessonDownloadManager.sharedInstance.download(lesson)
        updateVideoDownloadProgress()
        updateLessonDownloadProgress()
    }

    /**
     * While the video downloads, this shows the progress bar and cancel icon. Otherwise it shows
     * the download icon: the downloaded image if cached, the disabled image for Vocabulary, and
     * the normal download image for anything else.
     */
    fun updateVideoDownloadProgress(){
        if(LessonVideoManager.sharedInstance.isDownloading(lesson)){
            uiView.findViewById<ProgressBar>(R.id.video_progress).visibility = View.VISIBLE
            uiView.findViewById<ImageView>(R.id.imgCloseDownload).visibility = View.VISIBLE
            uiView.findViewById<ImageView>(R.id.imgDownload).visibility = View.GONE
        }else{
            uiView.findViewById<ProgressBar>(R.id.video_progress).visibility = View.GONE
            uiView.findViewById<ImageView>(R.id.imgCloseDownload).visibility = View.GONE
            uiView.findViewById<ImageView>(R.id.imgDownload).visibility = View.VISIBLE
            if(lesson.videoCacheStatus()){
                uiView.findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.video_downloaded_lesson_dialog)
            }else{
                if(lesson.module!!.contentEquals("Vocabulary")){
                    uiView.findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.disable_img_download)
                    // Returns early so the Vocabulary lesson keeps its disabled image.
                    return
                }
                uiView.findViewById<ImageView>(R.id.imgDownload).setImageResource(R.drawable.lesson_dialog_download)
            }
        }
    }

    fun updateLessonDownloadProgress(){
        // The bar stays visible only while the lesson manager reports this lesson as downloading.
        if(LessonDownloadManager.sharedInstance.isDownloading(lesson)){
            uiView.findViewById<ProgressBar>(R.id.lessonStatusProgressBar).visibility = View.VISIBLE
        }else{
            uiView.findViewById<ProgressBar>(R.id.lessonStatusProgressBar).visibility = View.GONE
        }
    }

    private fun componentItemClicked(componentName: String) {
        // Stores the adapter's choice until start or reset uses it.
        selectedComponentName = componentName
    }

    //SETTING COACHMARKS
    override fun onResume() {
        super.onResume()
        // The coachmark shows only when uploadCoachmarks returns true for this screen's key.
        if(super.uploadCoachmarks("LessonRecreateDialog")){
            super.showCoachmark(false)
        }
    }

    // DISMISS LISTENING TO DOWNLOAD UPDATES
    override fun dismiss() {
        // The fragment is dismissed first, and then the bus listeners stop.
        super.dismiss()
        // The bus subscriptions are released here or when the dialog is destroyed, not when it stops.
        if (!videoProgress.isDisposed) {
            videoProgress.dispose()
        }
        if (!lessonProgress.isDisposed) {
            lessonProgress.dispose()
        }
    }

    override fun onDestroy() {
        // The isInitialized guards cover a destroy that happens without onStart ever subscribing.
        if (::videoProgress.isInitialized) videoProgress.dispose()
        if (::lessonProgress.isInitialized) lessonProgress.dispose()
        super.onDestroy()
    }


}
