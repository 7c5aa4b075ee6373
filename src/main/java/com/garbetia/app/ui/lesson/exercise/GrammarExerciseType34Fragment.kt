/*
 * Runs a fill-in-the-blanks grammar exercise. The learner steps through candidate words with up
 * and down arrows and taps the shown word to put it into the first empty blank. showQuestionType
 * builds the question's text views through BlanksGenerator and, for each blank, a shuffled option
 * list in optionsList. optionTypeIndex picks the list of the first empty blank, and optionIndex
 * picks the word shown from that list. Filling or clearing a blank resets optionIndex, recomputes
 * optionTypeIndex and redraws the option. Submitting checks every blank against its own right
 * answer, sends the result through exerciseServices, then relabels the button with the next-label
 * text, which locks the blanks and turns the next tap into closeExercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.flexbox.FlexboxLayout
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.BlanksGenerator
import com.garbetia.app.utility.Utils

import java.util.ArrayList

class GrammarExerciseType34Fragment : BaseExerciseFragment() {

    /**
     * One list per blank that has an answer, in the order BlanksGenerator reports blanks; each
     * holds that blank's right answer plus its wrong answers, shuffled.
     */
    var optionsList: ArrayList<ArrayList<QuestionStockAnswer>> = ArrayList()
    /**
     * Position of the shown word inside the current blank's list; reset to 0 whenever a blank is
     * filled or cleared.
     */
    private var optionIndex = 0
    /**
     * Position within getBlanks() of the first empty blank, also used as the index into
     * optionsList.
     */
    private var optionTypeIndex = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setUiView must come first, since every step of loadUI finds its views through uiView.
        setUiView(inflater.inflate(R.layout.fragment_exercise_34, container, false))
        loadUI()
        return uiView
    }

    private fun loadUI() {
        val exerciseHeader: ExerciseHeaderComponent = uiView.findViewById(R.id.exerciseHeader)
        setHeader(exerciseHeader)
        setFonts()
        setOnClickListeners()
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts() {
        val txtCorrectAnswer: TextView = uiView.findViewById(R.id.txtCorrectAnswer)
        txtCorrectAnswer.typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        val txtOption: TextView = uiView.findViewById(R.id.txtOption)
        txtOption.typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    private fun setOnClickListeners() {
        val imgUpArrow: ImageView = uiView.findViewById(R.id.imgUpArrow)

        imgUpArrow.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // There is no wrap-around: at the first option, the up arrow does nothing.
                if(optionIndex == 0) {
                    return
                } else {
                    optionIndex--
                    showOptions()
                }
            }
        })

        val imgDownArrow: ImageView = uiView.findViewById(R.id.imgDownArrow)

        imgDownArrow.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Stops at the last option of the current list.
                if (optionIndex + 1 < (optionsList.getOrNull(optionTypeIndex)?.size ?: 0)) {
                    optionIndex++
                    showOptions()
                }
            }
        })

        val txtOption: TextView = uiView.findViewById(R.id.txtOption)

        txtOption.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {

                // Once all blanks count as filled, tapping the option does nothing, so a word
                // never overwrites another; a blank is emptied only by tapping the blank itself.
                if(isAllBlanksFilled()) {
                    return
                } else {
                    // getEmptyIndex indexes getTextViews(), not getBlanks(), so the word lands in
                    // the first empty non-clump view in display order.
                    val emptyBlankIndex = getEmptyIndex()
                    val tv: TextView = getTextViews().get(emptyBlankIndex)
                    val txtOption: TextView = uiView.findViewById(R.id.txtOption)
                    tv.setText(txtOption.text)

                    val tv1: TextView = getTextViews().get(emptyBlankIndex)
                    tv1.textSize = Utils.getPixelFromDP(activity!!, 7).toFloat()

                    val tvForGravity: TextView = getTextViews().get(emptyBlankIndex)
                    tvForGravity.setGravity(Gravity.CENTER)

                    val tvForBkg: TextView = getTextViews().get(emptyBlankIndex)
                    tvForBkg.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat))

                    // The next blank's list is shown from its first shuffled option.
                    optionIndex = 0

                    // The submit button background signals readiness: blue once every blank is
                    // filled, the default background otherwise.
                    if(isAllBlanksFilled()) {
                        val btn_submit: Button = uiView.findViewById(R.id.btn_submit)
                        btn_submit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn))
                    } else {
                        val btn_submit: Button = uiView.findViewById(R.id.btn_submit)
                        btn_submit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg))
                    }

                    // optionTypeIndex moves to the next empty blank; if none is empty, it keeps
                    // its old value.
                    updateOptionTypeIndex()
                    showOptions()
                }
            }
        })
    }

    /**
     * Shows option optionIndex of list optionTypeIndex and leaves the current text if either index
     * is past the end, e.g. with optionTypeIndex 1, optionIndex 3 and a second list of size 3,
     * nothing changes.
     */
    private fun showOptions() {
        var index = 0
        for (options in optionsList) {
            if (optionTypeIndex == index) {
                if(optionIndex >= options.size) {
                    return
                }
                val txtOption: TextView = uiView.findViewById(R.id.txtOption)
                txtOption.text = options.get(optionIndex).answerText
                break
            }
            index++
        }
    }

    private fun showQuestionType() {
        // With no question or no activity, no views or option lists are built.
        val question = getQuestion() ?: return
        val context = activity ?: return

        // The stored blank positions are indices into getTextViews() and are read by
        // isAllBlanksFilled, updateOptionTypeIndex, getAnswerId and the submit check.
        setBlanks(question.revisedBlankedWordsArray())
        val getLinearLayoutQuestion: FlexboxLayout =
            uiView.findViewById(R.id.linearLayoutQuestion)
        getLinearLayoutQuestion.setBackground(null)

        BlanksGenerator().generateTextViewsWordsWithQuestionText(
            question,
            context,
            // Tapping a filled blank clears it until the answer has been submitted
            { tv ->
                val btn_submit: Button = uiView.findViewById(R.id.btn_submit)
                // The button's next label marks the submitted state, so after submitting, tapping
                // a blank no longer clears it.
                if (btn_submit.text != getText(R.string.lang_next)) {
                    tv.text = ""
                    tv.background = null
                    optionIndex = 0
                    updateOptionTypeIndex()
                    showOptions()
                }
            }

        ) { tv, tvTag, isBlank, blankIndex ->
            // Each blank gets its right answer mixed with its own wrong answers
            if (isBlank) {
                val noOfAnswers = question.answers!!
                // A blank whose index has no matching answer gets no list, so optionsList can hold
                // fewer lists than there are blanks.
                if(noOfAnswers.size > blankIndex) {
                    val options = ArrayList<QuestionStockAnswer>()
                    options.add(question.answer(blankIndex)!!)
                    // Blank n takes the nth wrong-answer set, e.g. blankIndex 1 gets answer(1)
                    // plus wrongAnswers2; blanks from index 4 on get a list holding only their
                    // right answer.
                    when(blankIndex) {
                        0 -> options.addAll(question.wrongAnswers!!)
                        1 -> options.addAll(question.wrongAnswers2!!)
                        2 -> options.addAll(question.wrongAnswers3!!)
                        3 -> options.addAll(question.wrongAnswers4!!)
                    }
                    // The shuffle keeps the right answer from always being the first option shown.
                    options.shuffle()
                    optionsList.add(options)
                }

            }
            // Only non-clump views are added to linearLayoutQuestion here, each wrapped in a
            // RelativeLayout, pinned to its bottom with 10 px side margins.
            if (BlanksGenerator.isClump(tv).not()) {
                val relativeLayout = RelativeLayout(requireContext())
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                layoutParams.setMargins(10,0,10,0)
                relativeLayout.addView(tv, layoutParams)
                val getLinearLayoutQuestion: FlexboxLayout =
                    uiView.findViewById(R.id.linearLayoutQuestion)
                getLinearLayoutQuestion.addView(relativeLayout)
            }
            // Every view, clumps included, is appended, so positions in getTextViews() match the
            // blank positions and the indices from getEmptyIndex.
            getTextViews().add(tv)
        }

        val txtOption: TextView = uiView.findViewById(R.id.txtOption)
        // Both indices start at 0, so the first option of the first blank's list is shown.
        txtOption.text = optionsList.get(optionTypeIndex).get(optionIndex).answerText
    }

    /**
     * Counts blank positions whose view has text and compares the count with the number of
     * answers, e.g. 3 answers and 2 filled blanks gives 2 >= 3, false; with no question or
     * answers, the count to reach is 0 and the result is true.
     */
    fun isAllBlanksFilled() : Boolean {
        val uniqueBlanks = getQuestion()?.answers?.size ?: 0
        var counter = 0
        for (blankIndex in getBlanks()) {
            // Blank positions past the end of the view list are skipped rather than counted.
            if(blankIndex < getTextViews().size) {
                val text: CharSequence = getTextViews()[blankIndex].text
                if (text.length > 0) {
                    counter++
                }
            }
        }
        return if (counter >= uniqueBlanks) true else false
    }

    private fun updateOptionTypeIndex() {
        var index = 0
        for (blank in getBlanks()) {
            // The matched position is within getBlanks(), not the view index, so it lines up with
            // optionsList, which was filled in blank order.
            if (BlanksGenerator.isClump(getTextViews()[blank]).not() && getTextViews()[blank].text.isEmpty()) {
                optionTypeIndex = index
                break
            }
            index++
        }
    }

    /**
     * Returns the view index of the first non-clump view with no text, or -1 when every such view
     * has text.
     */
    private fun getEmptyIndex() : Int{
        var index = 0
        for (tv in getTextViews()) {
            if (BlanksGenerator.isClump(getTextViews()[index]).not() && tv.text.isEmpty()) {
                return index
            }
            index++
        }
        return -1
    }

    fun closeExercise() {
        // The correct path sets answer to finalAnswer(), so the ids match; the wrong path sets an
        // answer whose id is built from the chosen options' ids.
        if (getQuestion()?.finalAnswer()?.id == answer?.id) {
            listener?.onQuestionCompleted(true)
        } else {
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer() {
        val btn_submit: Button = uiView.findViewById(R.id.btn_submit)

        btn_submit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // An alert is shown instead of submitting while any blank is still empty.
                if(!isAllBlanksFilled()) {
                    Utils.showAlertDialog(activity!!,getString(R.string.lang_select_answer))
                    return
                }

                val btn_submit: Button = uiView.findViewById(R.id.btn_submit)
                if (btn_submit.text != getText(R.string.lang_next)) {
                    var isFound = false
                    var index = 0
                    // Each blank's text must equal its own right answer's text. The loop stops
                    // at the first blank with no match, and isFound is reset
                    // after every blank but the last, so it ends true only if all matched.
                    for (blank in getBlanks()) {
                        // If there are more blanks than answers, a blank with no own answer is
                        // matched against every answer.
                        val ownAnswer = getQuestion()!!.answers!!.getOrNull(index)
                        for (ans in if (ownAnswer != null) listOf(ownAnswer) else getQuestion()!!.answers!!) {
                            if (ans.answerText.contentEquals(getTextViews()[blank].text)) {
                                isFound = true
                            }
                        }
                        if (isFound.not()) {
                            break
                        } else {
                            if(index != (getBlanks().size - 1)) {
                                isFound = false
                            }
                        }
                        index ++
                    }

                    if(isFound) {
                        setAnswer(getQuestion()!!.finalAnswer())
                        answer!!.isAnswerCorrect = true
                    } else {
                        // Collects the ids of the options whose text fills the blanks, e.g. blanks
                        // holding options 12 and 40 give "12;40;", trimmed to "12;40".
                        var list = ArrayList(optionsList.flatten())
                        var answerId = getAnswerId(list)
                        // Drop the trailing ";" separator
                        answerId = answerId.removeRange(answerId.lastIndex, answerId.length)
                        // This answer carries only the joined ids, with empty text fields, and is
                        // marked wrong and not selected.
                        val answerStock = QuestionStockAnswer(answerId,"","","","", "", isAnswerCorrect = false, isSelected = false)
                        setAnswer(answerStock)
                    }

                    // The progress bar stays up until the submit callback dismisses it.
                    val progressBarFragment = Utils.showProgressBarFragment(this@GrammarExerciseType34Fragment)

                    exerciseServices.submitAnswer(getQuestion()?.id!!,
                        getQuestion()?.template!!.id,
                        answer = answer!!.id,
                        lesson,
                        answer!!.isAnswerCorrect,
                        flag,
                        isPreTest(),
                        questionPackageOrig
                    ){success, error->
                        if (activity == null) return@submitAnswer
                        // If the fragment has lost its activity, the callback returns before
                        // touching the progress bar or any view.
                        progressBarFragment.dismiss()
                        // In a pre-test, no right or wrong feedback is shown; the exercise closes
                        // straight away.
                        if (isPreTest()) {
                            closeExercise()
                            return@submitAnswer
                        }

                        if (success != null) {
                            val btn_submit: Button = uiView.findViewById(R.id.btn_submit)
                            // This label switches the fragment into its submitted state: blanks
                            // stop clearing and the next tap on this button calls closeExercise.
                            btn_submit.text = getText(R.string.lang_next)
                            btn_submit.setPadding(
                                Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10),
                                Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10)
                            )

                            if(answer!!.isAnswerCorrect) {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)

                                val imgTick: ImageView = uiView.findViewById(R.id.imgTick)
                                imgTick.visibility = ImageView.VISIBLE
                                imgTick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))

                            } else {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)

                                val imgTick: ImageView = uiView.findViewById(R.id.imgTick)
                                imgTick.visibility = ImageView.VISIBLE
                                imgTick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wrong_icon))

                                val imgTickForCorrect: ImageView = uiView.findViewById(R.id.imgTickForCorrect)
                                imgTickForCorrect.visibility = ImageView.VISIBLE
                                imgTickForCorrect.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))

                                val txtCorrectAnswer: TextView = uiView.findViewById(R.id.txtCorrectAnswer)
                                txtCorrectAnswer.visibility = TextView.VISIBLE
                                // On a wrong answer, the question's final answer is shown next to
                                // a correct icon.
                                txtCorrectAnswer.text = getQuestion()!!.finalAnswer()!!.answerText
                            }
                        } else if (error != null) {
                            // Dismissing the error dialog cancels the question through the
                            // listener.
                            Utils.showAlertDialog(
                                activity!!, error
                            ) { _, _ ->
                                listener?.onQuestionCancelled()
                            }
                        }
                    }
                } else {
                    // A second tap after a successful submit ends the exercise.
                    closeExercise()
                }
            }
        })
    }

    /**
     * For each blank in getBlanks() order, appends id plus ";" for every option whose text equals
     * the blank's text, so an option text found in several lists adds each of their ids.
     */
    fun getAnswerId(list: ArrayList<QuestionStockAnswer>): String {
        var result = ""
        for (blank in getBlanks()) {
            for (ans in list) {
                if (ans.answerText.contentEquals(getTextViews()[blank].text)) {
                    result += ans.id
                    result += ";"
                }
            }
        }

        return result
    }
}
