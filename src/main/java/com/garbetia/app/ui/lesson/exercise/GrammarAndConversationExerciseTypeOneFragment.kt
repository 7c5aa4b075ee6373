/*
 * Shows a multiple-choice question: the wrong answers plus the correct one are shuffled into a
 * RecyclerView through ExerciseTypeOneAdapter, and tapping a row stores it in the inherited answer
 * field. The submit button works in two stages. First it sends the chosen answer through
 * exerciseServices, and once the callback reports success its text becomes the "next" string.
 * Later taps read that text as the signal to close. Closing compares the chosen answer's id with
 * the correct answer's id and reports the outcome to listener.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

class GrammarAndConversationExerciseTypeOneFragment: BaseExerciseFragment() {

    /**
     * Assigned in showAnswers during onCreateView; the submit callback later calls
     * setAnswerSubmitted on it.
     */
    private lateinit var adapter: ExerciseTypeOneAdapter



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // uiView must be set before loadUI, because the header lookup and answerItemClicked read
        // uiView rather than the passed view.
        uiView = inflater.inflate(R.layout.fragment_exercise_type_one, container, false)
        loadUI(uiView)

        return uiView
    }

    private fun loadUI(view: View) {

        setHeader(uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader))
        showAnswers(view)
        submitAnswer(view)

    }

    private fun showAnswers(view: View) {

        val filteredQuestionAnswers = arrayListOf<QuestionStockAnswer>()

        filteredQuestionAnswers.addAll(question?.wrongAnswers!!)
        // The correct answer is flagged before it is added, so the submit callback and
        // closeExercise can still recognise it after shuffling; wrong answers keep whatever flag
        // they already carry.
        this.question?.answer()!!.isAnswerCorrect = true
        filteredQuestionAnswers.add(this.question?.answer()!!)
        // With three wrong answers the list holds four entries in random order, so the correct
        // one's position changes each time the view is created.
        filteredQuestionAnswers.shuffle()

        val rv_answers: RecyclerView = view.findViewById(R.id.recyclerViewExerciseTypeOne)
        rv_answers.layoutManager = LinearLayoutManager(activity)

        adapter =
            ExerciseTypeOneAdapter(
                filteredQuestionAnswers,
                activity!!,
                false,
                false,
                this.question?.template?.isAnswerAudio!!
            ) { answer: QuestionStockAnswer ->
                answerItemClicked(answer)
            }

        rv_answers.adapter = adapter

    }

    private fun answerItemClicked(answer: QuestionStockAnswer) {
        val btn_submit = uiView.findViewById<Button>(R.id.btn_submit)
        // if answer already submitted then do not allow to select another answer
        if (btn_submit.text != (getText(R.string.lang_next))) {
            this.answer = answer

            btn_submit.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.blue_submit_btn
            )
        }

    }

    private fun submitAnswer(view: View) {
        val btn_submit = view.findViewById<Button>(R.id.btn_submit)
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val btn_submit = view.findViewById<Button>(R.id.btn_submit)
                // Second stage: the text only changes after a successful submit, so this tap
                // closes the exercise instead of sending the answer again.
                if (btn_submit.text == (getText(R.string.lang_next))) {
                    this@GrammarAndConversationExerciseTypeOneFragment.closeExercise()
                } else if (answer != null) {
                    val progressDialog: ProgressBarDialog = Utils.showProgressBarFragment(
                        this@GrammarAndConversationExerciseTypeOneFragment
                    )
                    // Sends the question id, the template id, the chosen answer's id and its
                    // correctness flag, along with the inherited lesson, flag, isPreTest and
                    // questionPackageOrig.
                    exerciseServices.submitAnswer(
                        this@GrammarAndConversationExerciseTypeOneFragment.question?.id!!,
                        this@GrammarAndConversationExerciseTypeOneFragment.question?.template!!.id,
                        answer!!.id,
                        lesson,
                        answer!!.isAnswerCorrect,
                        flag,
                        isPreTest,
                        questionPackageOrig

                    ) { completedSuccessfully: Boolean?, errorMessage: String? ->
                        if (activity == null) return@submitAnswer
                        // Reached only while an activity is attached; otherwise the callback has
                        // already returned without dismissing the dialog.
                        progressDialog.dismiss()
                        // In a pre-test the exercise closes straight away, whether the call
                        // succeeded or failed, and no sound plays.
                        if (isPreTest) {
                            this@GrammarAndConversationExerciseTypeOneFragment.closeExercise()
                            return@submitAnswer
                        }
                        // Any non-null result, even false, moves the button to the next stage. If
                        // both values are null, nothing changes and the button stays in its submit
                        // state.
                        if (completedSuccessfully != null) {
                            btn_submit.text =
                                (getText(R.string.lang_next))

                            btn_submit.setPadding(
                                Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(
                                    activity!!, 10
                                ), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10)
                            )

                            adapter.setAnswerSubmitted(true)

                            // The sound follows the flag set in showAnswers, not the server
                            // result.
                            if (this@GrammarAndConversationExerciseTypeOneFragment.answer!!.isAnswerCorrect) {
                                Utils.playCorrectOrWrongAudioFile(
                                    activity!!,
                                    Utils.correctAudioFile
                                )
                            } else {
                                Utils.playCorrectOrWrongAudioFile(
                                    activity!!,
                                    Utils.wrongAudioFile
                                )
                            }
                        } else if (errorMessage != null) {
                            // Dismissing this alert cancels the whole question through the
                            // listener.
                            Utils.showAlertDialog(
                                activity!!, errorMessage
                            ) { _, _ ->
                                listener?.onQuestionCancelled()
                            }
                        }
                    }
                } else {
                    // Reached when no row has been tapped yet.
                    Utils.showAlertDialog(
                        activity!!,
                        getString(R.string.lang_select_answer)
                    )
                }
            }
        })
    }

    fun closeExercise(){
        val correctAnswer: QuestionStockAnswer = question?.answer()!!
        // Ids are compared, so a null answer counts as wrong.
        if (correctAnswer.id == answer?.id) {
            listener?.onQuestionCompleted(true)
        } else{
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request is cancelled when the view goes away, because the submit callback touches
        // buttons and the adapter from this layout.
        exerciseServices.cancelRequest()
    }

}
