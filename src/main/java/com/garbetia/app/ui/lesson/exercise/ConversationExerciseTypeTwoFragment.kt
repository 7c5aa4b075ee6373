/*
 * Shows a conversation exercise in which the learner picks one answer from a shuffled list, sends
 * it to the exercise service and then sees whether it was right. onCreateView inflates the layout,
 * and loadUI then fills in the header, fonts, question text and answer list and wires up the
 * submit button. Tapping an answer row stores it in the inherited answer field. Pressing submit
 * either sends that answer or, once the button reads the "next" string, reports the result to the
 * listener. The submit button's text is the shared state that tells both handlers whether the
 * answer has already been checked.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeTwoAdapter
import com.garbetia.app.utility.Utils

class ConversationExerciseTypeTwoFragment : BaseExerciseFragment() {

    /**
     * Created in showAnswers. It holds every answer choice and forwards each row tap to
     * answerItemClicked.
     */
    private lateinit var adapter: ExerciseTypeTwoAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        uiView = inflater.inflate(R.layout.fragment_exercise_type_two, container, false)

        // uiView must be assigned before loadUI runs, because every step looks up its views
        // through it.
        loadUI()
        return uiView
    }

    private fun loadUI() {

        val exerciseHeaderComponent =
            uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)

        setFonts()


        showQuestionAndAnswerLabels()

        showAnswers()

        // This only attaches the click listener; nothing is sent until the learner presses the
        // button.
        submitAnswer()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The coachmark is shown only when uploadCoachmarks returns true for this key.
        if(super.uploadCoachmarks("ExerciseFragment")) {
            super.showCoachmark(false)
        }
    }

    private fun setFonts() {

        uiView.findViewById<TextView>(R.id.txtQuestion).typeface = ResourcesCompat.getFont(
            activity!!.applicationContext,
            R.font.ty_sofia_pro_regular
        )
        uiView.findViewById<TextView>(R.id.txtSelectedAnswer).typeface = ResourcesCompat.getFont(
            activity!!.applicationContext,
            R.font.ty_sofia_pro_regular
        )


    }

    private fun showQuestionAndAnswerLabels() {

        if (question?.questionText()?.isNotEmpty() == true) {

            uiView.findViewById<TextView>(R.id.txtQuestion).text =
                question?.questionText()
        } else {
            uiView.findViewById<TextView>(R.id.txtQuestion).text =
                question?.questionText()
        }


    }

    private fun showAnswers() {

        // The correct answer is marked and shuffled in among the wrong ones
        val allAnswers = arrayListOf<QuestionStockAnswer>()
        // Example: with three wrong answers the list ends with four entries in random order, and
        // the correct one is flagged. The double-bang calls throw if the question or its wrong
        // answers are null.
        allAnswers.addAll(question!!.wrongAnswers!!)
        // The flag is set on the answer object itself before it joins the list, so whichever item
        // is later selected carries its own correctness.
        question?.answer()!!.isAnswerCorrect = true
        allAnswers.add(question?.answer()!!)
        allAnswers.shuffle()


        uiView.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeTwo).layoutManager =
            LinearLayoutManager(activity)
        adapter = ExerciseTypeTwoAdapter(
            allAnswers,
            activity!!,
            isSubmitted = false,
            clickListener = { onAnswerSelected ->
                answerItemClicked(onAnswerSelected)
            })


        uiView.findViewById<RecyclerView>(R.id.recyclerViewExerciseTypeTwo).adapter = adapter

    }

    private fun submitAnswer() {

        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The button text doubles as state. Once it reads the next string the answer has
            // already been checked, so this tap only reports the stored result.
            if (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) {
                listener?.onQuestionCompleted(this.answer!!.isAnswerCorrect)
            } else if (this.answer != null) {

                val dialog = Utils.showProgressBarFragment(this)
                exerciseServices.submitAnswer(
                    this.question?.id!!,
                    this.question?.template!!.id,
                    this.answer!!.id,
                    this.lesson,
                    this.answer!!.isAnswerCorrect,
                    flag,
                    isPreTest,
                    questionPackageOrig
                ) { questionStockAnswers, error ->
                    if (activity == null) return@submitAnswer
                    // The guard above drops the result when the fragment no longer has an
                    // activity, so no view is touched after it is detached.
                    dialog.dismiss()
                    // In a pre-test the result goes to the listener at once, and no right or wrong
                    // feedback is shown.
                    if (isPreTest) {
                        listener?.onQuestionCompleted(this.answer!!.isAnswerCorrect)
                        return@submitAnswer
                    }
                    // A non-null result switches the button to its next state, which also makes
                    // answerItemClicked ignore any further taps.
                    if (questionStockAnswers != null) {
                        uiView.findViewById<Button>(R.id.btn_submit).text = getText(R.string.lang_next)

                        // The padding is given in dp, 50 left and right and 10 top and bottom, and
                        // converted to pixels for this device.
                        uiView.findViewById<Button>(R.id.btn_submit).setPadding(Utils.getPixelFromDP(activity!!,50),Utils.getPixelFromDP(activity!!,10),
                            Utils.getPixelFromDP(activity!!,50),
                            Utils.getPixelFromDP(activity!!,10))

                        // The correct and wrong cases differ only in background, icon and sound.
                        if (this.answer!!.isAnswerCorrect) {
                            uiView.findViewById<TextView>(R.id.txtSelectedAnswer).background = ContextCompat.getDrawable(activity!!,R.drawable.correct_answer_bkg)
                            uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.correct_icon))
                            uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                            Utils.playCorrectOrWrongAudioFile(
                                activity!!,
                                Utils.getCorrectAudioFile()
                            )
                        } else {

                            uiView.findViewById<TextView>(R.id.txtSelectedAnswer).background = ContextCompat.getDrawable(activity!!,R.drawable.wrong_answer_bkg)
                            uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.wrong_icon))
                            uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                            Utils.playCorrectOrWrongAudioFile(
                                activity!!,
                                Utils.getWrongAudioFile()
                            )
                        }

                    } else if (error != null) {
                        // Dismissing the error dialog cancels the whole question through the
                        // listener. If both the result and the error are null, only the progress
                        // dialog closes.
                        Utils.showAlertDialog(
                            activity!!,
                            error,
                            DialogInterface.OnClickListener { _, _ ->
                                listener?.onQuestionCancelled()
                            })

                    }
                }

            } else {
                // Pressing submit before choosing any answer only shows a prompt.
                Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
            }
        }

    }

    private fun answerItemClicked(answer: QuestionStockAnswer) {

        // Selection is locked once the button reads the next string, so the checked answer cannot
        // change.
        if (uiView.findViewById<Button>(R.id.btn_submit).text != getText(R.string.lang_next)) {


            this.answer = answer

            uiView.findViewById<TextView>(R.id.txtSelectedAnswer).text = answer.answerText

            // Hiding the dotted placeholder and turning the button blue show that an answer is
            // ready to submit.
            uiView.findViewById<ImageView>(R.id.imgDotted).visibility = View.GONE

            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(),R.drawable.blue_submit_btn)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This cancels any submit request still running when the view goes away.
        exerciseServices.cancelRequest()
    }

}
