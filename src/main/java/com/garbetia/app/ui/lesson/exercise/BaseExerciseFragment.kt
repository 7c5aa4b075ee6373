/*
 * Provides shared setup for exercise question fragments. It reads the question, its package, the
 * lesson and two flags from the arguments, then wires a header component with titles, fonts,
 * progress, an info button and navigation. A subclass must set uiView before calling setHeader,
 * because setFonts and setOnClickListeners look up views in it, and onDetach reads it too. Header
 * actions report to an ExerciseQuestionListener, taken from the parent fragment if it implements
 * one, and otherwise from the host.
 */
package com.garbetia.app.ui.lesson.exercise

import android.view.View
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Module
import com.garbetia.app.core.cache.models.Question
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.utility.Utils

open class BaseExerciseFragment : CoachMarkFragment() {

    protected val exerciseServices: ExerciseServices = ExerciseServices()
    protected var question: Question? = null
    protected lateinit var uiView: View
    protected var lesson: Lesson? = null
    /**
     * Required argument: onCreate throws when "questionPackage" is missing.
     */
    protected lateinit var questionPackage: QuestionPackage
    /**
     * Holds the result of questionPackage.deepCopy(), taken in onCreate.
     */
    protected lateinit var questionPackageOrig: QuestionPackage
    private lateinit var headerComponent: ExerciseHeaderComponent
    protected var textViews: ArrayList<TextView> = ArrayList()
    protected lateinit var blanks: List<Int>
    protected var answer: QuestionStockAnswer? = null
    var answersList:ArrayList<QuestionStockAnswer> = ArrayList()
    protected var isPreTest = false
    protected var listener: ExerciseQuestionListener? = null
    protected var flag = false
    // Java-style twins of the properties above, for the exercise fragments that call them in that form.
    @JvmName("getUiViewTwin") protected fun getUiView() = uiView
    @JvmName("setUiViewTwin") protected fun setUiView(view: View) { uiView = view }
    @JvmName("getQuestionTwin") protected fun getQuestion() = question
    @JvmName("getTextViewsTwin") protected fun getTextViews() = textViews
    @JvmName("getBlanksTwin") protected fun getBlanks() = blanks
    @JvmName("setBlanksTwin") protected fun setBlanks(blanks: List<Int>) { this.blanks = blanks }
    @JvmName("setAnswerTwin") protected fun setAnswer(answer: QuestionStockAnswer?) { this.answer = answer }
    @JvmName("getAnswersListTwin") fun getAnswersList() = answersList
    @JvmName("isPreTestTwin") protected fun isPreTest() = isPreTest


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            question = it.getParcelable<Question>("question")
            questionPackage = it.getParcelable<QuestionPackage>("questionPackage")!!
            questionPackageOrig = questionPackage.deepCopy()
            lesson = it.getParcelable("lesson") as Lesson?
            flag = it.getBoolean("wrongQuestionFlag")
            isPreTest = it.getBoolean("PRETEST")
        }
    }

    /**
     * Must run after uiView is set. It stores the header, then fills fonts, titles, click
     * listeners and the info icon from question and questionPackage. The progress bar stays in the
     * layout but is made invisible when Utils.showNewProgressBar is false.
     */
    fun setHeader(headerComponent: ExerciseHeaderComponent) {
        this.headerComponent = headerComponent
        this.setFonts()
        this.showTitles()
        this.setOnClickListeners()
        this.setInfoIcon()

        if (!Utils.showNewProgressBar)
            this.headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar).visibility = View.INVISIBLE
    }

    /**
     * Only the CONVERSATION module, found from the package template's tyId, shows the info icon;
     * every other module hides it.
     */
    fun setInfoIcon() {

        val localQuestionStory = question?.question()?.localQuestionStory

        val module = Utils.getModuleFromTemplateTyId(questionPackage.template.tyId)

        when(module){

            Module.PHONICS -> headerComponent.findViewById<ImageView>(R.id.img_info).visibility = View.INVISIBLE
            Module.GRAMMAR -> headerComponent.findViewById<ImageView>(R.id.img_info).visibility = View.INVISIBLE
            Module.CONVERSATION -> headerComponent.findViewById<ImageView>(R.id.img_info).visibility = View.VISIBLE
            else -> {
                headerComponent.findViewById<ImageView>(R.id.img_info).visibility = View.INVISIBLE
            }
        }

        // The click listener is attached only when the icon is visible.
        if(headerComponent.findViewById<ImageView>(R.id.img_info).visibility == View.VISIBLE) {
            headerComponent.findViewById<ImageView>(R.id.img_info).setOnClickListener {

                val supportFragmentManager = activity?.supportFragmentManager
                val lessonDialog = supportFragmentManager?.findFragmentByTag("lessonDialog")
                // A dialog already shown under the "lessonDialog" tag blocks a second one, so
                // repeated taps open only one.
                if (lessonDialog != null) {
                    return@setOnClickListener
                }
                // The dialog content is the local story lines followed by the local question text.
                // Both must be non-null here, because !! is applied.
                val content = arrayListOf<String>()
                content.addAll(question?.question()?.localQuestionStory!!)
                content.add(question?.question()?.localQuestionText!!)
                ExerciseInfoDialog.newInstance(content).showNow(supportFragmentManager!!, "lessonDialog")
            }
        }

    }

    /**
     * The first title gets the bold font, and the second title and submit button get the regular
     * one. The submit button is looked up in uiView, not in the header.
     */
    private fun setFonts() {

        headerComponent.findViewById<TextView>(R.id.firstTitleVocab).typeface = TYLanguageSettings.sharedInstance.langBoldFont()
        headerComponent.findViewById<TextView>(R.id.secondTitleVocab).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        uiView.findViewById<Button>(R.id.btn_submit).typeface = TYLanguageSettings.sharedInstance.langRegularFont()

    }


    /**
     * Each title prefers a non-empty localText and falls back to text, which may be null.
     */
    private fun showTitles() {

        val firstTitleLocal = question?.template?.firstTitle?.localText
        if (firstTitleLocal != null && firstTitleLocal.isNotEmpty()) {
            headerComponent.findViewById<TextView>(R.id.firstTitleVocab).text = firstTitleLocal
        } else {
            headerComponent.findViewById<TextView>(R.id.firstTitleVocab).text = question?.template?.firstTitle?.text
        }


        val secondTitleLocal = question?.template?.secondTitle?.localText
        if (secondTitleLocal != null && secondTitleLocal.isNotEmpty()) {
            headerComponent.findViewById<TextView>(R.id.secondTitleVocab).text = secondTitleLocal
        } else {
            headerComponent.findViewById<TextView>(R.id.secondTitleVocab).text = question?.template?.secondTitle?.text
        }

    }

    private fun setOnClickListeners() {

        headerComponent.findViewById<ImageView>(R.id.img_dashboard_grammar_exercise).setOnClickListener {
            listener?.onQuestionCancelled()
        }

        headerComponent.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }




        // The header speaker is always enabled and given the question. The flag computed below
        // goes to the speaker in uiView instead.
        headerComponent.findViewById<ImageSpeakerLayout>(R.id.img_speaker).isEnabled = true
        headerComponent.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setQuestion(question)

        // The speaker stays off for these templates and when the question has no audio
        val isSpeakerEnabled =   !question?.template?.tyId!!.contentEquals("qt_28") &&
                !question?.template?.tyId.toString().contentEquals("qt_9a") &&
                !question?.template?.tyId.toString().contentEquals("qt_9b") &&
                !question?.template?.tyId.toString().contentEquals("qt_38") &&
                !question?.template?.tyId.toString().contentEquals("qt_33") &&
                question?.isQuestionAudioAvailable() == true &&
                !arrayListOf("qt_12",
                        "qt_13",
                        "qt_22",
                        "qt_23a").contains(questionPackage.template.tyId.toString())

        // The question's template is checked against the first set of ids and the package's
        // template against the second list. Example: a question whose template tyId is qt_9a gets
        // a disabled speaker even when it has audio. A question whose ids are in neither set and
        // which has audio gets an enabled speaker.
        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).isEnabled = isSpeakerEnabled

        // The bar starts at ExerciseFragment.oldProgress; updateProgress moves it later.
        headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar).setProgress(ExerciseFragment.oldProgress.toFloat())

    }

    /**
     * Sets the bar to percent as a float, so 40 becomes 40.0. setHeader must have run first,
     * because headerComponent is lateinit.
     */
    public fun updateProgress(percent : Int){
        headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar).setProgress(percent.toFloat())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coach marks appear with false when uploadCoachmarks for "ExerciseFragment" returns
        // true.
        val firstTimeArray = super.uploadCoachmarks("ExerciseFragment")
        if (firstTimeArray){
            super.showCoachmark(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener in the parent fragment wins over the host; with neither, attaching throws.
        if (parentFragment is ExerciseQuestionListener) {
            listener = parentFragment as ExerciseQuestionListener
        } else {
            if (context is ExerciseQuestionListener) {
                listener = context
            } else throw java.lang.RuntimeException(context.toString() + " must implement ExerciseQuestionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the listener so later header taps do nothing, then stops speaker audio; uiView
        // must have been set by this point.
        listener = null
        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).stopAudio()
    }

    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from request 101 with RESULT_OK shows the coach marks with true.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        }
    }
}
