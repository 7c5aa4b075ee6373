/*
 * Runs a one-blank letter exercise: the question text is laid out one character per TextView, the
 * first blanked position becomes an empty tappable blank, and the answer choices are shown in a
 * two-column grid. Tapping a choice writes its text into the blank, and tapping the blank clears
 * it again. Submitting sends the chosen answer through exerciseServices. The button then shows the
 * "next" label, and its next press calls closeExercise to report the result to the listener. The
 * submit button's label is the shared state: once it reads "next", all editing handlers stop
 * responding.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.BlanksGenerator
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.fragment_exercise_type43.view.*

class PhonicsLetterExerciseType43Fragment : BaseExerciseFragment() {

    private lateinit var adapter: ExerciseTypeOneAdapter
    // Generated view ids of blank TextViews, which answerItemClicked matches to find where to
    // write; since only the first blank position gets a view, this holds at most one id.
    private val blankIds = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_type43, container, false)
        loadUI(uiView)
        return uiView
    }

    // showQuestionType must run before answers can be clicked, because it fills textViews and
    // blankIds, which answerItemClicked and isAllBlanksFilled read.
    private fun loadUI(uiView: View) {
        val exerciseHeaderComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)
        showQuestionType(uiView)
        showAnswers(uiView)
        submitAnswer(uiView)

    }

    private fun showAnswers(uiView: View) {
        // The choices are the wrong answers plus the correct one, flagged isAnswerCorrect, then
        // shuffled so the correct choice's grid position varies.
        answersList.addAll(question!!.wrongAnswers!!)
        question!!.answer()!!.isAnswerCorrect = true
        answersList.add(question!!.answer()!!)
        answersList.shuffle()

        uiView.recyclerViewExerciseType43.layoutManager = GridLayoutManager(activity, 2) // layout manager

        adapter = ExerciseTypeOneAdapter(this.answersList, activity!!, false, true,  question!!.template!!.isAnswerAudio) { clickedText: QuestionStockAnswer ->
            answerItemClicked(clickedText)
        }
        uiView.recyclerViewExerciseType43.adapter = adapter
    }

    // Correctness is judged by comparing ids; with no selected answer, answer?.id is null, so the
    // question is reported as wrong.
    fun closeExercise() {
        val correctAnswerId = question!!.answer()!!.id
        if (correctAnswerId == answer?.id){
            listener?.onQuestionCompleted(true)
        } else {
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer(uiView: View) {
        uiView.btn_submit.setOnClickListener {
            // The button label doubles as the submission state: "next" means a result was already
            // received.
            if (uiView.btn_submit.text == getText(R.string.lang_next)) {
                closeExercise()
            } else {
                if (isAllBlanksFilled()) {
                    val progressBarFragment = Utils.showProgressBarFragment(this)
                    // The callback can arrive after the fragment is detached, so it returns early
                    // when activity is null, before any activity!! or view access.
                    exerciseServices.submitAnswer(
                        question!!.id, question!!.template!!.id, answer!!.id, lesson,
                        answer!!.isAnswerCorrect, flag, isPreTest, questionPackageOrig
                    ) { answerCorrectness, message ->
                        if (activity == null) return@submitAnswer
                        progressBarFragment.dismiss()

                        // In a pre-test no feedback is shown; the exercise closes at once and
                        // reports correctness through closeExercise.
                        if (isPreTest){
                            closeExercise()
                        }
                        else if (answerCorrectness != null) {

                            // Changing the label routes the next press to closeExercise and makes
                            // answerItemClicked and the blank's click handler ignore further taps.
                            uiView.btn_submit.text = getText(R.string.lang_next)
                            uiView.btn_submit.setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                            adapter.setAnswerSubmitted(true)

                            if (answer!!.isAnswerCorrect) {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                            } else {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                            }
                        } else if (message != null) {
                            // With no correctness but a message, an alert is shown, and dismissing
                            // it cancels the whole question.
                            Utils.showAlertDialog(activity!!, message, DialogInterface.OnClickListener { _, _ ->
                                listener?.onQuestionCancelled()
                            })
                        }
                    }

                } else {
                    // Reached when the blank is still empty.
                    Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
                }
            }
        }
    }

    // The break only leaves the inner id loop, so every TextView is still checked and every blank
    // view receives the text.
    private fun answerItemClicked(answer: QuestionStockAnswer) {
        if (uiView.btn_submit.text != getText(R.string.lang_next)){
            for (textView in textViews) {
                for (id in blankIds) {
                    if (textView.id == id) {
                        textView.text = answer.answerText
                        textView.textSize = Utils.getPixelFromDP(activity!!, 7).toFloat()
                        textView.gravity = Gravity.CENTER
                        textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
                        answer.isSelected = true
                        break
                    }
                }
            }
            this.answer = answer
            if (isAllBlanksFilled()) {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }
    }

    // The letter views always hold one character, so in practice only the blank decides the
    // result; with no views at all it returns true.
    fun isAllBlanksFilled(): Boolean {
        for (item in textViews) {
            if (item.text.isEmpty()) {
                return false
            }
        }
        return true
    }

    // Example: text "cat" with blanks [1] yields views "c", blank, "t"; with blanks [1, 2] it
    // yields "c" and a blank only, because position 2 is marked blank but no second blank view is
    // inserted.
    private fun showQuestionType(uiView: View) {
        blanks = question!!.blankedLettersArray()
        uiView.linearLayoutQuestion.background = null

        val questionText = question!!.question()
        // only the first blank position gets a blank view, later ones are skipped
        var insertedBlankFlag = false
        val charArray = questionText!!.questionText.toCharArray()
        var index = 0

        val blanksGenerator = BlanksGenerator()

        for (char in charArray) {
            var blankFlag = false
            for (it in blanks) {
                // Blank entries are compared as zero-based character indices into questionText.
                if (index == it.toInt()) {
                    blankFlag = true
                    if (!insertedBlankFlag) {
                        insertedBlankFlag = true
                        val textView = blanksGenerator.generateTextView("", activity!!)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.small_blank)
                        textView.id = View.generateViewId()

                        textView.setOnClickListener{
                            if (uiView.btn_submit.text != getText(R.string.lang_next)) {
                                removeText(textView, answersList)
                            }
                        }

                        uiView.linearLayoutQuestion.addView(textView)
                        textViews.add(textView)
                        blankIds.add(textView.id)
                    }
                }
            }
            if (!blankFlag) {
                val textView = blanksGenerator.generateTextView(char.toString(), activity!!)
                textView.id = View.generateViewId()
                uiView.linearLayoutQuestion.addView(textView)
                textViews.add(textView)
            }
            index++
        }
    }

    // Every answer whose text equals the blank's current text is unselected, so duplicate answer
    // texts are all cleared, and the adapter redraws the grid.
    private fun removeText(textView: TextView, arrayList: ArrayList<QuestionStockAnswer>) {
        for (item in arrayList) {
            if (item.answerText.contentEquals(textView.text)) {
                item.isSelected = false
                textView.text = ""
                textView.background = null
                adapter.notifyDataSetChanged()
            }
        }
        if (isAllBlanksFilled()) {
            uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        } else {
            uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
        }
    }

    // Cancelling the pending request keeps a late submit callback from running after the view is
    // gone.
    override fun onDestroyView() {
        super.onDestroyView()
        exerciseServices.cancelRequest()
    }
}
