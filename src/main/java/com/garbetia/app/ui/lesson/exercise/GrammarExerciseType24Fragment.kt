/*
 * A pick-one grammar question: the right answer is mixed with the wrong ones, the question image
 * and text are shown according to the template flags, and the answers are laid out in a two-column
 * grid. Tapping an answer stores it in the shared answer field. Submit sends that answer to
 * exerciseServices. On success the button text changes to "next", and that text is the state both
 * click handlers check. Pressing next calls closeExercise, which compares ids and reports the
 * result to the listener. A pre-test skips the feedback and closes at once.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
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
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

/**
 * Pick one answer for a question whose parts follow the template's flags: the image when
 * isQuestionImage is set, the text (in the template's language) when isQuestionText is set.
 * The right answer is mixed with the wrong ones in a two-column grid.
 */
class GrammarExerciseType24Fragment : BaseExerciseFragment() {
    private lateinit var oneAdapter: ExerciseTypeOneAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // uiView must be set before loadUI, because every step after this reads views from it.
        uiView = inflater.inflate(R.layout.fragment_exercise_type24, container, false)
        loadUI()
        return uiView
    }

    /**
     * The header and fonts go first. The submit listener is attached last, once the grid exists.
     */
    private fun loadUI() {
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        setFonts()
        showQuestionType()
        submitAnswer()
    }

    private fun setFonts() {
        // The question text always uses this one font, whatever the app language.
        uiView.findViewById<TextView>(R.id.txtQuestionGrammar24).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    private fun showQuestionType() {
        // With no question the method returns before filling answersList, so the grid stays
        // without an adapter.
        val question = question ?: return
        // The template and wrongAnswers are treated as required. A question missing either throws
        // here.
        val template = question.template!!

        answersList.addAll(question.wrongAnswers!!)
        // Flagged before the shuffle, since afterwards the flag is all that marks it.
        question.answer()!!.isAnswerCorrect = true
        answersList.add(question.answer()!!)
        // Shuffling after the add means the right answer can land in any grid cell.
        answersList.shuffle()

        val imgQuestion = uiView.findViewById<ImageView>(R.id.imgQuestionGrammar24)
        if (template.isQuestionImage) {
            imgQuestion.visibility = View.VISIBLE
            // A null image path still gets the placeholder drawable.
            ImageLoader.get().load(question.question()?.questionImage)
                .placeholder(R.drawable.place_holder)
                .into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }

        val txtQuestion = uiView.findViewById<TextView>(R.id.txtQuestionGrammar24)
        if (template.isQuestionText) {
            txtQuestion.visibility = View.VISIBLE
            txtQuestion.text = question.questionText()
        } else {
            txtQuestion.visibility = View.GONE
        }

        val recyclerView = uiView.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise24)
        // Two columns, so four answers give two rows.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        // isAnswerAudio from the template is passed through to the adapter. Each tap is forwarded
        // to answerItemClicked.
        oneAdapter = ExerciseTypeOneAdapter(answersList, activity!!, false, false, template.isAnswerAudio) {
            answerItemClicked(it)
        }
        recyclerView.adapter = oneAdapter
    }

    private fun answerItemClicked(selectedAnswer: QuestionStockAnswer) {
        // The button text is the only marker that the answer has been submitted.
        val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
        // The button reads "next" once submitted; picks are frozen from then on.
        if (btnSubmit.text == getText(R.string.lang_next)) return

        // The adapter keeps the selection itself.
        answer = selectedAnswer
        // Turning the button blue shows that a pick has been made and can be submitted.
        btnSubmit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
    }

    internal fun closeExercise() {
        // Correctness is decided by the ids, as in the other pick-one exercises.
        if (question?.answer()?.id == answer?.id) {
            listener?.onQuestionCompleted(true)
        } else {
            // A wrong pick has its selection flag cleared before the listener is told.
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer() {
        // One listener serves three states: next (already submitted), no pick yet, and ready to
        // submit.
        val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            if (btnSubmit.text == getText(R.string.lang_next)) {
                closeExercise()
            } else if (answer == null) {
                Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
            } else {
                val progressBarFragment = Utils.showProgressBarFragment(this)
                // answer!!.isAnswerCorrect is the flag set before the shuffle, so the correctness
                // sent to the server comes from the fragment, not from the response.
                exerciseServices.submitAnswer(question?.id!!, question?.template!!.id, answer!!.id, lesson,
                    answer!!.isAnswerCorrect, flag, isPreTest, questionPackageOrig) { success, errorMessage ->
                    if (activity == null) return@submitAnswer
                    progressBarFragment.dismiss()
                    // A pre-test closes straight away, without feedback.
                    if (isPreTest) {
                        closeExercise()
                    } else if (success != null) {
                        // Once "next" is set, later taps on answers are ignored and the next press
                        // closes the exercise.
                        btnSubmit.text = getText(R.string.lang_next)
                        btnSubmit.setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10),
                            Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                        // Tells the adapter the answer is final. What it shows for that is up to
                        // the adapter.
                        oneAdapter.setAnswerSubmitted(true)
                        // The sound follows the picked answer's own flag.
                        if (answer!!.isAnswerCorrect) {
                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getCorrectAudioFile())
                        } else {
                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getWrongAudioFile())
                        }
                    } else if (errorMessage != null) {
                        // Closing the error cancels the question rather than allowing a retry.
                        Utils.showAlertDialog(activity!!, errorMessage, DialogInterface.OnClickListener { _, _ ->
                            listener?.onQuestionCancelled()
                        })
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The submit callback reads this layout's views, so it goes with them.
        exerciseServices.cancelRequest()
    }
}
