/*
 * A fill-in-the-blank letter exercise: the student taps shuffled answer tiles in a two-column grid
 * to fill blank text views in order, taps a filled blank to clear it, then submits. onCreateView
 * inflates the layout and runs loadUI, which must fill answersList before showAnswers hands that
 * same list to the adapter. The submit button's text doubles as the state flag: once it reads the
 * "next" string, tile and blank taps are ignored and the next press closes the exercise.
 * Correctness is judged by comparing each blank, by position, with question.answers, and the
 * outcome is sent through exerciseServices.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.GrammarExerciseAdapter
import com.garbetia.app.utility.BlanksGenerator
import com.garbetia.app.utility.Utils

import java.util.Collections

class PhonicsLetterExerciseType11Fragment : BaseExerciseFragment() {

    private lateinit var adapter: GrammarExerciseAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_exercise_type11,container,false)
        uiView = view
        loadUI(uiView)
        return uiView
    }

    /**
     * Order matters here: the answer list is built before the adapter is created from it, and the
     * blanks exist before submitAnswer reads textViews.
     */
    private fun loadUI(view:View){
        val exerciseHeaderComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)

        setFonts()
        populateAnswersList()
        loadQuestion(view)
        showAnswers(view)
        submitAnswer(view)
    }

    private fun setFonts(){
        val correctAns: TextView = uiView.findViewById(R.id.correctName)
        correctAns.typeface = ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular)
    }

    /**
     * Registers the blanks with the base class, then passes two callbacks: one clears a tapped
     * blank and one places each generated text view in the question row. The local generator
     * shadows the inherited blanks field, which is why the qualified this@ is used below.
     */
    private fun loadQuestion(view:View){
        val question = question ?: return
        val activity = activity ?: return
        val blanks = BlanksGenerator()
        blanks.setTextSize(6)
        blanks.setMargin(10)


        setBlanks(question.blankedLettersArray())
        blanks.generateTextViewsLetters(question,activity,{
            v -> val btn = uiView.findViewById<Button>(R.id.btn_submit)
            // Once the result has been shown, tapping a blank no longer clears it.
            if(btn.text != this.getText(R.string.lang_next)){
                removeText(v, answersList)
            }
        },{
            textView,_ ->
            if (this@PhonicsLetterExerciseType11Fragment.blanks.size > 6){
                // With more than six blanks each one is narrowed to 30dp so the row can fit.
                textView.width = Utils.getPixelFromDP(activity,30)
            }
            val questionLayout = view.findViewById<LinearLayout>(R.id.linearLayoutQuestion)
            questionLayout.addView(textView)
            textViews.add(textView)
        })
    }

    private fun showAnswers(view:View){
        val activity = activity ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeNine)
        recyclerView.layoutManager = GridLayoutManager(activity,2)
        val answers = answersList
        // Throws if the question or its template is null.
        val isAnswerAudio = question?.template?.isAnswerAudio!!
        adapter = GrammarExerciseAdapter(answers,activity,isAnswerAudio){
                answer ->
            answerItemClicked(answer)
        }
        val recyclerView1 = view.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeNine)
        recyclerView1.adapter = adapter
    }

    /**
     * Wrong answers are added before correct ones and then shuffled, so tile order gives no hint;
     * null lists are skipped.
     */
    private fun populateAnswersList(){
        val question = question ?: return
        if(question.wrongAnswers != null) {
            answersList.addAll(question.wrongAnswers!!)
        }

        if(question.answers != null) {
            answersList.addAll(question.answers!!)
        }
        Collections.shuffle(answersList)
    }

    /**
     * Matches by text, so every answer whose text equals the cleared blank is marked unselected,
     * and the adapter is told to refresh once per match.
     */
    private fun removeText(v:TextView, answers:ArrayList<QuestionStockAnswer>) {
        val text = v.text.toString()
        for (item in answers){
            if (item.answerText!!.contentEquals(text)) {
                item.isSelected = false
                v.text = ""
                v.background = null
                adapter.setVisibleQuestion()
            }
        }
    }

     /**
      * Returns true when textViews is empty.
      */
     internal fun isAllBlanksFilled(): Boolean {
        for (textView in textViews) {
            if (textView.text.isEmpty()) {
                return false
            }
        }
        return true
    }

     internal fun closeExercise(isAnswerCorrect: Boolean) {
        this.makeUnSelectedAnswer()
        if (isAnswerCorrect) {
            listener?.onQuestionCompleted(true)
        } else {
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer(view:View){
        // Both values live outside the click listener so that the later "next" press can pass the
        // stored result to closeExercise.
        var type2Answer = ""
        var answerIsCorrect = true
        val submitBtn = view.findViewById<Button>(R.id.btn_submit)
        submitBtn.setOnClickListener{
            val btn = view.findViewById<Button>(R.id.btn_submit)
            if(btn.text == this.getText(R.string.lang_next)){
                closeExercise(answerIsCorrect)
            } else {
                if(isAllBlanksFilled()) {
                    var index = 0
                    for (textView in textViews) {
                        // Position matters: with answers "b","a", blanks filled "b","a" are
                        // correct, while "a","b" fail at index 0.
                        if(!(question?.answers!![index].answerText!!.contentEquals(textView.text))) {
                            answerIsCorrect = false
                            break
                        }
                        index++
                    }

                    if (answerIsCorrect) {
                        // A correct answer is reported as the final answer's id instead of
                        // per-letter ids.
                        type2Answer = question!!.finalAnswer()!!.id
                    } else {
                        // A wrong answer is sent as the ids of the chosen letters, separated by ';'
                        for (textView in textViews) {
                            type2Answer += getIdFromList(textView.text.toString())
                            type2Answer += ";"
                        }
                        answerIsCorrect = false
                        // Drops the trailing ';', e.g. ids 12 and 7 build "12;7;" and become
                        // "12;7". A blank whose text matches no answer contributes an empty id.
                        type2Answer = type2Answer.removeRange(type2Answer.length - 1, type2Answer.length)
                    }

                    val progress = Utils.showProgressBarFragment(this)
                    exerciseServices.submitAnswer(question?.id!!,question?.template!!.id, type2Answer,
                        lesson,answerIsCorrect,flag,isPreTest, questionPackageOrig
                    ){
                        success,error ->
                        if (activity == null) return@submitAnswer
                        progress.dismiss()
                        // In a pre-test no feedback is shown; the exercise closes straight away
                        // with the computed result.
                        if(isPreTest) {closeExercise(answerIsCorrect);return@submitAnswer}
                        if (success != null) {
                            val btn = view.findViewById<Button>(R.id.btn_submit)
                            btn.text = this.getText(R.string.lang_next)

                            val btn2 = view.findViewById<Button>(R.id.btn_submit)
                            btn2.setPadding(Utils.getPixelFromDP(activity!!,50), Utils.getPixelFromDP(activity!!,10),Utils.getPixelFromDP(activity!!,50), Utils.getPixelFromDP(activity!!,10))
                            // Switching the button text to "next" here is what locks the exercise
                            // against further edits.
                            if(answerIsCorrect) {
                                val icon = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                icon.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.correct_icon))
                                val icon2 = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                icon2.visibility = View.VISIBLE
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getCorrectAudioFile())
                            } else {
                                // A wrong answer shows both icons and writes the final answer's
                                // text into the correctName view.
                                val icon = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                icon.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.wrong_icon))
                                val icon2 = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                icon2.visibility = View.VISIBLE
                                val icon3 = uiView.findViewById<ImageView>(R.id.imgTickWrong)
                                icon3.visibility = View.VISIBLE
                                val correctTV = uiView.findViewById<TextView>(R.id.correctName)
                                correctTV.visibility = View.VISIBLE
                                val correctTV2 = uiView.findViewById<TextView>(R.id.correctName)
                                val ans = question!!.finalAnswer()!!
                                correctTV2.text = ans.answerText
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getWrongAudioFile())
                            }
                        } else if (error != null) {
                            // Dismissing the error dialog cancels the question through the
                            // listener.
                            Utils.showAlertDialog(activity!!,error){
                                _,_ ->
                                listener?.onQuestionCancelled()
                            }
                        }
                    }
                } else {
                    // Submitting with any blank still empty only shows a prompt; nothing is sent.
                    Utils.showAlertDialog(activity!!,getString(R.string.lang_select_answer))
                }
            }
        }
    }

     /**
      * Fills the first empty blank with the tapped tile's text and marks that tile selected; if
      * every blank is already filled, nothing is placed. The loop walks the indices of blanks but
      * writes into textViews, so textViews must hold at least as many views as blanks.
      */
     private fun answerItemClicked(ans: QuestionStockAnswer) {
         val submitButton = uiView.findViewById<Button>(R.id.btn_submit)

         if(submitButton.text == this.getText(R.string.lang_next)) return

        for ((index,BlankLineViews) in blanks.withIndex()) {
            if (textViews[index].text.isEmpty() ) {
                this.textViews[index].text = ans.answerText
                // The size is an 8dp value converted to pixels and then used as the text size.
                textViews[index].textSize = Utils.getPixelFromDP(activity!!,8).toFloat()
                textViews[index].gravity = Gravity.CENTER
                textViews[index].background = ContextCompat.getDrawable(requireContext(),R.drawable.blanks_rounded_chat)
                ans.isSelected = true
                adapter.setVisibleQuestion()
                break
            }
        }

        // The button background is swapped to show whether every blank is filled, and it is
        // refreshed on every tap, even when no blank was free.
        if(isAllBlanksFilled()) {
            submitButton.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        } else {
            submitButton.background = ContextCompat.getDrawable(requireContext(),R.drawable.rounded_btn_exercise_bkg)
        }


    }

     /**
      * Returns the id of the first answer whose text matches, or an empty string when none does.
      */
     internal fun getIdFromList(string: String): String {
        for(ans in answersList) {
            if(ans.answerText!!.contentEquals(string)) return ans.id
        }
        return ""
    }

    /**
     * Clears the selection flags on every answer before the listener is told the question is done.
     */
    private fun makeUnSelectedAnswer(){
        for(item in answersList) {
            item.isSelected = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any submission still in flight once the view is torn down.
        exerciseServices.cancelRequest()
    }
}
