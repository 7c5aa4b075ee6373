/*
 * Runs a sentence-forming exercise. The user taps shuffled word choices in a two-column grid, and
 * each tap fills the next empty blank in the sentence; tapping a filled blank clears it again.
 * Submit compares the blanks, in position order, with the question's answers, sends the result
 * through exerciseServices and shows a tick or a cross. The submit button's text doubles as the
 * state: once it reads the "next" string, taps on words and blanks are ignored and the next submit
 * tap reports the stored result to the listener.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.os.Bundle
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
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

class GrammarExerciseSentenceFormationFragment : BaseExerciseFragment() {
    /**
     * Rebuilds the whole exercise each time the view is created by calling loadUI on the freshly
     * inflated layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_exercise_sentence_formation, container, false)
        loadUI()
        return uiView
    }

    /**
     * Order matters here: the header and fonts are set first, then the question builds the blanks
     * and the adapter, and only then is the submit listener attached.
     */
    private fun loadUI() {
        val headerComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(headerComponent)
        setFonts()
        showQuestionType()
        submitAnswer()
    }

    /**
     * Sets the regular font on the correct-answer label, which stays hidden until a wrong
     * submission reveals it.
     */
    private fun setFonts() {
        val txtCorrectAnswer = uiView.findViewById<TextView>(R.id.txtCorrectAnswer)
        txtCorrectAnswer.typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    /**
     * Without a question or an attached activity, nothing is built, so no blanks or word grid
     * appear.
     */
    private fun showQuestionType() {
        if (question == null || activity == null) {
            return
        }
        // The pool of choices is the wrong answers plus the question's own answers, shuffled so
        // the correct order is not shown.
        val answers = answersList
        answers.addAll(question!!.wrongAnswers!!)
        val answer = question!!.answer()
        // Flags the question's answer object as correct before it is mixed into the pool.
        answer!!.isAnswerCorrect = true

        val questionWrapperAnswers = question!!.answers
        answers.addAll(questionWrapperAnswers!!)
        answers.shuffle()

        // These indexes pick which entries of textViews count as blanks in isAllBlanksFilled and
        // getAnswerId.
        val blanksIndexes = question!!.answersIndexArray()
        this.blanks = blanksIndexes

        uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion).visibility = View.VISIBLE
        uiView.findViewById<ImageView>(R.id.imgBigBlank).visibility = View.VISIBLE

        val generator = BlanksGenerator()
        generator.padding = 15
        generator.margin = 10
        generator.textSize = 7
        generator.setEnableBackground(false)
        generator.addUnderScoreImage = false
        generator.generateTextViewsWords(question!!,
                blanks.size, activity!!, { textView ->
            val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
            // A tapped blank is cleared only before submission; after that the button reads "next"
            // and the tap does nothing.
            if (btnSubmit.text != getText(R.string.lang_next)) {
                removeText(textView, answers)
            }
        }, { generateTextView ->
            // more than five words continue on the second line
            if (textViews.size >= 5) {
                showSecondBlank()
                uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion1)
                    .addView(generateTextView)
            } else {
                uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion)
                    .addView(generateTextView)
            }
            textViews.add(generateTextView)
        })

        val rvAnswers = uiView.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise16)
        rvAnswers.layoutManager = GridLayoutManager(activity!!, 2)

        oneAdapter = GrammarExerciseAdapter(answers, activity!!, question!!.template!!.isAnswerAudio!!, { answerItem ->
            answerItemClicked(answerItem)
        })
        val recyclerView = uiView.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise16)
        recyclerView.adapter = oneAdapter


        // Only qt_20 loads a question image; qt_21 and qt_31 hide it, and any other type leaves
        // the layout's default visibility.
        when (question!!.template!!.tyId!!) {
            "qt_20" -> {
                uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion).visibility = View.VISIBLE
                ImageLoader.get()
                    .load(question!!.question()?.questionImage)
                    .placeholder(R.drawable.place_holder)
                    .into(uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion))
            }
            "qt_21", "qt_31" -> {
                uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion).visibility = View.GONE
            }
        }

    }

    /**
     * Reveals the second sentence line and its blank graphic. The visibility check makes repeated
     * calls from the layout callback harmless.
     */
    private fun showSecondBlank() {
        val bigBlank1 = uiView.findViewById<ImageView>(R.id.imgBigBlank1)
        if (bigBlank1.visibility != View.VISIBLE) {
            uiView.findViewById<LinearLayout>(R.id.linearLayoutQuestion1).visibility = View.VISIBLE
            uiView.findViewById<ImageView>(R.id.imgBigBlank1).visibility = View.VISIBLE
        }
    }

    /**
     * Every answer whose text matches the cleared blank is deselected, so two choices with the
     * same word are both freed. The submit button returns to its inactive background because a
     * blank is now empty.
     */
    private fun removeText(textView: TextView, answers: ArrayList<QuestionStockAnswer>) {
        val text = textView.text.toString()
        for (answer in answers) {
            val ansText = answer.answerText
            if (ansText.contentEquals(text)) {
                answer.isSelected = false
                textView.visibility = View.INVISIBLE
                textView.text = ""
                oneAdapter.setVisibleQuestion()
                val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
                btnSubmit.background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
            }
        }
    }

    /**
     * Assigned in showQuestionType and used by removeText, answerItemClicked and the submit
     * callback to refresh the grid.
     */
    private lateinit var oneAdapter: GrammarExerciseAdapter
    private fun answerItemClicked(answer: QuestionStockAnswer) {
        val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
        if (btnSubmit.text == getText(R.string.lang_next)) {
            return
        }

        // The stored answer is only checked for null on submit; correctness is judged from the
        // blank texts.
        this.answer = answer
        // put the answer into the first empty blank
        for (singleTextView in textViews) {
            if (singleTextView.text.isEmpty()) {
                singleTextView.text = answer.answerText
                singleTextView.visibility = View.VISIBLE
                // The size is a pixel value converted from 5 dp, applied to each filled blank.
                singleTextView.textSize = Utils.getPixelFromDP(activity!!, 5).toFloat()
                singleTextView.background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
                answer.isSelected = true
                oneAdapter.setVisibleQuestion()
                // Stops after the first empty blank. If every blank is already full, the word is
                // placed nowhere, but it is still stored as the answer.
                break
            }
        }
        // The button turns blue only when the blank count reaches the expected answer count.
        if (isAllBlanksFilled()) {
            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        } else {
            uiView.findViewById<Button>(R.id.btn_submit).background = ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
        }
    }

    /**
     * Clears selection flags on all pooled answers so they don't carry over when the exercise
     * closes.
     */
    private fun makeUnSelectedAnswer() {
        val answers = answersList
        for (answer in answers) {
            answer.isSelected = false
        }
    }

    /**
     * Counts non-empty blanks and compares the count with the number of question answers. For
     * example, with 4 answers and 3 blanks filled, 3 < 4 returns false. If the question or its
     * answers are null, the expected count is 0, so this returns true.
     */
    fun isAllBlanksFilled(): Boolean {
        var totalSelected = 0
        val totalSelectedShouldBe = question?.answers?.size ?: 0
        for (index in blanks) {
            val blank = index.toInt()
            val txtView = textViews[blank]
            if (txtView.text.isNotEmpty()) {
                totalSelected += 1
            }
        }
        if (totalSelected >= totalSelectedShouldBe) {
            return true
        }
        return false
    }

    /**
     * Resets selections first, then reports the result through the listener, if one is set.
     */
    fun closeExercise(isAnswerCorrect: Boolean) {
        makeUnSelectedAnswer()
        if (isAnswerCorrect) {
            listener?.onQuestionCompleted(true)
        } else {
            listener?.onQuestionCompleted(false)
        }

    }

    private fun submitAnswer() {
        // kept across clicks so the "next" click reports the submitted result
        var isAnswerCorrect = true
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The button does nothing until every blank is filled, in both submit and next modes.
            if (!isAllBlanksFilled()) {
                return@setOnClickListener
            }

            val btnSubmit = uiView.findViewById<Button>(R.id.btn_submit)
            if (btnSubmit.text == getText(R.string.lang_next)) {
                closeExercise(isAnswerCorrect)
            } else {
                if (this@GrammarExerciseSentenceFormationFragment.answer == null) {
                    val message = getString(R.string.lang_select_answer)
                    Utils.showAlertDialog(activity!!, message)
                    return@setOnClickListener
                }

                // Checks by position: answers[i] must match textViews[i]. For example, with
                // answers "I","am","here" and blanks "am","I","here", the first position differs,
                // so the attempt is wrong.
                var index = 0
                for (answer in question!!.answers!!) {
                    val ansText = answer.answerText
                    if (!ansText.contentEquals(this.textViews[index].text)) {
                        isAnswerCorrect = false
                    }
                    index+=1
                }

                // A correct attempt sends the question's final answer id. A wrong attempt sends
                // the chosen ids, e.g. "12;7;" becomes "12;7".
                val answerId = if (isAnswerCorrect) {
                    question!!.finalAnswer()!!.id
                } else {
                    val ans = getAnswerId(this.answersList)
                    // drop the trailing ";"
                    ans.removeRange(ans.length - 1, ans.length)

                }
                // submit the selected answer
                val dialog = Utils.showProgressBarFragment(this)
                exerciseServices.submitAnswer(question!!.id!!, question!!.template!!.id, answerId, lesson,
                        isAnswerCorrect, flag, isPreTest, questionPackageOrig) { isCompleted: Boolean?, error: String? ->
                    if (activity == null) return@submitAnswer
                    dialog.dismiss()
                    // Pre-tests skip the feedback and move on at once with the result.
                    if (isPreTest) {
                        closeExercise(isAnswerCorrect)
                    } else {
                        // If isCompleted and error are both null, only the progress dialog is
                        // dismissed and the button stays in submit mode.
                        if (isCompleted != null) {
                            val buttonSubmit = uiView.findViewById<Button>(R.id.btn_submit)
                            buttonSubmit.text = getText(R.string.lang_next)
                            buttonSubmit.setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                            // Marks the adapter as submitted once the button has switched to
                            // "next".
                            oneAdapter.setAnswerSubmitted(true)
                            if (isAnswerCorrect) {
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                                uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                                uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))
                            } else {
                                // A wrong attempt shows a cross on the answer, plus a tick beside
                                // the final answer's text.
                                Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                                uiView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
                                uiView.findViewById<ImageView>(R.id.imgTick).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.wrong_icon))
                                uiView.findViewById<ImageView>(R.id.imgTickForCorrect).visibility = View.VISIBLE
                                uiView.findViewById<ImageView>(R.id.imgTickForCorrect).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.correct_icon))
                                uiView.findViewById<TextView>(R.id.txtCorrectAnswer).visibility = View.VISIBLE
                                uiView.findViewById<TextView>(R.id.txtCorrectAnswer).text = question!!.finalAnswer()!!.answerText
                            }
                        } else if (error != null) {
                            // Dismissing the error alert cancels the question through the
                            // listener.
                            Utils.showAlertDialog(activity!!, error, DialogInterface.OnClickListener { _, _ ->
                                listener?.onQuestionCancelled()
                            })
                        }
                    }
                }
            }
        }
    }


    /**
     * Walks the blanks in order and appends the id and ";" of every answer whose text matches each
     * blank. For example, blanks "cat","sat" with ids 4 and 9 give "4;9;", and a repeated word
     * adds the id of each match.
     */
    fun getAnswerId(answers: ArrayList<QuestionStockAnswer>): String {
        var answerId = ""
        for (index in blanks) {
            val blank = index.toInt()
            for (answer in answers) {
                val ansText = answer.answerText
                if (ansText.contentEquals(this.textViews[blank].text)) {
                    answerId += answer.id
                    answerId += ";"
                }
            }
        }
        return answerId
    }
}
