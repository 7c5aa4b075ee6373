/*
 * Runs a multiple-choice grammar exercise whose prompt is either an image, optionally with a
 * speaker icon and a 30-second countdown, or a line of text. onCreateView inflates the layout and
 * calls loadUI, which sets the header and font, builds a shuffled answer list and the adapter for
 * the template type, and wires the submit button. Tapping an item stores it in the shared answer
 * field. The first submit sends that answer through exerciseServices and, on success, relabels the
 * button as Next, so the next tap calls closeExercise to report the result to the listener.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType12Adapter
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType13Adapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils
import kotlinx.android.synthetic.main.fragment_vocab_exercise_type_one.view.*

class GrammarExerciseType12Fragment:BaseExerciseFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.uiView= inflater.inflate(R.layout.fragment_vocab_exercise_type_one, container, false)
        loadUI()
        return uiView
    }
    // showQuestionType must run before submitAnswer's listener can fire, because the success path
    // uses the lateinit adapter fields that showQuestionType assigns.
    private fun  loadUI(){
       val h= uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(h)
        setFonts()
        showQuestionType()
        submitAnswer()
    }
    private fun setFonts(){

        uiView.txtQuestionTypeTwo.typeface= ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }
    private fun showQuestionType(){

        // The list holds every wrong answer plus the correct one, flagged with isAnswerCorrect =
        // true, then shuffled. For example, three wrong answers give four items in random order.
        val answers= ArrayList<QuestionStockAnswer>()
        answers.addAll(question?.wrongAnswers!!)
        question?.answer()!!.isAnswerCorrect=true
        answers.add(question?.answer()!!)
        answers.shuffle()

        // Image-prompt templates share one branch and qt_13 uses a text prompt. Any other tyId
        // sets no adapter, so the list stays empty.
        when(question?.template?.tyId!!){
            "qt_12", "qt_15", "qt_25a", "qt_25a1", "qt_25b", "qt_25d", "qt_25c", "qt_28", "qt_30b1" ->{
                uiView.imgTypeOneQuestion.visibility= View.VISIBLE
                uiView.txtQuestionTypeTwo.visibility= View.GONE

                ImageLoader
                    .get()
                    .load(question?.question()?.questionImage)
                    .placeholder(R.drawable.place_holder).into(uiView.imgTypeOneQuestion)

                // qt_12 shows answers in a two-column grid. The other image templates use a single
                // column and show the speaker icon.
                if(question?.template?.tyId=="qt_12"){
                    uiView.recyclerViewVocabExerciseTypeOne.layoutManager= GridLayoutManager(activity, 2)
                } else{
                    uiView.recyclerViewVocabExerciseTypeOne.layoutManager= LinearLayoutManager(activity)
                    uiView.img_speaker.visibility = View.VISIBLE
                    if(question?.template?.tyId=="qt_25a" || question?.template?.tyId=="qt_25a1" || question?.template?.tyId=="qt_25b" ){
                        // timed questions: 30 second countdown, submits automatically when it runs out
                        uiView.timer.visibility = View.VISIBLE
                        // Counts down 30000 ms, ticking once per second.
                        countDownTimer = object : CountDownTimer(30000, 1000) {
                            override fun onTick(p0: Long) {
                                // p0 is the remaining milliseconds, and integer division
                                // truncates, so 29400 shows as 29.
                                uiView.timer.text = "${p0/1000}"
                            }
                            override fun onFinish() {
                                // With nothing picked, a blank answer whose isAnswerCorrect is
                                // false is stored, so the click below takes the submit path rather
                                // than the select-an-answer alert.
                                if (answer == null){
                                    answer = QuestionStockAnswer("","","","","","",false,false)
                                }
                                uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(),R.drawable.blue_submit_btn)
                                uiView.btn_submit.performClick()
                            }
                        }
                        countDownTimer?.start()
                    }

                    // These templates hide the question image, leaving the speaker icon and the
                    // answers.
                    if(question?.template?.tyId=="qt_25b" || question?.template?.tyId=="qt_25d" || question?.template?.tyId=="qt_30b1" ){
                        uiView.imgTypeOneQuestion.visibility = View.GONE
                    }
                }
                oneAdapter=
                    ExerciseType12Adapter(answers,activity!!,
                        false,question?.template?.isAnswerAudio!!,{ item -> answerItemClicked(item) })


                uiView.recyclerViewVocabExerciseTypeOne.adapter= oneAdapter
            }
            "qt_13"->{
                uiView.txtQuestionTypeTwo.visibility= View.VISIBLE
                uiView.imgTypeOneQuestion.visibility= View.GONE
                // The correct answer's text is shown as the prompt, and the learner picks its
                // match from the grid.
                uiView.txtQuestionTypeTwo.text= question?.answer()?.answerText

                uiView.recyclerViewVocabExerciseTypeOne.layoutManager= GridLayoutManager(activity, 2)
                twoAdapter= ExerciseType13Adapter(answers, activity!!, false
                ){ item -> answerItemClicked(item) }

                uiView.recyclerViewVocabExerciseTypeOne.adapter= twoAdapter
            }
            else->{

            }
        }

    }

    // Once the button reads Next the answer is already submitted, so later taps are ignored.
    // Otherwise the tap records the choice and turns the button blue.
    private fun answerItemClicked(answer: QuestionStockAnswer){
        if(uiView.btn_submit.text == getText(R.string.lang_next)){
            return
        }
        this.answer = answer
        uiView.btn_submit.background = ContextCompat.getDrawable(requireContext(),R.drawable.blue_submit_btn)
    }

    private lateinit var oneAdapter:ExerciseType12Adapter
    private lateinit var twoAdapter: ExerciseType13Adapter
    private var countDownTimer : CountDownTimer? = null

    fun closeExercise(){
       // The result is correct only when the chosen answer's id equals the question's answer id.
       // On a wrong answer the selection flag is cleared before the listener is told.
       if(question?.answer()?.id== answer?.id){
            // correct answer
            this.listener?.onQuestionCompleted(true)
       }else{
            this.answer?.isSelected =false
            this.listener?.onQuestionCompleted(false)
       }
   }

    private fun submitAnswer(){
        uiView.btn_submit.setOnClickListener {
            // cancel timer if any, once an answer has been picked
            if (answer != null) countDownTimer?.cancel()
            // The button label doubles as state: Next means the answer was already sent, so this
            // tap finishes the exercise.
            if(uiView.btn_submit.text == getText(R.string.lang_next)){
               closeExercise()
            }else if(answer != null){
                val progress= Utils.showProgressBarFragment(this)
                // The callback returns early if the fragment is no longer attached, so no view or
                // dialog is touched after the learner leaves.
                exerciseServices.submitAnswer(question?.id!!, question?.template!!.id,
                    answer!!.id, lesson,answer?.isAnswerCorrect!!,flag, isPreTest,
                    questionPackageOrig){ success, error->
                   if (activity == null) return@submitAnswer
                   progress.dismiss()
                 // In a pre-test no feedback is shown and the exercise closes as soon as the call
                 // returns.
                 if(isPreTest){
                     closeExercise()
                 }else if(success!=null){
                     uiView.btn_submit.text =getText(R.string.lang_next)
                     // Padding is 50 dp horizontally and 10 dp vertically, converted to pixels for
                     // the current display.
                     uiView.btn_submit.setPadding(Utils.getPixelFromDP(activity!!, 50),Utils.getPixelFromDP(activity!!, 10),Utils.getPixelFromDP(activity!!, 50),Utils.getPixelFromDP(activity!!, 10))
                     // Only the adapter that was built for this template is told to lock the
                     // answers.
                     when(question?.template?.tyId!!){
                         "qt_13" -> twoAdapter.setAnswerSubmitted(true)
                         else -> oneAdapter.setAnswerSubmitted(true)
                     }
                     when(answer!!.isAnswerCorrect) {
                         true -> Utils.playCorrectOrWrongAudioFile(activity!!,Utils.correctAudioFile)
                         false -> Utils.playCorrectOrWrongAudioFile(activity!!,Utils.wrongAudioFile)
                     }
                 }else if(error!=null){
                      // Dismissing the error dialog cancels the whole question through the
                      // listener.
                      Utils.showAlertDialog(activity!!,error, DialogInterface.OnClickListener { _, _->
                       this@GrammarExerciseType12Fragment.listener?.onQuestionCancelled()
                   })
                 }
                }
            }else{
                // Reached when submit is tapped before any answer is chosen.
                Utils.showAlertDialog(activity!!,getString(R.string.lang_select_answer))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer would otherwise fire on this fragment after the learner has left it
        countDownTimer?.cancel()
    }
}
