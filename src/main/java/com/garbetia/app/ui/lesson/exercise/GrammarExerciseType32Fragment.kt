/*
 * Runs a matching exercise. The question's right and wrong answers are shuffled into five option
 * texts, and the user taps them into four answer slots, each beside one of four sub-question rows.
 * The index field tracks which slot the next tapped option fills. Tapping a filled slot puts its
 * text back on its option and makes that slot current, and the current slot also decides which
 * sub-question's audio the header speaker plays. The submit button turns blue once all four slots
 * hold text; a valid tap grades each slot by position, sends the result to exerciseServices and
 * colours the slots, and a later tap on the relabelled button reports the grade to the listener.
 */
package com.garbetia.app.ui.lesson.exercise

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.QuestionStock
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.utility.Utils

class GrammarExerciseType32Fragment : BaseExerciseFragment() {
    /**
     * The sub-question whose audio the header speaker holds. It is null until
     * setQuestionsAndOptions sets it to question(0), and enableBackgroundColor then moves it to
     * the highlighted slot's question.
     */
    private var questionStock: QuestionStock? = null


    /**
     * Number of the slot, 1 to 4, that the next tapped option fills; 5 means all four slots are
     * filled and option taps are ignored. It starts at 1 to match the slot highlighted by default
     * in setOnClickListeners.
     */
    private var index = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The root view must be stored before loadUI, because every step finds its views through
        // getUiView().
        setUiView(inflater.inflate(R.layout.fragment_vocab_exercise_type_four, container, false))
        loadUI()
        return getUiView()
    }

    /**
     * setQuestionsAndOptions fills the answers list, the option texts and questionStock that the
     * listeners and the submit handler read later. enableSpeakerIcon runs before it, so on this
     * path its questionStock block finds null.
     */
    private fun loadUI() {
        val exerciseHeaderComponent = getUiView().findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)
        enableSpeakerIcon()
        setFonts()
        setOnClickListeners()
        setQuestionsAndOptions()
        submitAnswer()
    }

    /**
     * Always enables the header speaker, but hands it questionStock only when that is already set.
     */
    private fun enableSpeakerIcon() {
        val exerciseHeaderComponent = getUiView().findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        val imgMute = exerciseHeaderComponent.findViewById<ImageSpeakerLayout>(R.id.img_speaker)
        imgMute.isEnabled = true
        this.questionStock?.let { question ->
            val exerciseHeaderComponent2 = getUiView().findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
            val headerImageMuteOff = exerciseHeaderComponent2.findViewById<ImageSpeakerLayout>(R.id.img_speaker)
            headerImageMuteOff.setQuestionStock(question)
        }
    }

    /**
     * Option and slot texts get the fixed regular font, while the four question rows get the font
     * TYLanguageSettings gives for the current language; activity!! throws if the fragment is
     * detached.
     */
    private fun setFonts() {
        getUiView().findViewById<TextView>(R.id.option1TypeFour).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.option2TypeFour).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.option3TypeFour).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.option4TypeFour).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.option5TypeFour).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.ansName1).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.ansName2).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.ansName3).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.ansName4).typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        getUiView().findViewById<TextView>(R.id.quesName1).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        getUiView().findViewById<TextView>(R.id.quesName2).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        getUiView().findViewById<TextView>(R.id.quesName3).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        getUiView().findViewById<TextView>(R.id.quesName4).typeface = TYLanguageSettings.sharedInstance.langRegularFont()


    }

    /**
     * Wrong answers are added first and right answers appended, then the list is shuffled. The
     * five option views read indices 0 to 4, so the two lists together need at least five entries
     * or indexing throws, and entries past index 4 get no view.
     */
    private fun setQuestionsAndOptions() {
        this.getQuestion()?.let { question ->


            getAnswersList().apply {
                addAll(question.wrongAnswers!!)
                addAll(question.answers!!)
            }
            getAnswersList().shuffle()  // shuffle the list of Options
            getUiView().findViewById<TextView>(R.id.option1TypeFour).text = getAnswersList()[0].answerText
            getUiView().findViewById<TextView>(R.id.option2TypeFour).text = getAnswersList()[1].answerText
            getUiView().findViewById<TextView>(R.id.option3TypeFour).text = getAnswersList()[2].answerText
            getUiView().findViewById<TextView>(R.id.option4TypeFour).text = getAnswersList()[3].answerText
            getUiView().findViewById<TextView>(R.id.option5TypeFour).text = getAnswersList()[4].answerText

            // Row n shows question(n-1) and slot n is later graded against answers[n-1], so the
            // order of the answers list is what pairs each row with its correct option.
            getUiView().findViewById<TextView>(R.id.quesName1).text = getQuestion()?.question(0)?.localQuestionText
            getUiView().findViewById<TextView>(R.id.quesName2).text = getQuestion()?.question(1)?.localQuestionText
            getUiView().findViewById<TextView>(R.id.quesName3).text = getQuestion()?.question(2)?.localQuestionText
            getUiView().findViewById<TextView>(R.id.quesName4).text = getQuestion()?.question(3)?.localQuestionText

            // The speaker starts on the first sub-question, matching slot 1 being highlighted by
            // default. This throws if that question or its localAudio is null.
            questionStock = getQuestion()?.question(0)
            val audioUrl = arrayListOf<Uri>().apply {
                add(Uri.parse(questionStock!!.localAudio!!.audio))

            }
            getUiView().findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(audioUrl)
        }
    }

    /**
     * An option tap fills the current slot, moves index to the first empty slot, highlights it and
     * hides the option. Example: slots 1 and 3 are filled and index is 2; tapping an option fills
     * slot 2, getEmptyViewIndex returns 4, and slot 4 is highlighted.
     */
    private fun setOnClickListeners() {

        getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)  // default highlighted box

        getUiView().findViewById<TextView>(R.id.option1TypeFour).setOnClickListener {
            // With all four slots filled, index is 5 and option taps do nothing until a slot is
            // cleared.
            if (index >= 5) return@setOnClickListener
            fillTheText(getUiView().findViewById<TextView>(R.id.option1TypeFour).text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            // INVISIBLE rather than GONE keeps the space, so the remaining options stay in place.
            getUiView().findViewById<TextView>(R.id.option1TypeFour).visibility = View.INVISIBLE
            changeSubmitBtnColor()
        }

        getUiView().findViewById<TextView>(R.id.option2TypeFour).setOnClickListener {
            if (index >= 5) return@setOnClickListener
            fillTheText(getUiView().findViewById<TextView>(R.id.option2TypeFour).text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            getUiView().findViewById<TextView>(R.id.option2TypeFour).visibility = View.INVISIBLE
            changeSubmitBtnColor()
        }

        getUiView().findViewById<TextView>(R.id.option3TypeFour).setOnClickListener {
            if (index >= 5) return@setOnClickListener
            fillTheText(getUiView().findViewById<TextView>(R.id.option3TypeFour).text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            getUiView().findViewById<TextView>(R.id.option3TypeFour).visibility = View.INVISIBLE
            changeSubmitBtnColor()
        }

        getUiView().findViewById<TextView>(R.id.option4TypeFour).setOnClickListener {
            if (index >= 5) return@setOnClickListener
            fillTheText(getUiView().findViewById<TextView>(R.id.option4TypeFour).text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            getUiView().findViewById<TextView>(R.id.option4TypeFour).visibility = View.INVISIBLE
            changeSubmitBtnColor()
        }

        getUiView().findViewById<TextView>(R.id.option5TypeFour).setOnClickListener {
            if (index >= 5) return@setOnClickListener
            fillTheText(getUiView().findViewById<TextView>(R.id.option5TypeFour).text.toString())
            index = getEmptyViewIndex()
            enableBackgroundColor(index)
            getUiView().findViewById<TextView>(R.id.option5TypeFour).visibility = View.INVISIBLE
            changeSubmitBtnColor()
        }

        getUiView().findViewById<View>(R.id.view_bkg_1).setOnClickListener {
            // Taps on an empty slot are ignored, so only a slot that holds an option can be
            // cleared and made current.
            if (getUiView().findViewById<TextView>(R.id.ansName1).text.toString().isEmpty()) return@setOnClickListener
            // The text is read before the slot is cleared, because enableViews finds the option to
            // restore by matching this text.
            enableViews(getUiView().findViewById<TextView>(R.id.ansName1).text.toString())
            getUiView().findViewById<TextView>(R.id.ansName1).text = ""
            // Making the cleared slot current means the next option tap fills it, even when a
            // lower-numbered slot is also empty.
            enableBackgroundColor(1)
            index = 1 // to update the value
            changeSubmitBtnColor()
        }
        getUiView().findViewById<View>(R.id.view_bkg_2).setOnClickListener {
            if (getUiView().findViewById<TextView>(R.id.ansName2).text.toString().isEmpty()) return@setOnClickListener
            enableViews(getUiView().findViewById<TextView>(R.id.ansName2).text.toString())
            getUiView().findViewById<TextView>(R.id.ansName2).text = ""
            enableBackgroundColor(2)
            index = 2 // to update the value
            changeSubmitBtnColor()
        }
        getUiView().findViewById<View>(R.id.view_bkg_3).setOnClickListener {
            if (getUiView().findViewById<TextView>(R.id.ansName3).text.toString().isEmpty()) return@setOnClickListener
            enableViews(getUiView().findViewById<TextView>(R.id.ansName3).text.toString())
            getUiView().findViewById<TextView>(R.id.ansName3).text = ""
            enableBackgroundColor(3)
            index = 3 // to update the value
            changeSubmitBtnColor()
        }
        getUiView().findViewById<View>(R.id.view_bkg_4).setOnClickListener {
            if (getUiView().findViewById<TextView>(R.id.ansName4).text.toString().isEmpty()) return@setOnClickListener
            enableViews(getUiView().findViewById<TextView>(R.id.ansName4).text.toString())
            getUiView().findViewById<TextView>(R.id.ansName4).text = ""
            enableBackgroundColor(4)
            index = 4 // to update the value
            changeSubmitBtnColor()


        }
    }

    /**
     * Called after every option or slot tap, so the button falls back to the default background as
     * soon as any slot is cleared.
     */
    private fun changeSubmitBtnColor() {
        if (getUiView().findViewById<TextView>(R.id.ansName1).text.isNotEmpty() &&
            getUiView().findViewById<TextView>(R.id.ansName2).text.isNotEmpty() &&
            getUiView().findViewById<TextView>(R.id.ansName3).text.isNotEmpty() &&
            getUiView().findViewById<TextView>(R.id.ansName4).text.isNotEmpty()
        ) getUiView().findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        else getUiView().findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
    }


    /**
     * Checks slots 1 to 4 in order and returns the first empty one. Example: slots 1 and 2 filled,
     * 3 empty, 4 filled gives 3.
     */
    private fun getEmptyViewIndex(): Int {
        return if (getUiView().findViewById<TextView>(R.id.ansName1).text.toString().isEmpty()) 1
        else if (getUiView().findViewById<TextView>(R.id.ansName2).text.toString().isEmpty()) 2
        else if (getUiView().findViewById<TextView>(R.id.ansName3).text.toString().isEmpty()) 3
        else if (getUiView().findViewById<TextView>(R.id.ansName4).text.toString().isEmpty()) 4
        else 5 // all answer slots are filled
    }

    /**
     * Writes into the slot numbered by the index field; any other value, such as 5, writes
     * nothing.
     */
    private fun fillTheText(text: String) {
        when (index) {
            1 -> getUiView().findViewById<TextView>(R.id.ansName1).text = text
            2 -> getUiView().findViewById<TextView>(R.id.ansName2).text = text
            3 -> getUiView().findViewById<TextView>(R.id.ansName3).text = text
            4 -> getUiView().findViewById<TextView>(R.id.ansName4).text = text
        }
    }

    /**
     * when tests the branches in order and stops at the first match, so if two options share a
     * text, only the lower-numbered one is made visible.
     */
    private fun enableViews(text: String) {
        when (text) {
            getUiView().findViewById<TextView>(R.id.option1TypeFour).text -> getUiView().findViewById<TextView>(R.id.option1TypeFour).visibility = View.VISIBLE
            getUiView().findViewById<TextView>(R.id.option2TypeFour).text -> getUiView().findViewById<TextView>(R.id.option2TypeFour).visibility = View.VISIBLE
            getUiView().findViewById<TextView>(R.id.option3TypeFour).text -> getUiView().findViewById<TextView>(R.id.option3TypeFour).visibility = View.VISIBLE
            getUiView().findViewById<TextView>(R.id.option4TypeFour).text -> getUiView().findViewById<TextView>(R.id.option4TypeFour).visibility = View.VISIBLE
            getUiView().findViewById<TextView>(R.id.option5TypeFour).text -> getUiView().findViewById<TextView>(R.id.option5TypeFour).visibility = View.VISIBLE
        }
    }


    /**
     * The parameter shadows the index field, which callers set themselves. All four slots are
     * reset to the plain background first, so exactly one slot is highlighted for 1 to 4 and none
     * for 5. For 5, questionStock keeps its previous value, and that question's audio is loaded
     * again.
     */
    private fun enableBackgroundColor(index: Int) {
        getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)
        getUiView().findViewById<View>(R.id.view_bkg_2).background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)
        getUiView().findViewById<View>(R.id.view_bkg_3).background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)
        getUiView().findViewById<View>(R.id.view_bkg_4).background = ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg)

        when (index) {
            1 -> {
                getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
                questionStock = getQuestion()?.question(0)

            }
            2 -> {
                getUiView().findViewById<View>(R.id.view_bkg_2).background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
                questionStock = getQuestion()?.question(1)
            }
            3 -> {
                getUiView().findViewById<View>(R.id.view_bkg_3).background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
                questionStock =  getQuestion()?.question(2)
            }
            4 -> {
                getUiView().findViewById<View>(R.id.view_bkg_4).background = ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)
                questionStock = getQuestion()?.question(3)
            }
        }

        // Throws if questionStock or its localAudio is null.
        val audioUrl = arrayListOf<Uri>().apply { add(Uri.parse(questionStock!!.localAudio!!.audio)) }
        getUiView().findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(audioUrl)
    }

    /**
     * Reports the graded result to the listener; nothing is reported when listener is null.
     */
    internal fun closeExercise(isAnswerCorrect: Boolean) {
        if (isAnswerCorrect)
            listener?.onQuestionCompleted(true)
        else
            listener?.onQuestionCompleted(false)
    }

    /**
     * answerId and isAnswerCorrect are locals captured by the click lambda, so they outlive a
     * single tap. The grade computed on the submitting tap is the one reported when the relabelled
     * button is tapped again.
     */
    private fun submitAnswer() {
        var answerId = ""
        var isAnswerCorrect = false
        getUiView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The button label holds the state: after a successful submission renames it to
            // lang_next, taps close the exercise instead of grading. If any slot is still empty,
            // an alert asks the user to match the answers instead.
            if (getUiView().findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) closeExercise(isAnswerCorrect)
            else if (getUiView().findViewById<TextView>(R.id.ansName1).text.isNotEmpty() && getUiView().findViewById<TextView>(R.id.ansName2).text.isNotEmpty() &&
                getUiView().findViewById<TextView>(R.id.ansName3).text.isNotEmpty() && getUiView().findViewById<TextView>(R.id.ansName4).text.isNotEmpty()
            ) {
                var optionOneCorrect = false
                var optionTwoCorrect = false
                var optionThreeCorrect = false
                var optionFourCorrect = false
                // Reset on each grading, so a second submission does not append ids to those of an
                // earlier attempt.
                answerId = ""

                // Slot n counts as correct only when its text equals answers[n-1].answerText, so
                // answers must hold at least four entries.
                if (getUiView().findViewById<TextView>(R.id.ansName1).text == getQuestion()?.answers!![0].answerText) {
                    // Each matching slot appends its id and ";", e.g. "a;b;", or answerId stays ""
                    // if no slot matches.
                    answerId += "${getQuestion()?.answers!![0].id};"
                    optionOneCorrect = true // if answer is correct
                }
                if (getUiView().findViewById<TextView>(R.id.ansName2).text == getQuestion()?.answers!![1].answerText) {
                    answerId += "${getQuestion()?.answers!![1].id};"
                    optionTwoCorrect = true // if answer is correct
                }
                if (getUiView().findViewById<TextView>(R.id.ansName3).text == getQuestion()?.answers!![2].answerText) {
                    answerId += "${getQuestion()?.answers!![2].id};"
                    optionThreeCorrect = true // if answer is correct
                }

                if (getUiView().findViewById<TextView>(R.id.ansName4).text == getQuestion()?.answers!![3].answerText) {
                    answerId += "${getQuestion()?.answers!![3].id};"
                    optionFourCorrect = true // if answer is correct
                }
                // Example: slots 1, 2 and 4 match, so answerId holds three ids and isAnswerCorrect
                // is false.
                isAnswerCorrect = optionOneCorrect && optionTwoCorrect && optionThreeCorrect && optionFourCorrect

                // The progress bar is shown before the request and dismissed in its callback.
                val progressBar = Utils.showProgressBarFragment(this)
                // Calling submit answer service
                exerciseServices.submitAnswer(
                    getQuestion()?.id!!,
                    getQuestion()?.template!!.id,
                    answerId,
                    lesson = lesson,
                    isCorrect = isAnswerCorrect,
                    isRepeatQuestion = flag,
                    isPretest = isPreTest,
                    question_package = questionPackageOrig
                ) { success, _ ->
                    if (activity == null) return@submitAnswer
                    // The check above returns before any view work if the fragment has lost its
                    // activity by the time the callback arrives.
                    progressBar.dismiss()
                    // In a pretest the result is reported at once with no feedback colours.
                    // Outside a pretest, a null success only dismisses the progress bar and keeps
                    // the label, so another tap grades and submits again.
                    if (isPreTest) closeExercise(isAnswerCorrect)
                    else if (success != null) {
                        // After this, the next tap on the button goes to closeExercise.
                        getUiView().findViewById<Button>(R.id.btn_submit).text = getText(R.string.lang_next)
                        getUiView().findViewById<Button>(R.id.btn_submit).setPadding(
                            Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10),
                            Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10)
                        )
                        getUiView().findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
                        // Padding is applied again after the background change, because setting a
                        // background can replace the view's padding with the drawable's own
                        // padding.
                        getUiView().findViewById<Button>(R.id.btn_submit).setPadding(
                            Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10),
                            Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10)
                        )
                        // mark every slot wrong first, then highlight the correct ones
                        setBackgroundImage()
                        // If every slot is correct, all four are recoloured. Otherwise only the
                        // matching slots overwrite the wrong marks set by setBackgroundImage.
                        if (isAnswerCorrect) {
                            Utils.playCorrectOrWrongAudioFile(activity!! as Activity, Utils.getCorrectAudioFile())
                            getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                            getUiView().findViewById<ImageView>(R.id.imgTick1).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            getUiView().findViewById<View>(R.id.view_bkg_2).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                            getUiView().findViewById<ImageView>(R.id.imgTick2).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            getUiView().findViewById<View>(R.id.view_bkg_3).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                            getUiView().findViewById<ImageView>(R.id.imgTick3).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            getUiView().findViewById<View>(R.id.view_bkg_4).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                            getUiView().findViewById<ImageView>(R.id.imgTick4).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                        } else {
                            // The wrong-answer sound plays whenever at least one slot does not
                            // match.
                            Utils.playCorrectOrWrongAudioFile(activity!! as Activity, Utils.getWrongAudioFile())
                            if (optionOneCorrect) {
                                getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                getUiView().findViewById<ImageView>(R.id.imgTick1).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            }
                            if (optionTwoCorrect) {
                                getUiView().findViewById<View>(R.id.view_bkg_2).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                getUiView().findViewById<ImageView>(R.id.imgTick2).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            }
                            if (optionThreeCorrect) {
                                getUiView().findViewById<View>(R.id.view_bkg_3).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                getUiView().findViewById<ImageView>(R.id.imgTick3).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            }
                            if (optionFourCorrect) {
                                getUiView().findViewById<View>(R.id.view_bkg_4).background = ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg)
                                getUiView().findViewById<ImageView>(R.id.imgTick4).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                            }
                        }
                    }
                }
            } else
                Utils.showAlertDialog(activity!! as Activity, getString(R.string.lang_match_answers))
        }
    }

    /**
     * Marks all four slots wrong and makes their icons visible. The icons become visible only
     * here, so the caller must call this before overwriting the matching slots with correct marks.
     */
    internal fun setBackgroundImage() {
        getUiView().findViewById<View>(R.id.view_bkg_1).background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
        getUiView().findViewById<ImageView>(R.id.imgTick1).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        getUiView().findViewById<View>(R.id.view_bkg_2).background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
        getUiView().findViewById<ImageView>(R.id.imgTick2).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        getUiView().findViewById<View>(R.id.view_bkg_3).background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
        getUiView().findViewById<ImageView>(R.id.imgTick3).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        getUiView().findViewById<View>(R.id.view_bkg_4).background = ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg)
        getUiView().findViewById<ImageView>(R.id.imgTick4).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        getUiView().findViewById<ImageView>(R.id.imgTick1).visibility = View.VISIBLE
        getUiView().findViewById<ImageView>(R.id.imgTick2).visibility = View.VISIBLE
        getUiView().findViewById<ImageView>(R.id.imgTick3).visibility = View.VISIBLE
        getUiView().findViewById<ImageView>(R.id.imgTick4).visibility = View.VISIBLE
    }


}
