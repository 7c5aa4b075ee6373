/*
 * Runs a multiple-choice grammar exercise. The question's wrong answers and its correct answer are
 * shuffled into a two-column grid. A tapped item becomes the pending answer, and the submit button
 * sends it to the exercise service. The button's text also serves as state: once it reads the
 * "next" string, selection is locked and the next tap closes the exercise, reporting correctness
 * to the listener. onCreateView must run before anything else, since every step looks up views
 * through uiView.
 */
package com.garbetia.app.ui.lesson.exercise

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseType14Adapter
import com.garbetia.app.utility.Utils
import java.util.ArrayList

class GrammarExerciseType14Fragment : BaseExerciseFragment() {
    private lateinit var adapter: ExerciseType14Adapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        uiView = inflater.inflate(R.layout.fragment_vocab_exercise_type_three, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        showQuestionType()
        submitAnswer()
    }

    /**
     * Builds the list of choices. Each non-null assertion here throws if the question, its wrong
     * answers, its answer or its template audio flag is null.
     */
    private fun showQuestionType() {
        val questionStock = ArrayList<QuestionStockAnswer>()
        questionStock.addAll(question?.wrongAnswers!!)
        val questionAnswer = question?.answer()
        questionAnswer!!.isAnswerCorrect = true
        questionStock.add(question?.answer()!!)
        // Without shuffling, the correct choice would always come last; with three wrong answers
        // it would always sit at index 3.
        questionStock.shuffle()
        // The layout holds two recycler views, so the unused one is hidden and the grid one is
        // shown.
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeFive).visibility = View.GONE
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree).visibility = View.VISIBLE
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree).layoutManager =
            GridLayoutManager(activity, 2)
        val playAnswerAudioOnClick = question?.template?.isAnswerAudio
        adapter = ExerciseType14Adapter(
            questionStock,
            activity!!,
            false,
            playAnswerAudioOnClick!!
        ) { answer ->
            answerItemClicked(answer)

        }
        uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree)
            .adapter = adapter
    }

    /**
     * Compares ids rather than objects. On a mismatch, including when nothing was selected but the
     * question has an answer id, the selection is cleared before reporting false.
     */
    fun closeExercise() {
        if (question?.answer()?.id == answer?.id) {
            listener?.onQuestionCompleted(true)
        } else {
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer() {
        uiView.findViewById<Button>(R.id.btn_submit)
            .setOnClickListener {
                // A button still reading its submit text means no answer has been sent yet.
                if (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) {
                    closeExercise()
                } else if (answer != null) {
                    val dialog = Utils.showProgressBarFragment(this)
                    exerciseServices.submitAnswer(
                        question!!.id!!,
                        question!!.template!!.id,
                        answer!!.id,
                        lesson,
                        answer!!.isAnswerCorrect,
                        flag,
                        isPreTest,
                        questionPackageOrig
                    ) { s, errorMessage ->
                        if (activity == null) return@submitAnswer
                        // The guard just above returns when the fragment has lost its activity.
                        // Everything below, including the requireActivity() calls, therefore runs
                        // only while the fragment is attached.
                        dialog.dismiss()
                        // A pre-test shows no feedback and closes right away, whether the call
                        // succeeded or not.
                        if (isPreTest) {
                            closeExercise()
                        } else {
                            // A non-null result means the submit succeeded. The button turns into
                            // "next" with 50dp by 10dp padding, the adapter is told the answer is
                            // in, and a correct or wrong sound plays based on the selected
                            // answer's flag. If both the result and the error are null, nothing
                            // changes and the button still submits.
                            if (s != null) {
                                uiView.findViewById<Button>(R.id.btn_submit).text = getText(R.string.lang_next)
                                uiView.findViewById<Button>(R.id.btn_submit).setPadding(
                                    Utils.getPixelFromDP(
                                        requireActivity(),
                                        50
                                    ),
                                    Utils.getPixelFromDP(requireActivity(), 10),
                                    Utils.getPixelFromDP(requireActivity(), 50),
                                    Utils.getPixelFromDP(
                                        requireActivity(),
                                        10
                                    )

                                )
                                adapter.setAnswerSubmitted(true)
                                if (answer!!.isAnswerCorrect) {
                                    Utils.playCorrectOrWrongAudioFile(
                                        requireActivity() as Activity,
                                        Utils.correctAudioFile
                                    )
                                } else {
                                    Utils.playCorrectOrWrongAudioFile(
                                        requireActivity() as Activity,
                                        Utils.wrongAudioFile
                                    )
                                }
                            } else if (errorMessage != null) {
                                // Dismissing the error dialog cancels the whole question through
                                // the listener rather than letting the user retry.
                                Utils.showAlertDialog(requireActivity() as Activity, errorMessage) { _, _ ->
                                    listener?.onQuestionCancelled()

                                }
                            }


                        }

                    }

                } else {
                    // Reached only while the button still submits and no answer has been picked.
                    Utils.showAlertDialog(
                        requireActivity() as Activity,
                        getString(R.string.lang_select_answer)
                    )
                }
            }

    }

    private fun answerItemClicked(answerStock: QuestionStockAnswer) {

        // Selection is locked once the answer has been submitted
        if (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) {
            return
        }
        // Stores the pending choice and turns the submit button blue as a cue that submitting is
        // now possible.
        answer = answerStock
        uiView.findViewById<Button>(R.id.btn_submit)
            .background = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.blue_submit_btn
        )
    }
}
