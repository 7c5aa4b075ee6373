/*
 * Runs a fill-in-the-blank grammar exercise. The question text is cut into sentences at each
 * period. The first sentence becomes the title, and sentences one to three are laid out word by
 * word in three rows, with empty blank slots at the given word positions. Shuffled right and wrong
 * options sit in a two-column grid: tapping an option fills the first empty blank, and tapping a
 * filled blank empties it again. On submit, the blanks are compared in order with the question's
 * answers and the result is sent through the exercise service. The submit button's text doubles as
 * state: once it reads the next label, taps on options and blanks are ignored and a further submit
 * tap closes the exercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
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
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

/**
 * Uses inherited fields (the inflated view, question, option list, blank views, listener and
 * service) that loadUI fills in order; textViews is appended in reading order, so position i in it
 * pairs with the question's answer i.
 */
class GrammarExerciseType39Fragment : BaseExerciseFragment() {
    /**
     * Created in showQuestionType; removeText and answerItemClicked call it, so they rely on that
     * method having run past its early returns.
     */
    private lateinit var adapter: GrammarExerciseAdapter
    /**
     * One entry per period-separated piece of the question text: entry 0 is the title sentence,
     * and entries 1 to 3 map to the three question rows, tick icons and correct-answer lines.
     */
    private lateinit var sentencesInfoList: ArrayList<SentenceInfo>

    /**
     * Builds every word and blank TextView; its text size is set once in showQuestionType, before
     * any view is generated.
     */
    private val blanksGenerator = BlanksGenerator()

    /**
     * Holds one sentence with its trailing period, and the positions of its blanks counted from
     * that sentence's first word. For example, a blank at overall word 3 of 'Cats sleep. Dogs
     * bark.' is stored as index 1 of 'Dogs bark.'.
     */
    data class SentenceInfo(
        val sentence: String,
        val blanksIndex: ArrayList<Int>
    )

//--------------Fragment life cycle--------------//

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; loadUI reads its views through uiView, so
        // it must run after this assignment.
        uiView = inflater.inflate(R.layout.fragment_exercise_type39, container, false)
        loadUI()

        return uiView
    }

    /**
     * Order matters: showQuestionType fills the option list, blank views and sentence list that
     * the submit listener reads later.
     */
    private fun loadUI() {
        val headerComponent = uiView!!.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)

        setHeader(headerComponent)
        setFonts()

        showQuestionType()
        submitAnswer()
    }

    /**
     * Applies one regular font to the title and the three correct-answer lines; the activity!!
     * calls mean this runs only while the fragment is attached.
     */
    private fun setFonts() {
        uiView!!.findViewById<TextView>(R.id.nameTitle).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)

        uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)

        uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer1).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)

        uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer2).typeface =
            ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    /**
     * Builds nothing when either the question or the activity is null.
     */
    private fun showQuestionType() {
        val question = this.question ?: return
        val activity = this.activity ?: return

        val answers = question.answers!!
        // Options are the wrong answers followed by the right ones, then shuffled so grid position
        // gives no hint; both lists must be non-null.
        answersList.addAll(question.wrongAnswers!!)
        answersList.addAll(answers)
        answersList.shuffle()

        // Set before any blank or word view is generated, so they all share this size.
        blanksGenerator.setTextSize(6)
        ImageLoader.get()
            .load(question.question()?.questionImage)
            .placeholder(R.drawable.place_holder)
            .into(uiView!!.findViewById(R.id.imgQuestion))

        // Two options per grid row.
        uiView!!.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise39).layoutManager =
            GridLayoutManager(activity, 2)

        // Each tapped option is routed to answerItemClicked, which places it into the next empty
        // blank.
        adapter =
            GrammarExerciseAdapter(answersList, activity, question.template!!.isAnswerAudio!!) {
                answerItemClicked(it)
            }
        uiView!!.findViewById<RecyclerView>(R.id.recyclerViewGrammarExercise39).adapter = adapter

        // Word positions of the blanks within the whole question text, counted after splitting on
        // single spaces.
        blanks = question.blankedWordsArray()
        // Splitting any string yields at least one piece, so entry 0 exists even when the text has
        // no period; that first sentence goes into the title as plain text, with no blanks.
        question.question()?.questionText?.let { questionStr ->
            sentencesInfoList = createSentenceInfo(questionStr, blanks as ArrayList<Int>)
            uiView!!.findViewById<TextView>(R.id.nameTitle).text = sentencesInfoList[0].sentence

            // Index 0 is skipped because that sentence is the title; only sentences 1 to 3 get a
            // row, and any later ones are not shown.
            var index = 0
            for (info in sentencesInfoList) {
                when (index) {

                    1 -> createQuestion(
                        info.sentence,
                        info.blanksIndex,
                        uiView!!.findViewById(R.id.linearLayoutQuestion)
                    )

                    2 -> createQuestion(
                        info.sentence,
                        info.blanksIndex,
                        uiView!!.findViewById(R.id.linearLayoutQuestion1)
                    )

                    3 -> createQuestion(
                        info.sentence,
                        info.blanksIndex,
                        uiView!!.findViewById(R.id.linearLayoutQuestion2)
                    )
                }
                index += 1
            }
        }
    }

    /**
     * Empties a filled blank and puts its option back. The first option whose text matches the
     * blank ignoring case is deselected and the adapter is refreshed; once the blank is emptied,
     * later options are compared against its cleared text.
     */
    private fun removeText(
        textView: TextView,
        answersList: ArrayList<QuestionStockAnswer>
    ) {
        answersList.forEach { answer ->
            if (answer.answerText.equals(textView.text.toString(), true)) {
                answer.isSelected = false
                textView.text = ""
                textView.background = null
                adapter.setVisibleQuestion()
            }
        }
    }

    private fun createQuestion(
        questionString: String,
        blankIndices: ArrayList<Int>,
        linearLayout: LinearLayout
    ) {
        // Splits on single spaces, the same way createSentenceInfo counts words, so
        // sentence-relative blank indices line up with these positions.
        questionString.split(" ").forEachIndexed { index, word ->
            var include = false

            // A word whose index is listed gets an empty blank instead of its text; an index
            // listed twice yields two blanks for that word.
            for (i in blankIndices) {
                if (i == index) {
                    val textView =
                        blanksGenerator.generateTextView("", activity!!)
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.small_blank_bkg
                    )
                    // Generated ids give each dynamic view a distinct id within the layout.
                    textView.id = View.generateViewId()
                    // A tap clears the blank only while the button does not read the next label,
                    // that is, before the result is shown.
                    textView.setOnClickListener {
                        if (uiView!!.findViewById<Button>(R.id.btn_submit).text != this@GrammarExerciseType39Fragment.getText(
                                R.string.lang_next
                            )
                        ) {
                            removeText(textView, answersList)
                        }
                    }
                    linearLayout.addView(textView)
                    // textViews order follows creation: row 1 left to right, then row 2, then row
                    // 3. Submission and evaluation both index answers by this order.
                    textViews.add(textView)
                    include = true
                }
            }

            // Non-blank words are shown as they are, with any punctuation the space split left
            // attached.
            if (include.not()) {
                val view =
                    blanksGenerator.generateTextView(word, activity!!)
                view.id = View.generateViewId()
                linearLayout.addView(view)
            }
        }
    }

    /**
     * Counts by splitting on single spaces, so two spaces in a row count as an extra empty word.
     */
    private fun wordsCount(sentence: String): Int {
        return sentence.split(" ").count()
    }

    /**
     * Splits on every period and re-appends one, so text ending in a period yields a final piece
     * that is '.' alone. For example, 'Cats sleep. Dogs bark.' gives 'Cats sleep.', 'Dogs bark.'
     * and '.'.
     */
    private fun createSentenceInfo(
        completeSentence: String,
        blanksIndex: ArrayList<Int>
    ): ArrayList<SentenceInfo> {
        val sentenceInfoList: ArrayList<SentenceInfo> = arrayListOf()

        val sentences = completeSentence.split(".")
        sentences.forEach { sentence ->
            val formalSentence = sentence.plus(".").trim()
            val finalBlanks: ArrayList<Int> = arrayListOf()
            sentenceInfoList.add(SentenceInfo(formalSentence, finalBlanks))
        }

        // Converts each blank's word index in the whole text to its word index within its sentence
        blanksIndex.forEach { index ->
            var indexSum = 0
            var indexToRemove = index

            // Trace for overall index 3 with two-word sentences: 3 is not below 0+2, so
            // indexToRemove drops to 1 and indexSum becomes 2; then 3 is below 2+2, so index 1 is
            // stored in the second sentence.
            for (info in sentenceInfoList) {
                if (index < (indexSum + wordsCount(info.sentence))) {
                    info.blanksIndex.add(indexToRemove)
                    // Each blank is stored in at most one sentence; an index beyond the last
                    // sentence's words is stored nowhere.
                    break
                }
                indexToRemove -= wordsCount(info.sentence)
                indexSum += wordsCount(info.sentence)
            }
        }
        return sentenceInfoList
    }

    /**
     * Ignored once the result is shown. Otherwise the option goes into the first empty blank in
     * textViews order; if every blank is already filled, nothing is placed and the option stays
     * unselected.
     */
    private fun answerItemClicked(answer: QuestionStockAnswer) {
        if (uiView!!.findViewById<Button>(R.id.btn_submit).text == this.getText(R.string.lang_next)) {
            return
        }

        for (textView in textViews) {
            if (textView.text.isEmpty()) {
                textView.text = answer.answerText
                textView.textSize = Utils.getPixelFromDP(activity!!, 6).toFloat()
                textView.gravity = Gravity.CENTER
                textView.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
                answer.isSelected = true
                adapter.setVisibleQuestion()
                break
            }
        }

        // The submit button turns blue only when no blank is left empty, whether or not this tap
        // placed the option.
        if (isAllBlanksFilled()) {
            uiView!!.findViewById<Button>(R.id.btn_submit).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        } else {
            uiView!!.findViewById<Button>(R.id.btn_submit).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg)
        }
    }

    /**
     * Resets the selected flag on every option before the exercise reports its result.
     */
    private fun makeUnSelectedAnswer() {
        answersList.forEach {
            it.isSelected = false
        }
    }

    /**
     * With no blanks at all this returns true, so submission goes ahead.
     */
    internal fun isAllBlanksFilled(): Boolean {
        textViews.forEach {
            if (it.text.isEmpty()) {
                return false
            }
        }

        return true
    }

    /**
     * Options are deselected before the listener is told the outcome.
     */
    internal fun closeExercise(isAnswerCorrect: Boolean) {
        makeUnSelectedAnswer()

        if (isAnswerCorrect) {
            listener?.onQuestionCompleted(true)
        } else {
            listener?.onQuestionCompleted(false)
        }
    }

    /**
     * isAnswerCorrect and answerId are locals captured by the click listener, so they keep their
     * values from one tap of the button to the next rather than being reset per tap.
     */
    private fun submitAnswer() {
        var isAnswerCorrect = true
        var answerId = ""
        uiView!!.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Once the result has been shown, the button reads the next label and a tap finishes
            // the exercise with the stored outcome.
            if (uiView!!.findViewById<Button>(R.id.btn_submit).text == this.getText(R.string.lang_next)) {
                closeExercise(isAnswerCorrect)
                return@setOnClickListener
            }

            // checking all blanks filled
            if (isAllBlanksFilled().not()) {
                Utils.showAlertDialog(
                    activity!!,
                    getString(R.string.lang_select_answer)
                )

                return@setOnClickListener
            }

            // Blank i is compared with answer i ignoring case; the labelled run lets the first
            // mismatch stop the loop.
            run breaking@{
                textViews.forEachIndexed { index, textView ->
                    val answer = question!!.answer(index)!!
                    if (!answer.answerText.equals(textView.text.toString(), true)) {
                        isAnswerCorrect = false
                        return@breaking
                    }
                }
            }
            // A correct answer is reported as the question's final answer id; a wrong one as the
            // ids of the chosen options joined with ';'.
            if (isAnswerCorrect) {
                answerId = question!!.finalAnswer()!!.id
            } else {
                // Example: blanks holding options with ids a1 and b2 build 'a1;b2;', and the last
                // ';' is cut to give 'a1;b2'. This branch needs a mismatched blank, so the string
                // is never empty here; a blank matching no option adds an empty id.
                textViews.forEach { textView ->
                    answerId += "${getIdFromList(textView.text.toString())};"
                }
                answerId = answerId.removeRange(answerId.length - 1, answerId.length)
            }

            // Shown until the service callback dismisses it.
            val progressBar = Utils.showProgressBarFragment(this)
            exerciseServices.submitAnswer(
                question = question!!.id!!,
                template = question!!.template!!.id,
                answer = answerId,
                lesson = lesson,
                isCorrect = isAnswerCorrect,
                isRepeatQuestion = flag,
                isPretest = isPreTest(),
                question_package = questionPackageOrig
            ) { isComplete, error ->
                if (activity == null) return@submitAnswer
                // Reached only while attached, because the line above returns when the activity is
                // gone.
                progressBar.dismiss()

                // In a pretest no result is shown; the exercise closes at once with its outcome.
                if (isPreTest()) {
                    closeExercise(isAnswerCorrect)
                    return@submitAnswer
                }

                // A non-null isComplete counts as a stored answer whatever its value; the error is
                // looked at only when isComplete is null.
                if (isComplete != null) {
                    uiView!!.findViewById<Button>(R.id.btn_submit)
                        .setText(this@GrammarExerciseType39Fragment.getText(R.string.lang_next))
                    uiView!!.findViewById<Button>(R.id.btn_submit).setPadding(
                        Utils.getPixelFromDP(activity!!, 50),
                        Utils.getPixelFromDP(activity!!, 10),
                        Utils.getPixelFromDP(activity!!, 50),
                        Utils.getPixelFromDP(activity!!, 10)
                    )

                    // Tells the adapter the answer is in; all three ticks become visible whatever
                    // the number of rows.
                    adapter.setAnswerSubmitted(true)
                    uiView!!.findViewById<ImageView>(R.id.imgTick0).visibility = View.VISIBLE
                    uiView!!.findViewById<ImageView>(R.id.imgTick1).visibility = View.VISIBLE
                    uiView!!.findViewById<ImageView>(R.id.imgTick2).visibility = View.VISIBLE

                    // A fully correct answer marks every row correct without checking rows one by
                    // one.
                    if (isAnswerCorrect) {
                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getCorrectAudioFile())

                        uiView!!.findViewById<ImageView>(R.id.imgTick0)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.correct_icon
                                )
                            )
                        uiView!!.findViewById<ImageView>(R.id.imgTick1)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.correct_icon
                                )
                            )
                        uiView!!.findViewById<ImageView>(R.id.imgTick2)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.correct_icon
                                )
                            )
                    } else {
                        Utils.playCorrectOrWrongAudioFile(activity!!, Utils.getWrongAudioFile())

                        // Rows are judged separately: a row is correct when each of its blanks
                        // matches its answer ignoring case, and a wrong row also shows its full
                        // sentence as the correct answer.
                        run exerciseEvaluation@{
                            var index = 0
                            // blanks of the sentences before this one, so each sentence reads its own blanks
                            var blanksBefore = 0
                            // blanksBefore turns a row-relative blank into an index into textViews
                            // and the answers. Example: with 2 blanks in row 1 and 1 in row 2, row
                            // 2 checks textViews[2] against answer(2).
                            sentencesInfoList.forEach { info ->
                                when (index) {
                                    1 -> {
                                        var subIndex = 0
                                        // all stops at the first mismatch; subIndex restarts at 0
                                        // for each row, so only blanksBefore carries over between
                                        // rows.
                                        if (info.blanksIndex.all {
                                                val isMatched = question!!.answer(blanksBefore + subIndex)!!.answerText.equals(
                                                    textViews[blanksBefore + subIndex].text.toString(),
                                                    true
                                                )
                                                subIndex += 1
                                                isMatched
                                            }) {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick0)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.correct_icon
                                                    )
                                                )
                                        } else {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick0)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.wrong_icon
                                                    )
                                                )
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer).visibility =
                                                View.VISIBLE
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer).text =
                                                info.sentence
                                        }
                                    }

                                    2 -> {
                                        var subIndex = 0
                                        if (info.blanksIndex.all {
                                                val isMatched = question!!.answer(blanksBefore + subIndex)!!.answerText.equals(
                                                    textViews[blanksBefore + subIndex].text.toString(),
                                                    true
                                                )
                                                subIndex += 1
                                                isMatched
                                            }) {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick1)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.correct_icon
                                                    )
                                                )
                                        } else {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick1)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.wrong_icon
                                                    )
                                                )
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer1).visibility =
                                                View.VISIBLE
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer1).text =
                                                info.sentence
                                        }
                                    }

                                    3 -> {
                                        var subIndex = 0
                                        if (info.blanksIndex.all {
                                                val isMatched = question!!.answer(blanksBefore + subIndex)!!.answerText.equals(
                                                    textViews[blanksBefore + subIndex].text.toString(),
                                                    true
                                                )
                                                subIndex += 1
                                                isMatched
                                            }) {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick2)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.correct_icon
                                                    )
                                                )
                                        } else {
                                            uiView!!.findViewById<ImageView>(R.id.imgTick2)
                                                .setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        requireContext(),
                                                        R.drawable.wrong_icon
                                                    )
                                                )
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer2).visibility =
                                                View.VISIBLE
                                            uiView!!.findViewById<TextView>(R.id.txtCorrectAnswer2).text =
                                                info.sentence
                                        }
                                    }
                                }
                                // The title sentence has no blank views, so its blanks are left
                                // out of the offset.
                                if (index > 0) blanksBefore += info.blanksIndex.size
                                index += 1
                            }
                        }
                    }
                    return@submitAnswer
                }

                // Shown only when no result came back; the dialog's button cancels the question
                // through the listener.
                if (error != null) {
                    Utils.showAlertDialog(
                        activity!!,
                        error,
                        DialogInterface.OnClickListener { _, _ ->
                            listener?.onQuestionCancelled()
                        })

                    return@submitAnswer
                }
            }
        }
    }

    /**
     * Returns the id of the first option whose text matches ignoring case, or an empty string when
     * none matches.
     */
    internal fun getIdFromList(string: String): String {
        answersList.forEach { item ->
            if (item.answerText.equals(string, true)) {
                return item.id
            }
        }
        return ""
    }
}
