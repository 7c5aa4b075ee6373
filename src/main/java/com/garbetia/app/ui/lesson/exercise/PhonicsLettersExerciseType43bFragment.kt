/*
 * Runs a two-blank phonics exercise: each of two question words is shown with a range of its
 * letters cut out, and the learner fills each gap by tapping a card from a shuffled two-column
 * grid of correct and wrong answers. The text of the two blank labels is the only record of
 * progress. getFocusedIndex reads it to pick the active gap (0, 1, or 2 when both are filled), and
 * that choice drives highlighting, the speaker audio and the submit button colour. Submit compares
 * the blanks with the first and second stock answers and sends the chosen ids through
 * exerciseServices. Outside pre-tests, it then marks each gap and relabels the button Next, and
 * pressing Next reports the result to the listener through closeExercise.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.DialogInterface
import android.net.Uri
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
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.exercise.adapters.GrammarExerciseAdapter
import com.garbetia.app.utility.Utils

import java.util.Collections

/**
 * The blank questionLabel1 belongs to the cut word in questionLabel and must match answer(0); the
 * blank questionLabel3 belongs to questionLabel2 and must match answer(1).
 */
class PhonicsLettersExerciseType43bFragment : BaseExerciseFragment() {
    private var audioQuestionIndex = 0
    /**
     * Assigned in showAnswers, so showAnswers must run before any card tap reaches
     * answerItemClicked.
     */
    private lateinit var adapter: GrammarExerciseAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        uiView = inflater.inflate(R.layout.fragment_exercise_type43b, container, false)
        // uiView is assigned first because every helper called from loadUI reads uiView rather
        // than the view passed in.
        loadUI(uiView)
        return uiView
    }

    /**
     * Order matters: showQuestionType draws the cut words and the first focus highlight, and
     * showAnswers fills answersList, which getIdFromList later searches, and creates the adapter.
     */
    private fun loadUI(view: View){
        setHeader(uiView.findViewById(R.id.exerciseHeader))
        setFonts()
        showQuestionType(view)
        showAnswers(view)
        submitAnswer(view)
        setOnClickListeners(view)
    }

    /**
     * Applies the same regular font to all six labels: both cut words, both blanks and both
     * correction labels.
     */
    private fun setFonts() {
        var tv = uiView.findViewById<TextView>(R.id.questionLabel1)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        tv = uiView.findViewById(R.id.questionLabel)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        tv = uiView.findViewById(R.id.correctName)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        tv = uiView.findViewById(R.id.questionLabel3)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        tv = uiView.findViewById(R.id.questionLabel2)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
        tv = uiView.findViewById(R.id.correctName1)
        tv.typeface = ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular)
    }

    /**
     * The two blank labels double as clear buttons: tapping a filled blank empties it and moves
     * focus back.
     */
    private fun setOnClickListeners(view: View) {
        val tv1 = uiView.findViewById<TextView>(R.id.questionLabel1)
        tv1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val btn = view.findViewById<Button>(R.id.btn_submit)
                val btnLabel = btn.text
                // Button text equal to the Next string is how the fragment knows the answer was
                // already submitted, so taps are ignored from then on.
                if(btnLabel == getText(R.string.lang_next)){
                    return
                }

                val tv = uiView.findViewById<TextView>(R.id.questionLabel1)
                // The blank's text always comes from a card, so the lookup by text finds that card
                // and its isSelected flag is cleared before the blank is emptied and restyled.
                if(tv.text.isNotEmpty()){
                    val answer = getIdFromList(tv.text.toString())
                    answer!!.isSelected = false
                    tv.text = ""
                    tv.background = null
                    setFocusedColor()
                }

                // Focus falls back to the first empty blank; for example, with both blanks filled,
                // clearing the first gives index 0 even though the second stays filled, so the
                // button turns grey.
                if(getFocusedIndex() == 2){
                    btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
                }else{
                    btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.grey_submit_btn)
                }

                // The speaker is pointed at the audio of the question whose blank now has focus,
                // using the focus index to pick from questions.
                val paths = ArrayList<Uri>()
                paths.add(Uri.parse(question!!.questions!![getFocusedIndex()].audio?.audio))
                val imgSpeaker = uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker)
                imgSpeaker.setUris(paths)
            }
        })

        val tv3 = uiView.findViewById<TextView>(R.id.questionLabel3)
        // Same steps as the first-blank handler but for the second blank; after clearing it, focus
        // becomes 1 if the first blank is still filled, otherwise 0.
        tv3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val btn = view.findViewById<Button>(R.id.btn_submit)
                val btnLabel = btn.text
                if(btnLabel == getText(R.string.lang_next)){
                    return
                }

                val tv = uiView.findViewById<TextView>(R.id.questionLabel3)
                if(tv.text.isNotEmpty()){
                    val answer = getIdFromList(tv.text.toString())
                    answer!!.isSelected = false
                    tv.text = ""
                    tv.background = null
                    setFocusedColor()
                }

                if(getFocusedIndex() == 2){
                    btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
                }else{
                    btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.grey_submit_btn)
                }

                val paths = ArrayList<Uri>()
                paths.add(Uri.parse(question!!.questions!![getFocusedIndex()].audio?.audio))
                val imgSpeaker = uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker)
                imgSpeaker.setUris(paths)
            }
        })

    }

    private fun showAnswers(view: View) {
        // Wrong answers are added before correct ones and the whole list is then shuffled, so grid
        // position says nothing about correctness; answersList is appended to, not replaced.
        answersList.addAll(question!!.wrongAnswers!!)
        answersList.addAll(question!!.answers!!)

        Collections.shuffle(answersList)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewExerciseType43)
        // Two cards per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        // The adapter receives the template's isAnswerAudio flag, and each card tap is routed to
        // answerItemClicked.
        adapter = GrammarExerciseAdapter(
            answersList,
            activity!!,
            question!!.template!!.isAnswerAudio!!
        ) { answer ->
            answerItemClicked(answer)
        }
        recyclerView.adapter = adapter
    }

    /**
     * Clears isSelected on every card in answersList.
     */
    private fun makeUnSelectedAnswer(){
        for(item in answersList){
            item.isSelected = false
        }
    }

    /**
     * Called on the Next press and directly after a pre-test submit; selections are cleared before
     * the listener is told the outcome.
     */
    fun closeExercise(isAnswerCorrect: Boolean) {
        makeUnSelectedAnswer()
        if(isAnswerCorrect){
            listener?.onQuestionCompleted(true)
        }else{
            // On a wrong result, the inherited answer's flag is also cleared before reporting
            // false.
            answer?.isSelected = false
            listener?.onQuestionCompleted(false)
        }

    }

    private fun submitAnswer(view: View) {
        // isAnswerCorrect and answerId are locals captured by the listener, so they outlive each
        // click: the value set by Submit is the one closeExercise gets on the later Next press.
        var isAnswerCorrect = false;
        var answerId = "";
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The click parameter shadows the outer view and is the button itself;
                // findViewById on a view returns that view when its own id matches, so btn is the
                // clicked button.
                val btn = view.findViewById<Button>(R.id.btn_submit)
                val btnLabel = btn.text
                if(btnLabel == getText(R.string.lang_next)){
                    closeExercise(isAnswerCorrect)
                    return
                }

                // Submission goes ahead only when both blanks are filled.
                if (getFocusedIndex() == 2) {
                    // Reset on each submit so a second attempt, such as one after an error
                    // message, does not append to earlier ids.
                    answerId = ""
                    val tv1 = uiView.findViewById<TextView>(R.id.questionLabel1)
                    var tv1Str = tv1.text.toString()
                    // Exact text match in order: the first blank must equal answer(0) and the
                    // second answer(1), so two correct letters placed in swapped blanks count as
                    // wrong.
                    if(tv1Str.contentEquals(question!!.answer(0)!!.answerText)){
                        val tv3 = uiView.findViewById<TextView>(R.id.questionLabel3)
                        val tv3Str = tv3.text.toString()
                        if(tv3Str.contentEquals(question!!.answer(1)!!.answerText)){
                            isAnswerCorrect = true
                            // The correct ids are joined with a semicolon; ids 12 and 34 give
                            // "12;34".
                            answerId += "${question!!.answer(0)!!.id};"
                            answerId += "${question!!.answer(1)!!.id}"
                        }else{
                            isAnswerCorrect = false
                            // When wrong, the ids of the cards actually placed are sent, found by
                            // each blank's text and kept in blank order.
                            val tv1Ans = getIdFromList(uiView.findViewById<TextView>(R.id.questionLabel1).text.toString())
                            answerId += "${tv1Ans!!.id};"
                            val tv3Ans = getIdFromList(uiView.findViewById<TextView>(R.id.questionLabel3).text.toString())
                            answerId += "${tv3Ans!!.id}"
                        }
                    }else{
                        isAnswerCorrect = false
                        val tv1Ans = getIdFromList(uiView.findViewById<TextView>(R.id.questionLabel1).text.toString())
                        answerId += "${tv1Ans!!.id};"
                        val tv3Ans = getIdFromList(uiView.findViewById<TextView>(R.id.questionLabel3).text.toString())
                        answerId += "${tv3Ans!!.id}"
                    }

                    // The progress bar stays up until the service callback runs.
                    val progressBar = Utils.showProgressBarFragment(this@PhonicsLettersExerciseType43bFragment)
                    exerciseServices.submitAnswer(
                        question!!.id!!,
                        question!!.template!!.id,
                        answerId,
                        lesson,
                        isAnswerCorrect,
                        flag,
                        isPreTest,
                        questionPackageOrig
                    ) { answers, message ->
                        if (activity == null) return@submitAnswer
                        // The callback returns early when the fragment is no longer attached to an
                        // activity, before touching any view.
                        progressBar.dismiss()
                        // A pre-test gives no feedback; the exercise is closed as soon as the
                        // answer is stored.
                        if (isPreTest) {
                            closeExercise(isAnswerCorrect)
                        } else {
                            // A non-null answers result means the submit succeeded and feedback is
                            // drawn; if both answers and message are null, only the progress bar
                            // is dismissed and the button keeps its Submit label.
                            if (answers != null) {
                                //change label Submit with Next, mark both blanks
                                //and play the correct / wrong sound
                                val btn = view.findViewById<Button>(R.id.btn_submit)
                                btn.text = getText(R.string.lang_next)
                                // Padding is 50dp horizontally and 10dp vertically, converted to
                                // pixels for the current screen.
                                btn.setPadding(Utils.getPixelFromDP(activity!!, 50),Utils.getPixelFromDP(activity!!, 10),
                                    Utils.getPixelFromDP(activity!!, 50),Utils.getPixelFromDP(activity!!, 10));


                                // Both gaps right: correct sound and a correct tick beside each
                                // blank.
                                if(isAnswerCorrect){
                                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)

                                    val img = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                    img.setImageDrawable(activity!!.let {
                                        ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                    })
                                    img.visibility = View.VISIBLE

                                    val img1 = uiView.findViewById<ImageView>(R.id.imgTickCorrect1)
                                    img1.setImageDrawable(activity!!.let {
                                        ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                    })
                                    img1.visibility = View.VISIBLE
                                }else{
                                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)

                                    // tv1 is the first-blank label captured from the submit
                                    // branch; its text tells which gap was right.
                                    val tv1Str = tv1.text.toString()
                                    // First gap right, second wrong: the first blank gets a
                                    // correct tick and the second a wrong mark, and imgTickWrong1
                                    // with a correct icon sits beside correctName1, which shows
                                    // the expected second answer.
                                    if(tv1Str.contentEquals(question!!.answer(0)!!.answerText)){
                                        val img = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                        img.setImageDrawable(activity!!.let {
                                            ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                        })
                                        img.visibility = View.VISIBLE

                                        val img1 = uiView.findViewById<ImageView>(R.id.imgTickCorrect1)
                                        img1.setImageDrawable(activity!!.let {
                                            ContextCompat.getDrawable(it, R.drawable.wrong_icon)
                                        })
                                        img1.visibility = View.VISIBLE

                                        val imgWrong = uiView.findViewById<ImageView>(R.id.imgTickWrong1)
                                        imgWrong.setImageDrawable(activity!!.let {
                                            ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                        })
                                        imgWrong.visibility = View.VISIBLE

                                        val correctAnswer = uiView.findViewById<TextView>(R.id.correctName1)
                                        correctAnswer.text = question!!.answer(1)!!.answerText
                                        correctAnswer.visibility = View.VISIBLE

                                    }else{
                                        val tv3Str = uiView.findViewById<TextView>(R.id.questionLabel3).text.toString()
                                        // First gap wrong, second right: mirror of the case above,
                                        // with the expected first answer shown in correctName
                                        // beside imgTickWrong.
                                        if(tv3Str.contentEquals(question!!.answer(1)!!.answerText)){
                                            val img = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                            img.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.wrong_icon)
                                            })
                                            img.visibility = View.VISIBLE

                                            val imgWrong = uiView.findViewById<ImageView>(R.id.imgTickWrong)
                                            imgWrong.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                            })
                                            imgWrong.visibility = View.VISIBLE

                                            val correctAnswer = uiView.findViewById<TextView>(R.id.correctName)
                                            correctAnswer.text = question!!.answer(0)!!.answerText
                                            correctAnswer.visibility = View.VISIBLE

                                            val img1 = uiView.findViewById<ImageView>(R.id.imgTickCorrect1)
                                            img1.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                            })
                                            img1.visibility = View.VISIBLE
                                        }else{
                                            // Both gaps wrong: both blanks get wrong marks and
                                            // both correction labels show the expected answers.
                                            val img = uiView.findViewById<ImageView>(R.id.imgTickCorrect)
                                            img.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.wrong_icon)
                                            })
                                            img.visibility = View.VISIBLE

                                            val imgWrong = uiView.findViewById<ImageView>(R.id.imgTickWrong)
                                            imgWrong.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                            })
                                            imgWrong.visibility = View.VISIBLE

                                            val correctAnswer = uiView.findViewById<TextView>(R.id.correctName)
                                            correctAnswer.text = question!!.answer(0)!!.answerText
                                            correctAnswer.visibility = View.VISIBLE

                                            val img1 = uiView.findViewById<ImageView>(R.id.imgTickCorrect1)
                                            img1.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.wrong_icon)
                                            })
                                            img1.visibility = View.VISIBLE

                                            val imgWrong1 = uiView.findViewById<ImageView>(R.id.imgTickWrong1)
                                            imgWrong1.setImageDrawable(activity!!.let {
                                                ContextCompat.getDrawable(it, R.drawable.correct_icon)
                                            })
                                            imgWrong1.visibility = View.VISIBLE

                                            val correctAnswer1 = uiView.findViewById<TextView>(R.id.correctName1)
                                            correctAnswer1.text = question!!.answer(1)!!.answerText
                                            correctAnswer1.visibility = View.VISIBLE
                                        }
                                    }

                                }
                            } else if (message != null) {
                                // An error message is shown in a dialog, and pressing its button
                                // tells the listener the question was cancelled.
                                Utils.showAlertDialog(
                                    activity!!,
                                    message,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        listener?.onQuestionCancelled()
                                    })
                            }
                        }
                    }
                }else{
                    // At least one blank is still empty, so the learner is asked to select an
                    // answer.
                    Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
                }
            }
        })
    }

    /**
     * Places the tapped card's text into the blank that currently has focus, then recomputes
     * focus, highlight, audio and button colour.
     */
    private fun answerItemClicked(answer: QuestionStockAnswer) {
        val btn = uiView.findViewById<Button>(R.id.btn_submit)
        val btnLabel = btn.text
        // After submission the grid no longer changes the blanks.
        if(btnLabel == getText(R.string.lang_next)){
            return
        }

        // Focus is read before placing: with both blanks filled (index 2), the card is not placed
        // and only the button is recoloured.
        when(getFocusedIndex()){
            0 -> {
                val tv1 = uiView.findViewById<TextView>(R.id.questionLabel1)
                tv1.text = answer.answerText
                tv1.background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
            }
            1 -> {
                val tv3 = uiView.findViewById<TextView>(R.id.questionLabel3)
                tv3.text = answer.answerText
                tv3.background = ContextCompat.getDrawable(requireContext(), R.drawable.blanks_rounded_chat)
            }
            2 -> {
                btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
            }
        }

        // Called after every accepted tap.
        adapter!!.setVisibleQuestion()

        // Filling a blank moves focus, so the highlight is redrawn; for example, filling blank 0
        // moves the pink underline to blank 1.
        setFocusedColor()

        // When both blanks are filled, the button turns blue to invite submission.
        if(getFocusedIndex() == 2){
            btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
        }else{
            // Otherwise focus is 0 or 1 and the speaker switches to that question's audio; after
            // the first blank is filled it plays questions[1].
            val paths = ArrayList<Uri>()
            paths.add(Uri.parse(question!!.questions!![getFocusedIndex()].audio?.audio))
            val imgSpeaker = uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker)
            imgSpeaker.setUris(paths)
            btn.background = ContextCompat.getDrawable(requireContext(), R.drawable.grey_submit_btn)
        }

    }

    private fun showQuestionType(view: View) {
        // Needs exactly two questions and two blankedLetters entries; otherwise the word labels
        // stay as laid out and no initial highlight is drawn.
        if(question?.questions == null || question!!.questions!!.size != 2){
            return
        }

        if(question?.blankedLetters == null || question!!.blankedLetters!!.size != 2){
            return
        }

        // Each blankedLetters entry is a bracketed comma list; the brackets are stripped, the rest
        // is split on commas and each piece is parsed as an Int.
        var intRange = question?.blankedLetters!![0].trim().removeSurrounding("[", "]").split(",")
        var intArray = intRange.map { it.toInt() }
        // Removes characters from the first listed index to the last, inclusive, and ignores any
        // indices in between; "ship" with "[1,2]" becomes "sp".
        var que = question!!.questions!![0].questionText!!.removeRange(intArray[0].rangeTo(intArray[intArray.size-1]));
        var tv = view.findViewById<TextView>(R.id.questionLabel)
        tv.text = que

        intRange = question!!.blankedLetters!![1].trim().removeSurrounding("[", "]").split(",")
        intArray = intRange.map { it.toInt() }
        que = question!!.questions!![1].questionText!!.removeRange(intArray[0].rangeTo(intArray[intArray.size-1]));
        tv = view.findViewById(R.id.questionLabel2)
        tv.text = que
        // Both blanks start empty here, so this draws the focus-0 highlight.
        setFocusedColor()
    }

    /**
     * Returns the first card in answersList whose text equals str, or null; if two cards share the
     * same text, the first in shuffled order is returned.
     */
    fun getIdFromList(str: String): QuestionStockAnswer?{
        for(item in answersList){
            if(item.answerText!!.contentEquals(str)){
                return item
            }
        }
        return null
    }

    /**
     * Focus comes only from the blank labels' text: the first empty blank wins, and 2 means both
     * are filled.
     */
    fun getFocusedIndex(): Int{
        val tv1 = uiView.findViewById<TextView>(R.id.questionLabel1)
        if(tv1.text.isEmpty()){
            return 0
        }
        val tv3 = uiView.findViewById<TextView>(R.id.questionLabel3)
        if(tv3.text.isEmpty()){
            return 1
        }
        return 2
    }

    /**
     * The focused word label gets the exercise_title_bkg colour and its blank a pink bottom
     * underline; the other word gets exercise_ques and a grey underline. At index 2 the previous
     * styling is left as it is.
     */
    private fun setFocusedColor(){
        when(getFocusedIndex()){
            0 -> {
                var tv = uiView.findViewById<TextView>(R.id.questionLabel)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.exercise_title_bkg))
                tv = uiView.findViewById<TextView>(R.id.questionLabel1)
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.pink_small_blank)
                tv = uiView.findViewById<TextView>(R.id.questionLabel2)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.exercise_ques))
                tv = uiView.findViewById<TextView>(R.id.questionLabel3)
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.grey_small_blank)
            }
            1 -> {
                var tv = uiView.findViewById<TextView>(R.id.questionLabel2)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.exercise_title_bkg))
                tv = uiView.findViewById<TextView>(R.id.questionLabel3)
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.pink_small_blank)
                tv = uiView.findViewById(R.id.questionLabel)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.exercise_ques))
                tv = uiView.findViewById<TextView>(R.id.questionLabel1)
                tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.grey_small_blank)
            }
            else -> {

            }
        }

    }

    /**
     * Asks exerciseServices to cancel the pending submit request when the view is torn down, since
     * its callback works on uiView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        exerciseServices.cancelRequest()
    }
}
