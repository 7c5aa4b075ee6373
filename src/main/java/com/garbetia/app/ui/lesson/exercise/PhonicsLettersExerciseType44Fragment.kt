/*
 * Runs a fill-in-the-letters exercise: each question in questionPackage gets a row showing its
 * word with the blanked letters removed, plus an empty slot either before or after the remaining
 * text. A two-column grid of letter options fills the first empty slot on each tap, and tapping a
 * filled slot empties it again. When every slot holds text, submit compares each slot with its
 * row's answer, sends the matched option ids joined by ';' to exerciseServices, and then marks
 * each row right or wrong. viewsList, index and answersList are shared by all of these steps: row
 * i of viewsList pairs with questionPackage.questions[i], index names the row taking input, and
 * answersList backs the grid. The submit button's text is the phase flag: once it reads lang_next,
 * slots and grid stop responding and the next click closes the exercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Question
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.exercise.adapters.ExerciseTypeOneAdapter
import com.garbetia.app.utility.Utils
import java.util.Collections

/**
 * question, questionPackage, answersList, blanks, listener, exerciseServices and uiView are read
 * and written here but are not declared in this class, so they come from BaseExerciseFragment.
 */
class PhonicsLettersExerciseType44Fragment : BaseExerciseFragment() {

    /**
     * Grid adapter over answersList; each time answersList is refilled for another row,
     * notifyDataSetChanged on it must follow so the grid shows that row's options.
     */
    private lateinit var adapter: ExerciseTypeOneAdapter
    /**
     * Position in viewsList of the row whose slot takes input, as returned by getIndex; -1 once
     * every slot holds text. It starts at 0, and the speaker setup at the end of showAnswers reads
     * it while it still has that value.
     */
    private var index: Int = 0
    /**
     * Same root view as uiView, held non-null so the speaker lookups need no null checks.
     */
    private lateinit var parentView: View

    /**
     * One inflated row per question, in display order; position i matches
     * questionPackage.questions[i], which blankAtStart, getIndex and the submit check all depend
     * on.
     */
    var viewsList = arrayListOf<View>()
    /**
     * Scratch list refilled by every getIdFromList call; it keeps nothing between calls.
     */
    var getIdsList = arrayListOf<QuestionStockAnswer>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // uiView must be set before loadUI runs, because the header lookup and every click
        // listener find views through uiView rather than through the passed view.
        val view = inflater.inflate(R.layout.fragment_exercise_type44, container, false)
        uiView = view
        parentView = uiView!!
        loadUI(uiView!!)

        return uiView
    }

    /**
     *  this function initializes the ui state of all elements on activity
     *  @param view will be root view of the fragment added by inflate()
     */
    private fun loadUI(view: View) {
        val exerciseHeaderComponent: ExerciseHeaderComponent =
            uiView?.findViewById<ExerciseHeaderComponent?>(R.id.exerciseHeader)!!
        setHeader(exerciseHeaderComponent)
        // showAnswers builds viewsList, and the submit listener attached next walks that list when
        // clicked, so the rows must exist before any submit click.
        showAnswers(view)
        submitAnswer(view)
    }

    /**
     * show all wrong and correct answers of questions
     */
    private fun showAnswers(view: View) {
        // The first option list comes from the question field and is shuffled. Later refills for
        // other rows use that row's wrongAnswers followed by its answers, with no shuffle.
        answersList.addAll(question?.wrongAnswers!!)
        answersList.addAll(question?.answers!!)
        Collections.shuffle(answersList)
        var recyclerView =
            view.findViewById<RecyclerView>(R.id.recyclerViewExerciseType44Options)
        // Options are laid out in two columns.
        recyclerView.layoutManager =
            GridLayoutManager(activity, (2))
        // Each tapped option goes to answerItemClicked, which writes its text into the first empty
        // slot.
        adapter = ExerciseTypeOneAdapter(
            answersList,
            activity!!,
            false,
            true,
            question!!.template!!.isAnswerAudio!!
        ) { answer: QuestionStockAnswer ->
            answerItemClicked(
                answer
            )
        }
        adapter.isPhonicsExerciseType11 = true
        view.findViewById<RecyclerView>(R.id.recyclerViewExerciseType44Options).adapter = adapter
        // The loop variable shadows the question field, so inside this loop question means the
        // row's own question.
        for (question in questionPackage.questions) {
            val constraintLayout = LayoutInflater.from(context)
                .inflate(R.layout.adapter_exercise_44, null)
            // A generated id gives each inflated row its own id, so the ConstraintSet below can
            // connect rows to each other by id.
            constraintLayout.id = View.generateViewId()
            // This first call only sets blanks for the checks below; the text it returns is
            // discarded, and a second call supplies the label text.
            setBlanksAndGetQuestionString(question)
            // Blank at start: questionLabel1 shows the rest of the word and questionLabel is the
            // empty slot. For example, 'cat' with blanks [0] shows an empty slot followed by 'at'.
            // The slot's empty text is what getIndex looks for.
            if (blanks.first() == 0) {
                constraintLayout.findViewById<TextView>(R.id.questionLabel1).text =
                    setBlanksAndGetQuestionString(question)
                constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                    .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
                constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                constraintLayout.findViewById<TextView>(R.id.questionLabel).text = ""
                constraintLayout.findViewById<TextView>(R.id.questionLabel1).typeface =
                    ResourcesCompat.getFont(
                        activity!!.applicationContext,
                        R.font.ty_sofia_pro_regular
                    )
                constraintLayout.findViewById<TextView>(R.id.questionLabel).typeface =
                    ResourcesCompat.getFont(
                        activity!!.applicationContext,
                        R.font.ty_sofia_pro_regular
                    )
                constraintLayout.findViewById<TextView>(R.id.correctName).typeface =
                    ResourcesCompat.getFont(
                        activity!!.applicationContext,
                        R.font.ty_sofia_pro_regular
                    )
                // Tapping a filled slot before submission empties it and moves input to the first
                // empty row, which may be earlier than this one.
                constraintLayout.findViewById<TextView>(R.id.questionLabel)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // A button reading lang_next marks that answers were already
                            // submitted; from then on, tapping a slot does nothing.
                            if (!this@PhonicsLettersExerciseType44Fragment.uiView?.findViewById<Button?>(
                                    R.id.btn_submit
                                )?.text?.equals(getText(R.string.lang_next))!!
                            ) {
                                if (constraintLayout.findViewById<TextView>(R.id.questionLabel).text.toString().length > 0) {
                                    constraintLayout.findViewById<TextView>(R.id.questionLabel).text =
                                        ""
                                    constraintLayout.findViewById<TextView>(R.id.questionLabel).background =
                                        null
                                    // This slot was just emptied, so getIndex cannot return -1
                                    // here, and viewsList[index] is a valid row.
                                    index = getIndex()
                                    setAllDisableColor()
                                    enableColor(viewsList[index])
                                    // The grid switches to the options of the row that now takes
                                    // input.
                                    answersList.clear()
                                    answersList.addAll(questionPackage.questions[index].wrongAnswers!!)
                                    answersList.addAll(questionPackage.questions[index].answers!!)
                                    adapter.notifyDataSetChanged()
                                }

                                // The button colour follows index: blue when it is -1 (no empty
                                // slot found), grey otherwise.
                                if (index == -1) {
                                    uiView?.findViewById<Button?>(R.id.btn_submit)
                                        ?.background = ContextCompat.getDrawable(
                                        requireContext(),
                                        R.drawable.blue_submit_btn
                                    )
                                } else {
                                    uiView?.findViewById<Button?>(R.id.btn_submit)
                                        ?.background = ContextCompat.getDrawable(
                                        requireContext(),
                                        R.drawable.grey_submit_btn
                                    )
                                }
                            }
                        }

                    })
                constraintLayout.findViewById<TextView>(R.id.questionLabel)
                    .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
                // The grey underline below the empty slot marks an inactive blank; enableColor
                // swaps it to pink on the active row.
                constraintLayout.findViewById<TextView>(R.id.questionLabel)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.grey_small_blank
                    );
            } else {
                // Blank at the end: the roles swap, so questionLabel shows the start of the word
                // and questionLabel1 is the slot. For example, 'cat' with blanks [1, 2] shows 'c'
                // before the slot. Blanks that neither start at 0 nor end at the last character
                // match neither branch, and that row keeps its inflated state.
                if (blanks.last() == question.questions!![0].questionText.length - 1) {
                    constraintLayout.findViewById<TextView>(R.id.questionLabel).text =
                        setBlanksAndGetQuestionString(question)
                    constraintLayout.findViewById<TextView>(R.id.questionLabel)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
                    constraintLayout.findViewById<TextView>(R.id.questionLabel)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    constraintLayout.findViewById<TextView>(R.id.questionLabel1).text = ""
                    constraintLayout.findViewById<TextView>(R.id.questionLabel1).typeface =
                        ResourcesCompat.getFont(
                            activity!!.applicationContext,
                            R.font.ty_sofia_pro_regular
                        )
                    constraintLayout.findViewById<TextView>(R.id.questionLabel).typeface =
                        ResourcesCompat.getFont(
                            activity!!.applicationContext,
                            R.font.ty_sofia_pro_regular
                        )
                    constraintLayout.findViewById<TextView>(R.id.correctName).typeface =
                        ResourcesCompat.getFont(
                            activity!!.applicationContext,
                            R.font.ty_sofia_pro_regular
                        )

                    // Mirrors the questionLabel listener in the start-blank branch, with
                    // questionLabel1 acting as the slot.
                    constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (!this@PhonicsLettersExerciseType44Fragment.uiView?.findViewById<Button?>(
                                        R.id.btn_submit
                                    )?.text?.equals(getText(R.string.lang_next))!!
                                ) {
                                    if (constraintLayout.findViewById<TextView>(R.id.questionLabel1).text.toString().length > 0) {
                                        constraintLayout.findViewById<TextView>(R.id.questionLabel1).text =
                                            ""
                                        constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                                            .background = null
                                        index = getIndex()
                                        setAllDisableColor()
                                        enableColor(viewsList[index])
                                        answersList.clear()
                                        answersList.addAll(questionPackage.questions[index].wrongAnswers!!)
                                        answersList.addAll(questionPackage.questions[index].answers!!)
                                        adapter.notifyDataSetChanged()

                                    }

                                    if (index == -1) {
                                        uiView?.findViewById<Button?>(R.id.btn_submit)
                                            ?.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.blue_submit_btn
                                        )
                                    } else {
                                        uiView?.findViewById<Button?>(R.id.btn_submit)
                                            ?.background = ContextCompat.getDrawable(
                                            requireContext(),
                                            R.drawable.grey_submit_btn
                                        )
                                    }
                                }
                            }

                        })
                    constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
                    constraintLayout.findViewById<TextView>(R.id.questionLabel1)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            R.drawable.grey_small_blank
                        );
                }
            }
            // Rows are added in question order, which keeps viewsList positions aligned with
            // questionPackage.questions.
            view.findViewById<ConstraintLayout>(R.id.linearLayoutType44Questions)
                .addView(constraintLayout)
            viewsList.add(constraintLayout)
        }

        // The cloned set includes the rows just added, so the connections made below can be
        // applied to them.
        val constraintSet = ConstraintSet()
        constraintSet.clone(view.findViewById<ConstraintLayout>(R.id.linearLayoutType44Questions))


        var mPrevView: View? = null
        // Chains the rows vertically. The first row's top links to the parent (id 0 is
        // ConstraintSet.PARENT_ID), each later row's top links to the previous row's bottom, and
        // the last row's bottom links to the parent's bottom. With a single row, only the top link
        // is made.
        viewsList.forEach {
            val isLastView = (viewsList.indexOf(it) == viewsList.size - 1)
            if (mPrevView == null) { //is the first view, connect it to the top of the constraint layout
                constraintSet.connect(it.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            } else { // Connect with its prev view
                constraintSet.connect(it.id, ConstraintSet.TOP, mPrevView!!.id, ConstraintSet.BOTTOM)
                if (isLastView) //Is the last view, there no view after it to be connected, connect it to the bottom of the constraint layout
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            }
            mPrevView = it
        }

        constraintSet.applyTo(view.findViewById(R.id.linearLayoutType44Questions))
        // At this point every slot is empty, so the first row is also the row getIndex would
        // return.
        enableColor(viewsList.first())
        var audiosList: ArrayList<Uri> = arrayListOf<Uri>()

        // The result of getIndex is not stored. The audio below reads the field index, still 0
        // here, so the speaker gets the first row's intro audio and then its question audio, each
        // added only when non-null.
        if (getIndex() == -1) {
            return
        }
        if (questionPackage.questions[index]?.questionIntroAudio() != null)
            audiosList.add(Uri.parse(questionPackage.questions[index]?.questionIntroAudio()))
        if (questionPackage.questions[index]?.questionAudio() != null)
            audiosList.add(Uri.parse(questionPackage.questions[index]?.questionAudio()))
        parentView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(audiosList)
    }

    /**
     * Marks a row as taking input: both labels get the exercise_title_bkg colour, and the slot
     * label gets the pink underline. blankAtStart, keyed by the row's position, picks which label
     * is the slot, so the view must be in viewsList.
     */
    private fun enableColor(viewEnable: View) {
        if (blankAtStart(viewsList.indexOf(viewEnable))) {
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_title_bkg))
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_title_bkg))
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.pink_small_blank
                );
        } else {
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_title_bkg))
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_title_bkg))
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.pink_small_blank
                );
        }
    }

    /**
     * Reverse of enableColor: both labels get the exercise_ques colour and the slot gets the grey
     * underline.
     */
    private fun disableColor(viewEnable: View) {
        if (blankAtStart(viewsList.indexOf(viewEnable))) {
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.grey_small_blank
                );
        } else {
            viewEnable.findViewById<TextView>(R.id.questionLabel)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.exercise_ques))
            viewEnable.findViewById<TextView>(R.id.questionLabel1)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.grey_small_blank
                );
        }
    }

    /**
     * Resets every row to inactive before enableColor marks the new active row.
     */
    private fun setAllDisableColor() {
        viewsList.forEach {
            disableColor(it)
        }
    }

    /**
     *  this function will return index of view where textview text is blank on views list
     */
    internal fun getIndex(): Int {
        // Returns the first row, in viewsList order, whose slot label is empty. The slot is
        // questionLabel or questionLabel1 according to blankAtStart, and any text in the slot
        // counts as filled. A result of -1 means every slot holds text, which is the condition for
        // submitting.
        viewsList.forEach {
            if (blankAtStart(viewsList.indexOf(it))) {
                if (it.findViewById<TextView>(R.id.questionLabel).text.toString().isEmpty()) {
                    return viewsList.indexOf(it)
                }
            } else {
                if (it.findViewById<TextView>(R.id.questionLabel1).text.toString().isEmpty()) {
                    return viewsList.indexOf(it)
                }
            }
        }
        return -1
    }

    private fun unSelectedAnswer() {
        // Clears selection flags only on the options currently in answersList, which is the list
        // of the row loaded last.
        for (answer in answersList) {
            answer.isSelected = false
        }
    }

    /**
     * this will return the question text with the blanked letters removed
     */
    /** Whether row [row]'s own question blanks the word's first letters; rows differ in this. */
    private fun blankAtStart(row: Int) = questionPackage.questions[row].blankedLettersArray().first() == 0

    private fun setBlanksAndGetQuestionString(question: Question): String {
        // This overwrites the shared blanks field. After the row loop in showAnswers, blanks holds
        // the last question's value, so the rows pick their blank side through blankAtStart.
        blanks = question.blankedLettersArray()
        var questionsList = question.questions
        if (blanks.isEmpty() || questionsList.isNullOrEmpty()) {
            return ""
        }
        // Removes the inclusive range from the first to the last blank position, so only the first
        // and last entries matter and the blanks are treated as contiguous. For example, 'cat'
        // with blanks [1, 2] gives 'c'.
        return questionsList[0].questionText.removeRange(
            blanks[0].toInt()..blanks[blanks.size - 1].toInt()
        )
    }

    /**
     * closes current exercise and notify observer
     */
    internal fun closeExercise(answerResult: Boolean) {
        // Selection flags are reset before the listener learns the outcome.
        unSelectedAnswer()
        if (answerResult) {
            listener?.onQuestionCompleted(true)
        } else {
            listener?.onQuestionCompleted(false)
        }
    }

    /**
     * Submits the filled blanks, then marks each one right or wrong and plays sound accordingly
     *
     * @param view root view holding the submit button
     */
    private fun submitAnswer(view: View) {
        // Both locals are captured by the click listener and persist between clicks. The
        // answerResult set during submission is what the later Next click passes to closeExercise.
        var answerId = ""
        var answerResult = false

        view.findViewById<Button?>(R.id.btn_submit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Second phase: after a successful submission the button reads lang_next, and
                    // a click ends the exercise with the stored result.
                    if (uiView?.findViewById<Button?>(R.id.btn_submit)?.text?.equals(getText(R.string.lang_next)) == true) {
                        closeExercise(answerResult)
                    } else if (getIndex() == -1) {
                        val answerResultsList = ArrayList<Boolean>()
                        answerResult = true
                        // Each row's slot text is compared exactly with its question's answer
                        // text. Any mismatch makes answerResult false, while answerResultsList
                        // keeps each row's outcome for the tick icons shown later.
                        viewsList.forEachIndexed { index, view ->
                            if (blankAtStart(index)) {
                                if (questionPackage.questions[index].answer()!!.answerText.contentEquals(
                                        view.findViewById<TextView>(R.id.questionLabel).text
                                    )
                                ) {
                                    answerResultsList.add(true)
                                } else {
                                    answerResultsList.add(false)
                                    answerResult = false
                                }
                                // Ids are collected row by row and joined with ';'. A slot whose
                                // text matches no option adds an empty id: three rows whose middle
                                // one is unmatched give '12;;7;'.
                                answerId += getIdFromList(
                                    view.findViewById<TextView>(R.id.questionLabel).text.toString(),
                                    index
                                ) + ";"
                            } else {
                                if (questionPackage.questions[index].answer()!!.answerText.contentEquals(
                                        view.findViewById<TextView>(R.id.questionLabel1).text
                                    )
                                ) {
                                    answerResultsList.add(true)
                                } else {
                                    answerResultsList.add(false)
                                    answerResult = false
                                }
                                answerId += getIdFromList(
                                    view.findViewById<TextView>(R.id.questionLabel1).text.toString(),
                                    index
                                ) + ";"
                            }
                        }
                        // Drops the trailing ';', so '12;7;' becomes '12;7'.
                        answerId =
                            answerId.removeRange(answerId.length - 1, answerId.length).toString()
                        // The progress dialog stays up until the service callback runs.
                        val dialog = Utils.showProgressBarFragment(
                            this@PhonicsLettersExerciseType44Fragment
                        )
                        // The template id comes from the question field, not from any row's
                        // question.
                        exerciseServices.submitAnswer(
                            null,
                            question?.template!!.id,
                            answerId,
                            lesson,
                            answerResult,
                            flag,
                            isPreTest(),
                            questionPackageOrig
                        ) { result: Boolean?, errorMessage: String? ->
                            if (activity == null) return@submitAnswer
                            // This line is reached only while the fragment is still attached,
                            // because the callback returns early otherwise.
                            dialog.dismiss()
                            // In a pre-test the outcome is reported at once, with no ticks shown
                            // and no sound played.
                            if (isPreTest()) {

                                closeExercise(answerResult)

                            } else if (result != null) {

                                // Setting the text to lang_next moves the button into its second
                                // phase and locks the slots and grid against edits.
                                uiView?.findViewById<Button?>(R.id.btn_submit)?.text =
                                    getText(R.string.lang_next)
                                uiView?.findViewById<Button?>(R.id.btn_submit)?.setPadding(
                                    Utils.getPixelFromDP(activity!!, 50),
                                    Utils.getPixelFromDP(activity!!, 10),
                                    Utils.getPixelFromDP(activity!!, 50),
                                    Utils.getPixelFromDP(activity!!, 10)
                                )
                                // Correct rows get the correct icon. Wrong rows get the wrong
                                // icon, a second tick showing the correct icon, and the expected
                                // answer text in correctName.
                                viewsList.forEachIndexed { index, view ->
                                    if (answerResultsList[index]) {
                                        view.findViewById<ImageView?>(R.id.imgTickCorrect).visibility =
                                            View.VISIBLE
                                        view.findViewById<ImageView?>(R.id.imgTickCorrect)
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    activity!!,
                                                    R.drawable.correct_icon
                                                )
                                            )
                                    } else {
                                        view.findViewById<ImageView?>(R.id.imgTickCorrect).visibility =
                                            View.VISIBLE
                                        view.findViewById<ImageView?>(R.id.imgTickCorrect)
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    activity!!,
                                                    R.drawable.wrong_icon
                                                )
                                            )
                                        view.findViewById<ImageView?>(R.id.imgTickWrong).visibility =
                                            View.VISIBLE
                                        view.findViewById<ImageView?>(R.id.imgTickWrong)
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    activity!!,
                                                    R.drawable.correct_icon
                                                )
                                            )
                                        view.findViewById<TextView?>(R.id.correctName).visibility =
                                            View.VISIBLE
                                        view.findViewById<TextView?>(R.id.correctName).text =
                                            questionPackage.questions[index].answer()!!.answerText
                                    }
                                }
                                // One sound plays for the whole set, and it is the correct sound
                                // only when every row matched.
                                if (answerResult) {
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
                                // A failed submission shows the message, and the question is
                                // cancelled through the dialog's callback. When result and
                                // errorMessage are both null, only the progress dialog is closed.
                                Utils.showAlertDialog(activity!!, errorMessage) { _, _ ->
                                    listener?.onQuestionCancelled()
                                }
                            }
                        }
                    } else {
                        // Pressed while a slot is still empty: the user is asked to choose an
                        // answer.
                        Utils.showAlertDialog(
                            activity!!,
                            getString(R.string.lang_select_answer)
                        )
                    }
                }
            })
    }

    private fun answerItemClicked(answer: QuestionStockAnswer) {
        // Taps on the grid are ignored once answers have been submitted.
        if (uiView?.findViewById<Button?>(R.id.btn_submit)?.text?.equals(getText(R.string.lang_next)) == true) {

        } else {
            // The tapped option fills the first empty row, which is the highlighted one, and that
            // row is greyed because it stops taking input.
            index = getIndex()
            if (index != -1) {
                val view = viewsList[index]
                disableColor(view)
                if (blankAtStart(index)) {
                    view.findViewById<TextView>(R.id.questionLabel).text = answer.answerText
                    // The pixel value for 7 dp is passed to setTextSize(float), which reads its
                    // argument in sp units.
                    view.findViewById<TextView>(R.id.questionLabel).setTextSize(
                        Utils.getPixelFromDP(
                            activity!!,
                            7
                        ).toFloat()
                    )
                    view.findViewById<TextView>(R.id.questionLabel).background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.blanks_rounded_chat
                        )
                } else {
                    view.findViewById<TextView>(R.id.questionLabel1).text = answer.answerText
                    view.findViewById<TextView>(R.id.questionLabel1).setTextSize(
                        Utils.getPixelFromDP(
                            activity!!,
                            7
                        ).toFloat()
                    )
                    view.findViewById<TextView>(R.id.questionLabel1).background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.blanks_rounded_chat
                        )
                }
                // Re-scans after filling: -1 means every slot now has text, and the blue button
                // signals that submitting is possible.
                index = getIndex()
                if (index == -1) {
                    uiView?.findViewById<Button?>(R.id.btn_submit)
                        ?.background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.blue_submit_btn
                    )
                } else {
                    uiView?.findViewById<Button?>(R.id.btn_submit)
                        ?.background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.grey_submit_btn
                    )
                }

                // When every slot is filled, the grid and the highlight are left as they are.
                if (index == -1) {
                    return
                }
                // Otherwise the grid loads the next empty row's options, unshuffled, and that row
                // is highlighted.
                answersList.clear()
                answersList.addAll(questionPackage.questions[index].wrongAnswers!!)
                answersList.addAll(questionPackage.questions[index].answers!!)
                adapter.notifyDataSetChanged()
                enableColor(viewsList[index])

                if (getIndex() == -1) {
                    return
                }

                // The speaker gets the new active row's intro audio and then its question audio,
                // each added only when non-null.
                var audiosList: ArrayList<Uri> = arrayListOf<Uri>()


                if (questionPackage.questions[index]?.questionIntroAudio() != null)
                    audiosList.add(Uri.parse(questionPackage.questions[index]?.questionIntroAudio()))
                if (questionPackage.questions[index]?.questionAudio() != null)
                    audiosList.add(Uri.parse(questionPackage.questions[index]?.questionAudio()))
                parentView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(audiosList)
            }
        }
    }

    /**
     * Looks up the option id for a slot's text, searching the row's wrong answers and then its
     * answers. The first exact match wins, so a text present in both lists resolves to the
     * wrong-answer entry, and no match returns an empty string.
     */
    internal fun getIdFromList(answerText: String, index: Int): String {
        getIdsList.clear()
        getIdsList.addAll(questionPackage.questions[index].wrongAnswers!!)
        getIdsList.addAll(questionPackage.questions[index].answers!!)
        getIdsList.forEach {
            if (it.answerText.contentEquals(answerText)) {
                return it.id
            }

        }
        return ""
    }

    /**
     * Ceases active onging any API request
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the request here means the submit callback's UI work is not started for a
        // view that has been torn down.
        exerciseServices.cancelRequest()
    }

}
