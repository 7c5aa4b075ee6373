/*
 * Runs one grammar exercise where the learner picks an answer from a two-column grid and submits
 * it. onCreateView inflates the layout, and loadUI sets up the header, font, answer grid and
 * submit button. A tap on an answer goes to answerItemClicked, which passes it to setAnswer; the
 * submit button then sends it through exerciseServices.submitAnswer. After a successful submission
 * outside pre-test mode, the button text changes to the "next" string. That text then works as the
 * submitted flag: answer taps are ignored and the next press calls closeExercise, which reports
 * the result to listener.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.fragment_exercise_type23.view.*

import java.util.ArrayList
import java.util.Collections

class GrammarExerciseType23Fragment : BaseExerciseFragment() {
    /**
     * Assigned in showQuestionType during onCreateView, so it is set before any submit callback
     * tells it the answer was submitted.
     */
    lateinit var oneAdapter: ExerciseTypeOneAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // uiView must be assigned before loadUI, because every helper below reads its views from
        // it.
        uiView = inflater.inflate(R.layout.fragment_exercise_type23, container, false)
        loadUI()
        return uiView
    }

    /**
     * Header, font and grid are filled before the submit listener is attached; submitting relies
     * on the adapter and answer state built here.
     */
    private fun loadUI(){
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        setFonts()
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.txtQuestionGrammar).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    private fun showQuestionType(){

        // The options are the wrong answers plus the correct one, so three wrong answers give four
        // items, shown as two rows in the grid.
        var questionAnswers = ArrayList<QuestionStockAnswer>()
        questionAnswers.addAll(question?.wrongAnswers!!)

        var correctAnswer = question?.answer()
        // This flag is what submitAnswer later sends as correctness and what chooses the correct
        // or wrong sound.
        correctAnswer!!.isAnswerCorrect = true
        questionAnswers.add(question?.answer()!!)

        // Shuffling keeps the correct answer from always sitting in the last cell.
        Collections.shuffle(questionAnswers)


        uiView.recyclerViewGrammarExercise23.layoutManager = GridLayoutManager(activity, 2)
        // Item clicks are routed back to answerItemClicked through the lambda.
        oneAdapter = ExerciseTypeOneAdapter(questionAnswers, activity!!, false, true, question?.template?.isAnswerAudio!!,  { answerItemClicked(it) })
        uiView.recyclerViewGrammarExercise23.adapter = oneAdapter

        // Templates qt_37a and qt_37b show the question text itself, all others the local text
        if (!( question?.template?.tyId!!.contentEquals("qt_37a") || question?.template?.tyId!!.contentEquals("qt_37b"))){
            uiView.txtQuestionGrammar.text = question?.question()!!.localQuestionText
        } else {
            uiView.txtQuestionGrammar.text = question?.question()!!.questionText
        }


    }

    private fun answerItemClicked(selectedAnswer: QuestionStockAnswer) {

        // Once the button reads the "next" string the answer is already submitted, so further
        // selections are ignored.
        if (uiView.btn_submit.text == getText(R.string.lang_next)) {
            return
        }

        setAnswer(selectedAnswer)

        // The blue background shows that a selection now exists and can be submitted.
        uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
    }

    internal fun closeExercise() {

        // The answer is judged by id against the question's correct answer. A wrong choice is
        // deselected before false is reported.
        if (question?.answer()?.id == answer?.id) {
            listener?.onQuestionCompleted(true)
        } else {
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer(){
        uiView.btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A second press after a successful submission finishes the exercise instead of
                // submitting again.
                if (uiView.btn_submit.text == getText(R.string.lang_next)) {
                    closeExercise()
                } else {
                    // With no selection, nothing is sent and the user is asked to pick an answer.
                    if (answer != null) {

                        // The progress indicator stays up until the service callback runs.
                        val progressBarFragment = Utils.showProgressBarFragment(this@GrammarExerciseType23Fragment)

                        exerciseServices.submitAnswer(
                            question?.id!!,
                            question?.template!!.id,
                            answer!!.id,
                            lesson,
                            answer!!.isAnswerCorrect,
                            flag, isPreTest, questionPackageOrig) { success, errorMessage ->
                            if (activity == null) return@submitAnswer
                            // The callback returns before this point if the fragment has lost its
                            // activity, because every step below needs it.
                            progressBarFragment.dismiss()
                            // In pre-test mode the button and feedback steps are skipped and the
                            // result is reported at once.
                            if(isPreTest){
                                closeExercise()
                            } else {
                                // A non-null success means the answer was stored. If success and
                                // errorMessage are both null, nothing further happens.
                                if (success != null) {
                                    uiView.findViewById<Button>(R.id.btn_submit).text =
                                        getText(R.string.lang_next)
                                    // Padding of 50dp left and right and 10dp top and bottom is
                                    // converted to pixels for the wider "next" label.
                                    uiView.findViewById<Button>(R.id.btn_submit)
                                        .setPadding(
                                            Utils.getPixelFromDP(
                                                activity!!,
                                                50
                                            ),
                                            Utils.getPixelFromDP(
                                                activity!!,
                                                10
                                            ),
                                            Utils.getPixelFromDP(
                                                activity!!,
                                                50
                                            ),
                                            Utils.getPixelFromDP(
                                                activity!!,
                                                10
                                            )
                                        )

                                    // Tells the adapter the answer is final, so it can show the
                                    // submitted state.
                                    oneAdapter.setAnswerSubmitted(true)

                                    if (answer!!.isAnswerCorrect) {
                                        Utils.playCorrectOrWrongAudioFile(
                                            activity!!,
                                            Utils.getCorrectAudioFile()
                                        )
                                    } else {
                                        Utils.playCorrectOrWrongAudioFile(
                                            activity!!,
                                            Utils.getWrongAudioFile()
                                        )
                                    }
                                } else if (errorMessage != null) {
                                    // Dismissing the error dialog cancels the question through the
                                    // listener rather than letting the user retry.
                                    Utils.showAlertDialog(
                                        activity!!,
                                        errorMessage,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(
                                                dialog: DialogInterface?,
                                                which: Int
                                            ) {
                                                listener?.onQuestionCancelled()
                                            }
                                        })
                                }
                            }
                        }
                    } else {
                        Utils.showAlertDialog(
                            activity!!,
                            getString(R.string.lang_select_answer)
                        )
                    }
                }
            }
        })
    }
}
