/*
 * Runs a timed exercise in which the learner picks, from shuffled correct and wrong answers shown
 * in a two-column grid under a question image, exactly as many answers as the question has correct
 * ones. onCreateView inflates the layout, and loadUI then sets up the header, the font, the answer
 * grid with a 30-second countdown, and the submit button. The adapter's click callback toggles
 * entries in selectedAnswers and recolours the submit button. Pressing submit with a full
 * selection, or the timer running out, calls updateAnswerInServer, which scores the selection,
 * sends it through exerciseServices and relabels the button to the next-step text. Pressing the
 * button again then reports the result to listener through closeExercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType26Adapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils
import java.util.Collections

class GrammarExerciseType26Fragment : BaseExerciseFragment() {
    private lateinit var oneAdapter : ExerciseType26Adapter
    /**
     * Shared by the adapter callback, the submit handler and updateAnswerInServer. The callback
     * never lets it grow beyond the number of correct answers.
     */
    var selectedAnswers : ArrayList<QuestionStockAnswer> = arrayListOf()
    /**
     * Starts true and is only ever set to false, in updateAnswerInServer. Nothing sets it back to
     * true, so a wrong result stays wrong.
     */
    var isAnswerCorrect = true
    /**
     * Created in showQuestionType. It is cancelled by a submit or next press that goes ahead, and
     * again in onDestroyView.
     */
    private var countDownTimer:CountDownTimer?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_vocab_exercise_type_one, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        var header = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(header)
        setFonts()
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts(){
        val txtQuestionStem = uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo)
        txtQuestionStem.setTypeface(ResourcesCompat.getFont(activity!!.applicationContext,R.font.ty_sofia_pro_regular))
    }

    private fun showQuestionType(){
        // Wrong answers are added first, then the correct ones after they are flagged
        // isAnswerCorrect = true. The shuffle below mixes them, so the grid order is different
        // each time.
        getAnswersList().addAll(getQuestion()!!.wrongAnswers!!)
        getQuestion()!!.answers!!.forEach{
            it.isAnswerCorrect = true
        }
        getAnswersList().addAll(getQuestion()!!.answers!!)
        //shuffles list.
        Collections.shuffle(getAnswersList())
        uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion).visibility = View.VISIBLE
        uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo).visibility = View.GONE
        ImageLoader.get().load(getQuestion()?.question()?.questionImage).placeholder(R.drawable.place_holder).into(uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion))
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).layoutManager = GridLayoutManager(activity,2)

        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).visibility = View.VISIBLE;
        uiView.findViewById<TextView>(R.id.timer).visibility = View.VISIBLE;

 // Runs 30000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, for example
 // 29400 ms left shows 29.
 countDownTimer = object : CountDownTimer(30000, 1000) {

            // Callback function, fired on regular interval  
            override fun onTick(millisUntilFinished: Long) {
                uiView.findViewById<TextView>(R.id.timer).setText(
                    (millisUntilFinished / 1000).toString()
                )
            }

            // Callback function, fired  
            // when the time is up  
            override fun onFinish() {
                // When time runs out, whatever is selected is submitted, even an empty or partial
                // selection. updateAnswerInServer scores that as wrong.
                uiView.findViewById<Button>(R.id.btn_submit).background =  ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.blue_submit_btn
                )
                updateAnswerInServer()
            }
        }
        countDownTimer?.start()

        oneAdapter = ExerciseType26Adapter(getAnswersList(),activity!!,false,getQuestion()?.template?.isAnswerAudio!!)
            {
                // Once the answer has been submitted, the button shows the next-step text, so taps
                // on answers are ignored from then on.
                if(uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)){
                    return@ExerciseType26Adapter
                }
                var answerSize = getQuestion()!!.answers!!.size
                // Tapping a selected answer deselects it. Tapping a new answer selects it only
                // while fewer than the number of correct answers are chosen. For example, with 2
                // correct answers, a third new tap does nothing until one answer is deselected.
                if(selectedAnswers.size > 0 && selectedAnswers.contains(it)){
                    this.selectedAnswers.remove(it)
                    it.isSelected = false
                }else if(selectedAnswers.size < answerSize){
                    this.selectedAnswers.add(it)
                    it.isSelected = true
                }
                // The button turns blue only when the selection count equals the number of correct
                // answers, which is the same test the submit handler uses.
                if(selectedAnswers.size == answerSize){
                    uiView.findViewById<Button>(R.id.btn_submit).background =  ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.blue_submit_btn
                    )
                }else{
                    uiView.findViewById<Button>(R.id.btn_submit).background =  ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.rounded_btn_exercise_bkg
                    )
                }
            }
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).adapter = oneAdapter
    }

    private fun makeUnSelectedAnswer() {

        // map is called only for its side effect of clearing isSelected on every answer. The list
        // it returns is discarded.
        getAnswersList().map {
            it->
            it.isSelected = false
        }
    }

    fun closeExercise(isAnswerCorrect: Boolean) {
        this.makeUnSelectedAnswer()
        if (isAnswerCorrect) {
            listener?.onQuestionCompleted(true)
        } else {
            listener?.onQuestionCompleted(false)
        }

    }


    private fun submitAnswer() {
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener(object: View.OnClickListener{
            override fun onClick(clickedView : View?) {
                // The timer is cancelled only when this press goes ahead, either as the next step
                // or with a full selection. A press with too few answers keeps the timer running
                // and only shows the alert.
                if (countDownTimer != null && (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next) || selectedAnswers.size == getQuestion()!!.answers!!.size)) {
                    countDownTimer?.cancel();
                }
                if(uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)){
                     closeExercise(isAnswerCorrect)
                }else{
                    // This is the number of selected answers, not the number of correct ones.
                    var correctAnswersSize = selectedAnswers.size
                    var answersSize = getQuestion()!!.answers!!.size
                    if(correctAnswersSize == answersSize){
                        updateAnswerInServer()
                    }else{
                        Utils.showAlertDialog(activity!!,getString(R.string.lang_select_answer))
                    }
                }
            }
        })
    }

    private fun updateAnswerInServer() {
        val progressBar = Utils.showProgressBarFragment(this)
        var answersText = ""
        // Builds the selected ids joined by semicolons, then drops the trailing one. For example,
        // ids a and b give "a;b;", which becomes "a;b". With no selection the text stays empty.
        if (selectedAnswers.size > 0) {
            selectedAnswers.forEach {
                // Any wrong answer among those selected makes the whole result wrong.
                if(!it.isAnswerCorrect!!){
                    isAnswerCorrect = false
                }
                answersText += it.id + ";"
            }
            answersText = answersText.removeRange((answersText.length-1),answersText.length).toString()
        }
        // all correct answers have to be picked to count as correct, also when the timer runs out
        if (selectedAnswers.size < getQuestion()!!.answers!!.size)
            isAnswerCorrect = false
        exerciseServices.submitAnswer(getQuestion()!!.id!!,getQuestion()!!.template!!.id,answersText,lesson,isAnswerCorrect,flag,isPreTest(),questionPackageOrig)
        { progressComplete, errorMessage ->
            if (activity == null) return@submitAnswer
            // The callback returns early if the fragment has lost its activity, so the progress
            // bar is dismissed only while it is still attached.
            progressBar.dismiss()
            // In a pre-test the result goes straight to listener, with no next step and no sound.
            if (isPreTest()) {
                closeExercise(isAnswerCorrect)
            } else {
                // On success the button becomes the next step, the adapter is told the answer was
                // submitted, and the correct or wrong sound plays. On an error, the dialog's
                // button cancels the question through listener.
                if (progressComplete != null) {
                    uiView.findViewById<Button>(R.id.btn_submit).text = getText(R.string.lang_next)
                    uiView.findViewById<Button>(R.id.btn_submit).setPadding(Utils.getPixelFromDP(activity!!,50),Utils.getPixelFromDP(activity!!,10),Utils.getPixelFromDP(activity!!,50),Utils.getPixelFromDP(activity!!,10))
                    oneAdapter.setAnswerSubmitted(true)
                    if(isAnswerCorrect){
                        Utils.playCorrectOrWrongAudioFile(activity!!,Utils.getCorrectAudioFile())
                    }else{
                        Utils.playCorrectOrWrongAudioFile(activity!!,Utils.getWrongAudioFile())
                    }
                }else if (errorMessage != null) {
                    Utils.showAlertDialog(
                        activity!!,
                        errorMessage,
                        DialogInterface.OnClickListener {_,_ -> listener?.onQuestionCancelled()}
                    )

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer would otherwise fire on this fragment after the learner has left it
        countDownTimer?.cancel()
    }
}
