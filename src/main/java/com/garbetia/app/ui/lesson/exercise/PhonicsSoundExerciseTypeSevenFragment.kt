/*
 * Runs one multiple-choice exercise that shows either a type 7 or a type 8 layout, chosen from the
 * question's template id. onCreateView sets `type` and then calls loadUI, which fills the header,
 * titles, fonts, the shuffled answer grid and the submit handler. Tapping an answer stores it in
 * the shared `answer` field. The first submit tap sends that answer through exerciseServices, and
 * after the button text switches to the "next" string, the next tap calls closeExercise to report
 * to listener. That button label is the only state that separates submitting from moving on.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeEightAdapter
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.Utils

import java.util.Collections

class PhonicsSoundExerciseTypeSevenFragment : BaseExerciseFragment() {

    lateinit var adapter: ExerciseTypeOneAdapter
    lateinit var type8adapter: ExerciseTypeEightAdapter
    /**
     * The default of 7 is replaced in onCreateView before loadUI reads it.
     */
    var type = 7

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_type_seven, container, false)
        // The `!!` throws if the question, its template or tyId is null, so `question` must be set
        // before the view is created.
        val templateId = question?.template?.tyId!!
        // Templates qt_7, qt_9a and qt_9b use the type 8 layout
        type = if(templateId == "qt_7" || templateId == "qt_9a" || templateId == "qt_9b") 8 else 7
        // This runs after `type` is set because showTitles, showAnswers and the submit callback
        // all branch on it.
        loadUI(uiView)
        return uiView
    }

    private fun loadUI(view: View) {
        val header = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(header)
        showTitles(view)
        setFonts()
        showAnswers(view)
        submitAnswer(view)
    }

    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.questionLabel).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular)
        uiView.findViewById<TextView>(R.id.questionLabelType8).typeface =
            ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular)
    }

    /**
     * Mixes the wrong answers with the one correct answer and shuffles them. For example, three
     * wrong answers give four items, which fill two rows of the two-column grid.
     */
    private fun showAnswers(view: View) {
        val allAnswers = ArrayList<QuestionStockAnswer>()
        allAnswers.addAll(question!!.wrongAnswers!!)
        // The correct flag is set on the answer object itself, and the submit callback later reads
        // it back from the selected `answer`.
        question!!.answer()!!.isAnswerCorrect = true
        allAnswers.add(question!!.answer()!!)
        Collections.shuffle(allAnswers)
        view.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeSeven).layoutManager =
            GridLayoutManager(activity, 2)

     // Only the adapter that matches `type` is assigned. The other lateinit field stays unset, so
     // any later use must check `type` first.
     if(type == 7){
       adapter =  ExerciseTypeOneAdapter(allAnswers, activity!!, false, true, question!!.template!!.isAnswerAudio!!) {
            answerItemClicked(it)
        }
            view.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeSeven).adapter = adapter
        } else {
       type8adapter =  ExerciseTypeEightAdapter(allAnswers, activity!!, false, question!!.template!!.isAnswerAudio!!) {
            answerItemClicked(it)
        }
            view.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeSeven).adapter = type8adapter
     }

    }

    /**
     * Compares ids, so a null `answer` counts as wrong. A wrong pick is deselected before the
     * result is reported.
     */
    fun closeExercise() {
        if (question!!.answer()!!.id == this.answer?.id) {
            listener?.onQuestionCompleted(true)
        } else {
            this.answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }
    }

    private fun submitAnswer(view: View) {
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val submitBtn = view.findViewById<Button>(R.id.btn_submit)
                // The second tap, made after a successful submit, lands here and ends the
                // exercise.
                if (submitBtn.text == getText(R.string.lang_next)) {
                    closeExercise()
                } else if (answer != null) {
                        val progress = Utils.showProgressBarFragment(this@PhonicsSoundExerciseTypeSevenFragment)
                        exerciseServices.submitAnswer(
                            question?.id!!,
                            question?.template!!.id,
                            answer!!.id,
                            lesson,
                            answer!!.isAnswerCorrect,
                            flag,
                            isPreTest,
                            questionPackageOrig
                        ) { result: Boolean?, errMsg: String? ->
                            if (activity == null) return@submitAnswer
                            // The dismiss comes after the activity check because the callback can
                            // arrive after the fragment has detached.
                            progress.dismiss()
                            // In a pre-test no feedback is shown, and the exercise closes on any
                            // response.
                            if (isPreTest) {
                                closeExercise()
                            } else if (result != null) {
                                val button = view.findViewById<Button>(R.id.btn_submit)
                                // After this, a submit tap closes the exercise and
                                // answerItemClicked ignores taps.
                                button.text = getText(R.string.lang_next)
                                view.findViewById<Button>(R.id.btn_submit).setPadding(
                                    Utils.getPixelFromDP(activity!!, 50),
                                    Utils.getPixelFromDP(activity!!, 10),
                                    Utils.getPixelFromDP(activity!!, 50),
                                    Utils.getPixelFromDP(activity!!, 10)
                                )
                                // Tells whichever adapter is active that the answer is in.
                                if(type == 7){
                                adapter.setAnswerSubmitted(true)
                                } else {
                                type8adapter.setAnswerSubmitted(true)
                                }
                                if (answer!!.isAnswerCorrect) {
                                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)

                                    if(type == 7) {
                                        view.findViewById<TextView>(R.id.questionLabel).text = answer!!.answerText
                                    } else {
                                        // In type 8 the question label stays visible, so a correct
                                        // answer adds a boxed background to it instead of
                                        // replacing its text.
                                        view.findViewById<TextView>(R.id.questionLabelType8).background = ContextCompat.getDrawable(requireContext(), R.drawable.square_box_bkg)
                                    }
                                } else {
                                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                                }
                            } else if (errMsg != null) {
                                // Closing the error dialog cancels the whole question.
                                Utils.showAlertDialog(activity!!, errMsg) { dialog: DialogInterface?, which: Int -> listener?.onQuestionCancelled() }
                            }
                        }
                } else {
                        Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
                }
            }
        })
    }

    /**
     * Selection is accepted only before submitting succeeds. The blue background signals that
     * submit is ready.
     */
    private fun answerItemClicked(answer: QuestionStockAnswer) {
        val submitBtn = uiView.findViewById<Button>(R.id.btn_submit)
        if (submitBtn.text != getText(R.string.lang_next)) {
            this.answer = answer
            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        }

    }

    /**
     * Type 8 shows the question text at once, while the type 7 label gets the answer text only
     * after a correct submit.
     */
    private fun showTitles(view: View) {

        if(type == 7) {
            view.findViewById<TextView>(R.id.questionLabel).visibility = VISIBLE
            view.findViewById<TextView>(R.id.questionLabelType8).visibility = GONE
        } else {
            view.findViewById<TextView>(R.id.questionLabel).visibility = GONE
            view.findViewById<TextView>(R.id.questionLabelType8).visibility = VISIBLE
            view.findViewById<TextView>(R.id.questionLabelType8).text = question!!.question()!!.questionText
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any request still pending so its callback does not touch a destroyed view.
        exerciseServices.cancelRequest()
    }
}
