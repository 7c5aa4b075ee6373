/*
 * Shows a word with some letters replaced by blank views, lets the learner fill them by tapping
 * answer tiles in a two-column grid, then grades and submits the choice. showQuestionType fills
 * the shared textViews with one view per shown character and stores the blank positions in blanks.
 * answerItemClicked and removeText then fill and empty those blanks, and submitAnswer's click
 * listener grades them, sends answer ids through exerciseServices and shows feedback. A question
 * runs in one of two modes: separate blanks, each checked against the answer at the same position,
 * or a clump (non-empty clumpBlanks) collapsed into one view that accepts any listed answer. A
 * submit button labelled lang_next is the shared signal that grading is done, and every tap
 * handler checks it.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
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

class PhonicsLettersExerciseType45Fragment : BaseExerciseFragment() {
    /**
     * Created at the end of showQuestionType; removeText and answerItemClicked call
     * setVisibleQuestion on it, so that method must run before any tap is handled.
     */
    private lateinit var oneAdapter: GrammarExerciseAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_type45, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        val exerciseHeaderComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(exerciseHeaderComponent)

        setFonts()
        showQuestionType()

        // Only installs the submit button's click listener; nothing is graded or sent until the
        // learner taps it.
        submitAnswer()
    }

    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.txtCorrectAnswer).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    private fun showQuestionType() {
        // Correct and wrong answers are pooled into one list, and shuffling it randomises the
        // order of the tiles in the grid.
        answersList.addAll(question?.wrongAnswers!!)
        answersList.addAll(question?.answers!!)
        answersList.shuffle()
        val blanksGenerator = BlanksGenerator()
        if (question!!.clumpBlanks!!.isEmpty()) {
            // A string such as "[2,5]" loses its brackets and is split on commas into "2" and "5";
            // parseInt throws NumberFormatException on any piece that is not a bare integer.
            val blanksStr = this.question!!.blankedLetters()?.removeSurrounding("[","]")?.split(",")
            var blanksList = arrayListOf< Int>()
            for (data in blanksStr!!) {
                blanksList.add(Integer.parseInt(data))
            }
            blanks = blanksList
            uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).background = null
            // Each character gets exactly one view, so an index into textViews equals the
            // character index. For "ship" with blanks [1,2] the views are s, blank, blank, p,
            // which is why blanks can index textViews directly in the other methods.
            for ((count, c) in (question?.question()!!.questionText.toCharArray()).withIndex()) {

                var isBlank = false
                // A position listed twice in blanks adds two blank views for one character, which
                // shifts every later view one place along.
                for (blank in blanks) {
                    if (count == blank.toInt()) {
                        val textView = blanksGenerator.generateTextView("", activity!!)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.question_under_score)


                        textView.id = View.generateViewId()
                        textView.setOnClickListener {
                            // A filled blank can be tapped to send its letter back to the grid
                            // only until grading has switched the button to lang_next.
                            if (uiView.findViewById<Button>(R.id.btn_submit).text != getText(R.string.lang_next)) {
                                removeText(textView, answersList)

                            }
                        }
                        uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).addView(textView)
                        textViews.add(textView)
                        isBlank = true
                    }
                }
                if (!isBlank) {
                    val textView = blanksGenerator.generateTextView("$c", activity!!)
                    textView.id = View.generateViewId()
                    uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).addView(textView)
                    textViews.add(textView)
                }
            }
        }else{
            // Only the first entry of clumpBlanks is used to build the blank positions.
            val blanksStr = this.question!!.clumpBlanks!![0]?.removeSurrounding("[","]")?.split(",")
            var blanksList = arrayListOf< Int>()
            for (data in blanksStr!!) {
                blanksList.add(Integer.parseInt(data))
            }
            blanks = blanksList
            uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).background = null
            // A clump of blanks is shown as a single blank view
            var flag = false
            for ((count, c) in (question?.question()!!.questionText.toCharArray()).withIndex()) {

                // Only the first clumped position creates a view, so later views move left. For
                // "ship" with blanks [1,2] the views are s, blank, p: the blank sits at index 1
                // and index 2 now points at p. This is why the clump paths stop after the first
                // blank.
                if (blanks.any { count == it.toInt() }) {

                    if (!flag) {

                        val textView = blanksGenerator.generateTextView("", activity!!)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_blank)

                        textView.id = View.generateViewId()
                        textView.setOnClickListener {
                            if (uiView.findViewById<Button>(R.id.btn_submit).text != getText(R.string.lang_next)) {
                                removeText(textView, answersList)
                            }
                        }
                        uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).addView(textView)
                        textViews.add(textView)
                        flag = true
                    }
                } else {
                    var textView = blanksGenerator.generateTextView("$c", activity!!)
                    textView.id = View.generateViewId()
                    uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).addView(textView)
                    textViews.add(textView)
                }
            }
        }



        uiView.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise16).layoutManager =
            GridLayoutManager(activity, 2)
        // Both template and its isAnswerAudio must be non-null here, or the !! throws before the
        // grid is shown.
        oneAdapter = GrammarExerciseAdapter(answersList, activity!!,question?.template?.isAnswerAudio!!) {
            answerItemClicked(it)
        }
        uiView.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise16).adapter = oneAdapter
    }

    private fun removeText(textView: TextView, answersList: ArrayList<QuestionStockAnswer>) {

        val text = textView.text.toString()
        // Matches by text, so every answer whose text equals the blank's text is deselected. The
        // blank is emptied and its rounded background removed.
        for (answerObj in answersList!!) {
            if (answerObj.answerText.contentEquals(text)) {
                answerObj.isSelected = false

                textView.text = ""
                textView.background = null


                oneAdapter.setVisibleQuestion()
            }
        }


    }

    private fun answerItemClicked(answer: QuestionStockAnswer) {
        // Taps on tiles are ignored once grading has finished.
        if (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) {
            return
        }
        setAnswer(answer)

        if (question!!.clumpBlanks!!.isEmpty()) {
            // Fills the first still-empty blank in the order of blanks. When every blank is
            // already full, no view changes, but setAnswer has still been called.
            for (i in blanks) {
                if (textViews[i.toInt()].text.isEmpty()) {
                    textViews[i.toInt()].text = answer.answerText
                    textViews[i.toInt()].textSize =
                        Utils.getPixelFromDP(activity!!, 9)
                            .toFloat()
                    textViews[i.toInt()].gravity = Gravity.CENTER
                    textViews[i.toInt()].background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)


                    answer.isSelected = true
                    oneAdapter.setVisibleQuestion()
                    break
                }

            }
        }else{
            // Character views each hold one character and so are never empty. The first empty view
            // is therefore the clump blank, and once it is filled, later taps change nothing.
            for (textView in textViews) {
                if (textView.text.isEmpty()) {
                    textView.text = answer.answerText
                    textView.textSize =
                        Utils.getPixelFromDP(activity!!, 9)
                            .toFloat()
                    textView.gravity = Gravity.CENTER
                    textView.background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)


                    answer.isSelected = true
                    oneAdapter.setVisibleQuestion()
                    break
                }

            }
        }

        // Highlights the submit button only when the same check the submit listener uses would
        // pass.
        if (isAllBlanksFilled()) {
            uiView.findViewById<Button>(R.id.btn_submit).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)

        } else {
            uiView.findViewById<Button>(R.id.btn_submit).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)

        }

    }

    private fun makeUnSelectedAnswer() {
        for (answer in answersList) {
            answer.isSelected = false
        }
    }

    internal fun isAllBlanksFilled(): Boolean {
        var successfulMatches = 0
        // The target is the number of correct answers, not the number of blanks. A question with
        // no answers gives 0, so the check always passes.
        val totalBlanks = question?.answers?.size ?: 0

        for (index in blanks) {
            // The bound check matters in clump mode, where positions after the first can reach or
            // pass textViews.size.
            if (index.toInt() < textViews.size) {
                val textView = textViews[index.toInt()]
                if (textView.text.isNotEmpty()) {
                    successfulMatches++
                }
            }
            // A clump has a single blank view, at its first index.
            if (question!!.clumpBlanks!!.isNotEmpty()) {
                return successfulMatches > 0
            }
        }

        // With two answers and blanks [2,5] but only position 2 filled, 1 >= 2 gives false.
        return successfulMatches >= totalBlanks
    }

    internal fun closeExercise(isAnswerCorrect: Boolean) {
        // Clears every tile's selection flag before handing the result to the listener.
        makeUnSelectedAnswer()
        if (isAnswerCorrect)
            listener?.onQuestionCompleted(true)
        else
            listener?.onQuestionCompleted(false)

    }

    private fun submitAnswer() {
        // Both are captured by the click listener and keep their values between taps, so the
        // lang_next tap reuses the result from the grading tap.
        var answerIdsStr = ""
        var isAnswerCorrect = false
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (uiView.findViewById<Button>(R.id.btn_submit).text == getText(R.string.lang_next)) {
                closeExercise(isAnswerCorrect)
                return@setOnClickListener
            }
            if (isAllBlanksFilled()) {

                // cnt is the position within blanks, and separate blanks are checked against the
                // answer at the same position. For blanks [2,5], a match at cnt 0 is reset to
                // false, and only a match at cnt 1 leaves the result true. A blank with no match
                // stops the loop with false.
                var cnt = 0
                for (i in blanks) {
                    for ((index, answer) in question!!.answers!!.withIndex()) {
                        // In clump mode the position check is bypassed: the blank matches if its
                        // text equals any correct answer, and the id of each such answer is
                        // appended.
                        if ((index == cnt || question!!.clumpBlanks!!.isNotEmpty()) && answer.answerText.contentEquals(textViews[i.toInt()].text)) {
                            isAnswerCorrect = true


                            answerIdsStr += answer.id
                            answerIdsStr += ";"


                        }
                    }
                    // Separate blanks must all match; only the last match decides the result
                    if (question!!.clumpBlanks!!.isEmpty()) {
                        if (isAnswerCorrect) {
                            if(cnt != (blanks.size - 1)){
                                isAnswerCorrect = false
                            }
                        } else {
                            break
                        }
                    }else{
                        break
                    }
                    cnt++
                }
                // On success the string holds the ids of the matched answers, and only the
                // trailing semicolon is dropped.
                if (isAnswerCorrect) {
                    answerIdsStr = answerIdsStr.removeRange(
                        answerIdsStr.length - 1,
                        answerIdsStr.length
                    )
                } else {
                    // On failure the ids are rebuilt from what the learner placed; two separate
                    // blanks give two ids joined by one semicolon, and only one id in clump mode.
                    answerIdsStr = ""
                    for (i in blanks) {
                        answerIdsStr += getIdFromList(textViews[i.toInt()].text.toString())
                        answerIdsStr += ";"
                        if(question!!.clumpBlanks!!.isNotEmpty()) {
                            break
                        }
                    }
                    answerIdsStr = answerIdsStr.removeRange(
                        answerIdsStr.length - 1,
                        answerIdsStr.length
                    )
                }

                // The progress dialog stays up until the service callback runs.
                val dialog = Utils.showProgressBarFragment(this)
                Log.d("Taylor","service1")
                exerciseServices.submitAnswer(
                    question?.id!!,
                    question!!.template!!.id,
                    answerIdsStr,
                    lesson,
                    isAnswerCorrect,
                    flag,
                    isPreTest,
                    questionPackageOrig
                ) { complete, error ->
                    if (activity == null) return@submitAnswer
                    // If the fragment has lost its activity the callback returns earlier, without
                    // dismissing the dialog or touching any views.
                    dialog.dismiss()

                    // Pre-test questions move on at once, with no tick, sound or correct-answer
                    // display.
                    if (isPreTest) {
                        closeExercise(isAnswerCorrect)
                        return@submitAnswer
                    }

                    complete?.let {
                        // Relabelling the button to lang_next locks the blanks and tiles and makes
                        // the next tap call closeExercise.
                        uiView.findViewById<Button>(R.id.btn_submit).text = getText(R.string.lang_next)
                        uiView.findViewById<Button>(R.id.btn_submit).setPadding(
                            Utils.getPixelFromDP(activity!!, 50),
                            Utils.getPixelFromDP(activity!!, 10),
                            Utils.getPixelFromDP(activity!!, 50),
                            Utils.getPixelFromDP(activity!!, 10)
                        )

                        if (isAnswerCorrect) {


                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)

                            uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                            uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.correct_icon
                                )
                            )


                        } else {

                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)

                            uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                            uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.wrong_icon
                                )
                            )

                            uiView.findViewById<ImageView>(R.id.imgTickForCorrect).visibility =
                                View.VISIBLE
                            uiView.findViewById<ImageView>(R.id.imgTickForCorrect).setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon)
                            )


                            // questionText still holds every letter, since blanks only replaced
                            // characters at given positions, so this shows the complete word.
                            uiView.findViewById<TextView>(R.id.txtCorrectAnswer).visibility = View.VISIBLE
                            uiView.findViewById<TextView>(R.id.txtCorrectAnswer).text =
                                question?.question()!!.questionText
                        }

                        // Returning here means error is checked only when complete is null.
                        return@submitAnswer

                    }

                    error?.let {
                        // Dismissing the alert cancels the question through the listener instead
                        // of letting the learner retry.
                        Utils.showAlertDialog(
                            activity!!,
                            it,
                            DialogInterface.OnClickListener { dialog, which -> listener?.onQuestionCancelled() }
                        )
                        return@let

                    }
                }
            } else {
                // Shown whenever isAllBlanksFilled is false, and nothing is sent.
                Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
            }


        }
    }

    /**
     * Returns the id of the first answer in the shuffled answersList whose text matches, or an
     * empty string when none does; with duplicate texts the earlier one in the list wins.
     */
    internal fun getIdFromList(itemName: String): String {

        for (answer in answersList) {
            if (answer.answerText.contentEquals(itemName))
                return answer.id
        }

        return ""
    }

}
