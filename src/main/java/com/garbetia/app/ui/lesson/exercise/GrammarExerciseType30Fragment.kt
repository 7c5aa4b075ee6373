/*
 * Runs a pick-two exercise in which the learner must choose both correct answers from a shuffled
 * mix of right and wrong ones. For qt_30a and qt_30c it shows a speaker and a 30-second countdown,
 * and the question image appears only for qt_30a. For qt_30b there is no timer, and the two picks
 * must match the expected answers in order. Taps on the list toggle entries in selectedAnswers.
 * The submit button first sends the picks to the server, then turns into Next and reports the
 * stored result to the listener. The countdown can also submit on its own when it runs out.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.GrammarExerciseType30Adapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.fragment_exercise_30.view.*

import java.util.Collections

class GrammarExerciseType30Fragment : BaseExerciseFragment() {
    private lateinit var adapter: GrammarExerciseType30Adapter

    /**
     * Holds at most two picks in the order they were tapped; that order decides correctness for
     * qt_30b.
     */
    var selectedAnswers = ArrayList<QuestionStockAnswer>()
    /**
     * Starts true and is only ever lowered before being sent and reported, so a single wrong pick
     * settles the result.
     */
    var isAnswerCorrect = true
    /**
     * Stays null for qt_30b, so the calls that cancel it do nothing there.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_30, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        showQuestionType()

        submitAnswer()
    }

    private fun showQuestionType() {
        // The first two expected answers are flagged correct before they are added, and the
        // shuffle then hides their position; the non-30b check at 188 depends on these flags.
        answersList.addAll(question?.wrongAnswers!!)
        question?.answer(0)!!.isAnswerCorrect = true
        question?.answer(1)!!.isAnswerCorrect = true
        answersList.addAll(question?.answers!!)
        Collections.shuffle(answersList)
        when {
            question?.template?.tyId!!.contentEquals("qt_30a") || question?.template?.tyId!!.contentEquals("qt_30c") -> {
                uiView.imgTypeOneQuestion?.visibility = View.VISIBLE

                ImageLoader.get().load(question?.question()?.questionImage)
                    .placeholder(R.drawable.place_holder)
                    .into(uiView.imgTypeOneQuestion)

                val linearLayoutManager = LinearLayoutManager(activity)
                uiView.recyclerViewGrammar?.layoutManager = linearLayoutManager

                // show the speaker for the question audio
                uiView.img_speaker?.visibility = View.VISIBLE

                // -----timer----------//
                if (!question?.template?.tyId!!.contentEquals("qt_30b")){
                    uiView.timer?.visibility = View.VISIBLE
                    // Counts down 30000 ms in steps of 1000 ms; onTick truncates, so 29500 ms left
                    // is shown as "29".
                    countDownTimer = object : CountDownTimer(30000, 1000) {

                        override fun onTick(millisUntilFinished: Long) {
                            uiView.timer.text = (millisUntilFinished / 1000).toString()
                        }

                        // Submits whatever is selected when time runs out; the check at 197 marks
                        // zero or one pick as wrong.
                        override fun onFinish() {
                            uiView.btn_submit.background = ContextCompat.getDrawable(
                                requireContext(), R.drawable.blue_submit_btn
                            )
                            updateAnswerInServer()
                        }
                    }.start()
                }

                // qt_30c keeps the timer and speaker but hides the image made visible at 54.
                if(question?.template?.tyId!!.contentEquals("qt_30c")){
                    uiView.imgTypeOneQuestion.visibility = View.GONE
                }
                question?.answers?.let { answers ->
                    adapter = GrammarExerciseType30Adapter(
                        answersList,
                        answers,
                        activity!!,
                        false,
                        false,
                        false,
                        question?.template?.isAnswerAudio!!,
                    ) { answer -> answerItemClicked(answer) }
                    uiView.recyclerViewGrammar?.adapter = adapter
                }
            }
            // The adapter here differs from the one above only in its first boolean flag, which is
            // true.
            question?.template?.tyId!!.contentEquals("qt_30b") -> {
                uiView.imgTypeOneQuestion?.visibility = View.GONE
                val linearLayoutManager = LinearLayoutManager(activity)
                uiView.recyclerViewGrammar?.layoutManager = linearLayoutManager

                question?.answers?.let { answers ->
                    adapter = GrammarExerciseType30Adapter(
                        answersList,
                        answers,
                        activity!!,
                        true,
                        false,
                        false,
                        question?.template?.isAnswerAudio!!,
                    ) { answer -> answerItemClicked(answer) }
                    uiView.recyclerViewGrammar?.adapter = adapter
                }
            }
        }

    }

    private fun answerItemClicked(answer: QuestionStockAnswer) {
        // Once a submission succeeds the button reads Next, so the selection can no longer change.
        if (uiView.btn_submit.text ==getText(R.string.lang_next))
            return
        // Tapping a selected answer removes it, and tapping a new one adds it while fewer than two
        // are chosen; a third distinct tap is ignored.
        if(selectedAnswers.size >0 && selectedAnswers.contains(answer)){
            selectedAnswers.remove(answer)
            answer.isSelected = false
        }else if(selectedAnswers.size < 2){
            selectedAnswers.add(answer)
            answer.isSelected = true
        }
        // The button turns blue only when exactly two answers are chosen, which is also what a
        // manual submit requires.
        if (selectedAnswers.size == 2) {
            uiView.btn_submit.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.blue_submit_btn
            )
        }else{
            uiView.btn_submit.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.rounded_btn_exercise_bkg
            )
        }

    }

    /**
     * Clears the selection flag on every listed answer, including the question's own answer
     * objects added at 50.
     */
    private fun makeUnSelectedAnswer(){
        for (i in answersList.indices) {
            answersList[i].isSelected = false
        }
    }

    fun closeExercise() {
        makeUnSelectedAnswer()
        if (isAnswerCorrect)
            listener?.onQuestionCompleted(true)
        else
            listener?.onQuestionCompleted(false)
    }

    /**
     * A tap on Next closes the exercise, a tap with two picks submits them, and any other tap only
     * shows an alert.
     */
    private fun submitAnswer() {
        uiView.btn_submit.setOnClickListener {
            // Cancelled once the tap submits or closes, so onFinish cannot submit a second time.
            if (uiView.btn_submit.text == getText(R.string.lang_next) || selectedAnswers.size == 2) countDownTimer?.cancel()
            if (uiView.btn_submit.text ==getText(R.string.lang_next))
                closeExercise()
            else
                if (selectedAnswers.size == 2) {
                    updateAnswerInServer()
                } else {
                    Utils.showAlertDialog(activity!!,getString(R.string.lang_select_answer))
                }
        }
    }

    private fun updateAnswerInServer() {
        val dialog = Utils.showProgressBarFragment(this)
        // Ids are joined with ";" and the trailing one is cut off, so picks "a1" and "a7" give
        // "a1;a7". With no picks the string stays empty, because the cut happens only inside the
        // size check.
        var selectedAnswer = ""
        if (selectedAnswers.size > 0) {
          if (question?.template?.tyId!!.contentEquals("qt_30b")) {
              selectedAnswers.forEach { answer ->
                  selectedAnswer += answer.id + ";"
              }
              selectedAnswer = selectedAnswer.removeRange(selectedAnswer.length - 1, selectedAnswer.length)
              isAnswerCorrect = false
              // The check compares text by position, so picking answer(1) before answer(0) counts
              // as wrong.
              if (selectedAnswers[0].answerText.contentEquals(question?.answer(0)!!.answerText) && (selectedAnswers[1].answerText.contentEquals(question?.answer(1)!!.answerText)))
                  isAnswerCorrect = true
          }
            else{
              // Every selected id is added to the string, and any pick not flagged correct at
              // 48–49 makes the result wrong.
              selectedAnswers.forEach { answer ->
                  if (!answer.isAnswerCorrect) {
                      isAnswerCorrect = false
                  }
                  selectedAnswer += answer.id + ";"
              }
              selectedAnswer = selectedAnswer.removeRange(selectedAnswer.length - 1, selectedAnswer.length)
          }
        }
        // both answers have to be picked to count as correct, also when the timer runs out
        if (selectedAnswers.size < 2)
            isAnswerCorrect = false

        exerciseServices.submitAnswer(
            question?.id!!,
            question?.template!!.id,
            selectedAnswer,
            lesson,
            isAnswerCorrect,
            flag, isPreTest, questionPackageOrig
        ) { message, errorMessage ->
            if (activity == null) return@submitAnswer
            // Reached only while the fragment is still attached, because of the early return
            // above.
            dialog.dismiss()

            // In a pre-test the exercise closes right after the reply, with no marking and no
            // sound.
            if (isPreTest) {
                closeExercise()
                return@submitAnswer
            }

            if (message != null) {
                // Changing the text to Next is what routes the next button tap to closeExercise
                // and stops list taps at 123.
                uiView.btn_submit.text = getText(R.string.lang_next)
                uiView.btn_submit.setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                // Every type except qt_13 marks the adapter as submitted with the result.
                when (question?.template?.tyId!!) {
                    "qt_30a", "qt_30c", "qt_25a" -> {
                        adapter.setAnswerSubmitted(true, isAnswerCorrect)
                    }
                    // qt_13 is not marked as submitted
                    "qt_13" -> {
                    }
                    else -> {
                        adapter.setAnswerSubmitted(true, isAnswerCorrect)
                    }
                }

                if (isAnswerCorrect) {
                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getCorrectAudioFile())
                } else {
                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getWrongAudioFile())

                }
            } else if (errorMessage != null) {
                // On an error the button stays in submit mode, and closing the dialog reports the
                // question as cancelled.
                Utils.showAlertDialog(activity!!, errorMessage) { _, _ ->
                    listener?.onQuestionCancelled()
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
