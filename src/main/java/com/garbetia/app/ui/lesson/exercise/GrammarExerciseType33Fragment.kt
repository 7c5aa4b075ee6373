/*
 * Shows a multiple-choice question: it inflates one of two layouts, fills a RecyclerView with the
 * shuffled wrong answers plus the correct one, and remembers the answer the user taps. On submit
 * the chosen answer goes to exerciseServices. When the service reports a result, the submit
 * button's text switches to lang_next, and from then on the button closes the exercise and reports
 * correctness to the listener. The button text therefore acts as the fragment's submitted state.
 */
package com.garbetia.app.ui.lesson.exercise

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType12Adapter
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.fragment_exercise_33.view.*

import java.util.ArrayList

class GrammarExerciseType33Fragment: BaseExerciseFragment() {

    private lateinit var oneAdapter: ExerciseType12Adapter
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Template "qt_33" has its own layout, every other template uses the type 38 layout
        uiView = if(question?.template?.tyId!!.contentEquals("qt_33")){
            inflater.inflate(R.layout.fragment_exercise_33, container, false)
        }else{
            inflater.inflate(R.layout.fragment_exercise_38, container, false)
        }
        // This runs only after uiView is assigned, because every step of loadUI reads views from
        // it.
        loadUI()

        return uiView
    }

    private fun loadUI(){
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        setFonts()
        showTitles()
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts(){
        uiView.txtQuestionAnswer.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    private fun showTitles(){
        uiView.txtQuestionAnswer.text = question?.question()?.questionText
    }

    private fun showQuestionType(){

        // For example, three wrong answers give four rows, with the correct one at a random
        // position after the shuffle.
        val answers: ArrayList<QuestionStockAnswer> = arrayListOf()

        answers.addAll(question?.wrongAnswers!!)
        // The flag set here is later sent to the service as the answer's correctness and picks the
        // feedback sound.
        question?.answer()!!.isAnswerCorrect = true
        answers.add(question?.answer()!!)
        answers.shuffle()
        uiView.recyclerViewGrammarExercise.layoutManager = LinearLayoutManager(activity)
        oneAdapter = ExerciseType12Adapter(answers, activity!!, false, question?.template?.isAnswerAudio!!){
            answerItemClicked(it)
        }

        uiView.recyclerViewGrammarExercise.adapter = oneAdapter
    }

    private fun answerItemClicked(answer: QuestionStockAnswer){
        // Once the button reads lang_next the answer has been submitted, so further taps on rows
        // cannot change the selection.
        if(uiView.btn_submit.text == getText(R.string.lang_next)){ return }
        this.answer = answer
        // The blue background signals that an answer is now selected and can be submitted.
        uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
    }

    internal fun closeExercise(){
        // Answers are compared by id, not by object identity.
        if(question?.answer()?.id == answer?.id){
            listener?.onQuestionCompleted(true)
        } else{
            answer?.apply {
                // Deselect the wrong answer
                isSelected = false
            }
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer(){
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            countDownTimer?.cancel()
            if(uiView.btn_submit.text == getText(R.string.lang_next)){
                closeExercise()
            } else{
                // With no answer selected, only an alert asking for a selection is shown, and
                // nothing is sent.
                if(answer != null){
                    val progress = Utils.showProgressBarFragment(this)
                    exerciseServices.submitAnswer(question?.id!!, question?.template!!.id, answer?.id!!, lesson, answer?.isAnswerCorrect!!, flag, isPreTest, questionPackageOrig){answerCorrect, message ->
                        if (activity == null) return@submitAnswer
                        progress.dismiss()
                        // In a pre-test no feedback is shown, and the exercise closes straight
                        // away.
                        if(isPreTest){
                            closeExercise()
                            return@submitAnswer
                        }
                        // A non-null answerCorrect marks a completed submission: the button
                        // becomes "next", the adapter is told the answer is submitted, and a sound
                        // plays. The sound is chosen from the answer's own isAnswerCorrect flag,
                        // and a null flag plays none.
                        if (answerCorrect != null) {
                            uiView.btn_submit.text = getText(R.string.lang_next)
                            uiView.btn_submit.setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                            oneAdapter.setAnswerSubmitted(true)
                            answer!!.isAnswerCorrect?.let { correct ->
                                if (correct) {
                                    Utils.playCorrectOrWrongAudioFile(activity!! as Activity, Utils.correctAudioFile)
                                } else {
                                    Utils.playCorrectOrWrongAudioFile(activity!! as Activity, Utils.wrongAudioFile)
                                }
                            }
                        } else if (message != null){
                            // On a failed submission with a message, confirming the dialog cancels
                            // the question.
                            Utils.showAlertDialog(activity!! as Activity, message, DialogInterface.OnClickListener { _, _ ->
                                listener?.onQuestionCancelled()
                            })
                        }
                    }
                }else{
                    Utils.showAlertDialog(activity!! as Activity, this.getString(R.string.lang_select_answer))
                }
            }
        }
    }

}
