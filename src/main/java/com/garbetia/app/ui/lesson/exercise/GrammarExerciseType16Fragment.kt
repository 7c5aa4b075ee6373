/*
 * Shows a fill-in-the-blank grammar exercise: a sentence built by BlanksGenerator with empty blank
 * TextViews, above a two-column grid of shuffled correct and wrong answers. Tapping a grid answer
 * writes it into the first empty blank, and tapping a filled blank clears it and unselects the
 * answers with that text. The submit button grades the blanks, either by position or against any
 * correct answer depending on the template id, and sends the joined answer ids to
 * exerciseServices. After a response it becomes a next button that reports the result to the
 * listener. The shared answersList, textViews and blanks are filled in showQuestionType before any
 * click handler reads them.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.lesson.exercise.adapters.GrammarExerciseAdapter
import com.garbetia.app.utility.BlanksGenerator
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils
import kotlinx.android.synthetic.main.fragment_exercise_type16.view.*

class GrammarExerciseType16Fragment : BaseExerciseFragment() {

    // Assigned only in showQuestionType, after the question and activity checks pass; removeText,
    // answerItemClicked and the submit callback all call it.
    private lateinit var oneAdapter: GrammarExerciseAdapter

    // onCreateView
    // ------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_type16, container,false)

        // uiView must be assigned before loadUI, because every step in it reads views from uiView.
        loadUI()

        return uiView
    }

    // Private
    // ------------------------------------------------------------------------

    private fun loadUI() {
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        setFonts()
        showQuestionType()
        // Only attaches the click listener; grading happens later, when the button is pressed.
        submitAnswer()
    }

    private fun setFonts() {
        with(uiView) {
            // Only the text shown when the answer is wrong gets the custom font.
            txtCorrectAnswer.typeface =
                ResourcesCompat.getFont(requireContext(), R.font.ty_sofia_pro_regular)
        }
    }

    private fun showQuestionType() {
        // If either is missing, the answer lists stay empty and oneAdapter is never assigned.
        val question = question ?: return
        val activity = this.activity ?: return

        // Wrong answers go in first and the correct flag is set on answer() before the correct
        // answers are added; the shuffle then mixes the two groups.
        answersList.addAll(question.wrongAnswers!!)
        question.answer()!!.isAnswerCorrect = true
        answersList.addAll(question.answers!!)
        answersList.shuffle()
        // Each entry is an index into textViews, which the second callback below fills in creation
        // order.
        blanks = question.revisedBlankedWordsArray()

        val blankAnswersGenerator = BlanksGenerator().apply {
            textSize = 8
        }

        with(uiView) {
            linearLayoutQuestion.background = null

            // Generate question with wrongAnswer clump
            val wordsList = question.question()!!.questionText.split(" ")

            blankAnswersGenerator.generateTextViewsWordsWithQuestionText(
                question,
                activity,
                { textView ->
                    if (btn_submit.text != getText(R.string.lang_next)) {
                        removeText(textView, answersList)
                    }
                },
                { textView, _, _, _ ->
                    if (!BlanksGenerator.isClump(textView)) {
                        val relativeLayout = RelativeLayout(requireContext())
                        val relativeParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
                        relativeParams.setMargins(10, 0, 10, 0)
                        relativeLayout.addView(textView, relativeParams)

                        linearLayoutQuestion.addView(relativeLayout)
                    }

                    // Clumps are added too, so the positions in textViews match the indices stored
                    // in blanks.
                    textViews.add(textView)
                }
            )

            // Two answer columns per row.
            val layoutManager = GridLayoutManager(activity, 2)
            recyclerViewGrammarExercise16.layoutManager = layoutManager

            oneAdapter = GrammarExerciseAdapter(
                answersList,
                activity!!,
                question.template?.isAnswerAudio!!
            ) {
                answerItemClicked(it)
            }

            recyclerViewGrammarExercise16.adapter = oneAdapter

            // A template id outside both lists leaves the image and question row with their
            // inflated visibility.
            when(question.template?.tyId!!) {

                "qt_16a",
                "qt_17",
                "qt_27a",
                "qt_35" -> {
                    imgTypeOneQuestion.visibility = View.VISIBLE
                    linearLayoutQuestion.visibility = View.VISIBLE
                    ImageLoader.get().load(question.question()?.questionImage)
                        .placeholder(R.drawable.place_holder)
                        .into(imgTypeOneQuestion)
                }

                "qt_16b",
                "qt_18",
                "qt_27b",
                "qt_29",
                "qt_36" -> {
                    linearLayoutQuestion.visibility = View.VISIBLE
                    imgTypeOneQuestion.visibility = View.GONE
                }
            }
        }
    }

    // The blank's text is read before the first match clears it, so every answer with the same
    // text is unselected.
    private fun removeText(textView: TextView, answersList: ArrayList<QuestionStockAnswer>) {
        val text = textView.text.toString()
        for (stockAnswer in answersList) {
            if (stockAnswer.answerText.contentEquals(text)) {
                stockAnswer.isSelected = false
                textView.text = ""
                textView.background = null
                oneAdapter.setVisibleQuestion()
            }
        }
    }

    private fun answerItemClicked(stockAnswer: QuestionStockAnswer) {
        // After submission, taps in the answer grid are ignored.
        if (uiView.btn_submit.text == getText(R.string.lang_next)) return

        setAnswer(stockAnswer)

        with(uiView) {
            // Put the answer into the first empty blank
            for (i in blanks) {
                // Clumps are fixed text and never take an answer.
                if (!BlanksGenerator.isClump(textViews[i])) {
                    if (textViews[i].text.isEmpty()) {
                        textViews[i].text = stockAnswer.answerText
                        // The text size is 5 dp converted to pixels for the current screen.
                        textViews[i].textSize = Utils.getPixelFromDP(activity!!, 5).toFloat()
                        textViews[i].gravity = Gravity.CENTER
                        textViews[i].background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
                        stockAnswer.isSelected = true
                        oneAdapter.setVisibleQuestion()
                        btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
                        // Only one blank is filled per tap; if none is empty, the answer is not
                        // placed and stays unselected.
                        break
                    }
                }
            }

            // The submit button turns blue only when every blank holds text.
            if (isAllBlanksFilled()) {
                btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            } else {
                btn_submit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }
    }

    // Returns true when blanks is empty or holds only clumps, because the loop never finds an
    // empty blank.
    private fun isAllBlanksFilled(): Boolean {
        with(uiView) {
            var allBlanksFilled = true
            for (i in blanks) {
                if (!BlanksGenerator.isClump(textViews[i])) {
                    if (textViews[i].text.isEmpty()) {
                        allBlanksFilled = false
                        break
                    }
                }
            }

            return allBlanksFilled
        }
    }

    private fun makeUnSelectedAnswer() {
        for (stockAnswer in answersList) {
            stockAnswer.isSelected = false
        }
    }

    // If several answers share the text, the first one's id wins; no match gives an empty string.
    private fun getIdFromList(selectedAnswer: String): String {
        for (stockAnswer in answersList) {
            if (stockAnswer.answerText.contentEquals(selectedAnswer)) return stockAnswer.id
        }

        return ""
    }

    // Interface
    // ------------------------------------------------------------------------

    private fun closeExercise(isAnswerCorrect: Boolean) {
        // Selected flags are cleared so the answer objects carry no selection into later use.
        makeUnSelectedAnswer()
        if (isAnswerCorrect)
            listener?.onQuestionCompleted(true)
        else
            listener?.onQuestionCompleted(false)
    }

    private fun submitAnswer() {
        // Both values are captured by the listener and persist between clicks, so the next press
        // reports the result of the last grading.
        var answerId = ""
        var isAnswerCorrect = false
        with(uiView) {
            btn_submit.setOnClickListener {

                if (btn_submit.text == getText(R.string.lang_next)) {
                    closeExercise(isAnswerCorrect)
                } else {
                    if (isAllBlanksFilled()) {
                        answerId = ""
                        var index = 0
                        // For qt_27a, qt_27b and qt_29 each blank must equal the answer at the
                        // same position; other templates accept any correct answer in any blank.
                        when (question?.template?.tyId!!) {
                            "qt_27a",
                            "qt_27b",
                            "qt_29" -> {
                                // The flag is reset after every blank except the last, so each
                                // blank must match on its own. With two blanks: blank 0 matches
                                // answer(0), giving true, then reset to false; blank 1 matches
                                // answer(1), giving true, which is kept because index 1 is the
                                // last.
                                for (i in blanks) {
                                    val stockAnswer = question?.answer(index)!!
                                    if (stockAnswer.answerText.contentEquals(textViews[i].text))
                                        isAnswerCorrect = true
                                    if (!isAnswerCorrect) break
                                    if (index != blanks.size - 1)
                                        isAnswerCorrect = false
                                    index += 1
                                }
                            }
                            else -> {
                                // Same reset rule, but a blank passes if its text equals any entry
                                // in answers.
                                for (i in blanks) {
                                    for (stockAnswer in question!!.answers!!) {
                                        if (stockAnswer.answerText.contentEquals(textViews[i].text))
                                            isAnswerCorrect = true
                                    }
                                    if (!isAnswerCorrect) break
                                    if (index != blanks.size - 1)
                                        isAnswerCorrect = false
                                    index += 1
                                }
                            }
                        }

                        if (isAnswerCorrect) {
                            // With no final answer, the chosen answers' ids are sent; otherwise
                            // the final answer's id stands for the whole correct sentence.
                            if (question!!.finalAnswer?.size == 0) {
                                for (i in blanks) {
                                    answerId += getIdFromList(textViews[i].text.toString()) + ";"
                                }
                                // Drops the trailing separator, for example "a1;a2;" becomes
                                // "a1;a2".
                                answerId = answerId.removeRange(answerId.length - 1, answerId.length)
                            } else {
                                answerId = question!!.finalAnswer()!!.id
                            }
                        } else {
                            // A wrong submission always sends the ids of what the learner placed,
                            // in blank order.
                            for (i in blanks) {
                                answerId += getIdFromList(textViews[i].text.toString()) + ";"
                            }
                            answerId = answerId.removeRange(answerId.length - 1, answerId.length)
                        }

                        // The progress overlay stays until the service callback dismisses it.
                        val progressBarFrag = Utils.showProgressBarFragment(this@GrammarExerciseType16Fragment)
                        exerciseServices.submitAnswer(question?.id!!, question?.template!!.id, answerId, lesson, isAnswerCorrect, flag, isPreTest, questionPackageOrig) { response, error ->
                            if (activity == null) return@submitAnswer
                            progressBarFrag.dismiss()
                            // In a pre-test the exercise closes with the local result, whatever
                            // the response or error.
                            if (isPreTest) {
                                closeExercise(isAnswerCorrect)
                            } else {
                                // On success the button turns into next and the adapter is told
                                // that the answer is submitted.
                                if (response != null) {
                                    btn_submit.text = getText(R.string.lang_next)
                                    btn_submit.setPadding(Utils.getPixelFromDP(activity!!,50),Utils.getPixelFromDP(activity!!, 10),Utils.getPixelFromDP(activity!!,50),Utils.getPixelFromDP(activity!!, 10))

                                    oneAdapter.setAnswerSubmitted(true)

                                    if (isAnswerCorrect) {
                                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                                        imgTick.visibility = View.VISIBLE
                                        imgTick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))
                                    } else {
                                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                                        imgTick.visibility = View.VISIBLE
                                        imgTick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wrong_icon))
                                        imgTickForCorrect.visibility = View.VISIBLE
                                        imgTickForCorrect.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))
                                        txtCorrectAnswer.visibility = View.VISIBLE

                                        // With no final answer, the question text is shown as the
                                        // correct answer; otherwise the final answer's text is
                                        // shown.
                                        if (question!!.finalAnswer?.size == 0) {
                                            txtCorrectAnswer.text = question!!.questionText()
                                        } else {
                                            txtCorrectAnswer.text = question!!.finalAnswer()!!.answerText
                                        }
                                    }
                                } else if (error != null) {
                                    Utils.showAlertDialog(activity!!, error) { _, _ ->
                                        listener?.onQuestionCancelled()
                                    }
                                }
                            }
                        }
                    } else {
                        // Shown when a blank is still empty; nothing is graded or sent.
                        Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
                    }
                }
            }
        }
    }

}
