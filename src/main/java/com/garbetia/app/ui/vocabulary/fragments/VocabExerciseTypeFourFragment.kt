/*
 * Runs a vocabulary matching exercise. Four prompt labels show the translations of the exercise's
 * answer and its first three wrong answers. The learner fills the four slots beside them by
 * tapping shuffled option words. After onCreateView builds the screen through loadUI, the exercise
 * state lives in the slot and option views plus the index field, which names the slot the next
 * tapped option will fill. The submit button works in two stages: the first tap grades all four
 * slots and relabels the button, and the second tap reports completion to the listener that
 * onAttach found.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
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

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.exercise.ExerciseHeaderComponent
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.vocabulary.VocabBase
import com.garbetia.app.utility.Utils

import java.util.ArrayList
import java.util.Collections

/**
 * Expects arguments built by newInstance, and depends on VocabBase for progress, coachmark and
 * header helpers.
 */
class VocabExerciseTypeFourFragment : VocabBase() {
    private lateinit var uiView: View
    /**
     * The word whose audio the speaker plays: the expected word of the highlighted slot.
     */
    private var word: Word? = null
    /**
     * Slot number, from 1 to 4, that the next tapped option fills; 5 means all four slots are full
     * and option taps are ignored.
     */
    private var index = 1

    private var wordExercise: WordExercise? = null
    private var lesson: Lesson? = null
    private var wordListId = ""
    private var isReattempt = false

    /**
     * The shuffled option words shown in option1TypeFour to option5TypeFour, rebuilt on each
     * setQuestionsAndOptions call.
     */
    private val wordList = ArrayList<Word>()

    /**
     * Set in onAttach, with the parent fragment taking priority over the host activity, and
     * cleared in onDetach; all calls on it are null-safe.
     */
    var listener: ExerciseQuestionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // These keys must match the ones written in newInstance, or the fields keep their
            // defaults and the screen shows no words.
            wordExercise = arguments!!.getParcelable("wordExercise")
            lesson = arguments!!.getParcelable("lesson")
            wordListId = arguments!!.getString("wordListId")
            isReattempt = arguments!!.getBoolean("is_reattempt")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_vocab_exercise_type_four, container, false)

        // The header view is handed to the base class to configure before any exercise content is
        // loaded.
        val exerciseHeaderComponent = uiView.findViewById(R.id.exerciseHeader) as ExerciseHeaderComponent
        setHeader(exerciseHeaderComponent)

        loadUI()
        // Progress is hidden here only when no word list id was passed; otherwise this method
        // leaves it as it is.
        if (wordListId == "") {
            hideProgress()
        }
        return uiView
    }

    /**
     * The order matters here: setQuestionsAndOptions writes the option texts that the click
     * handlers read back later, and setFonts styles views that the earlier steps have already
     * filled.
     */
    private fun loadUI() {
        showTitles()
        setOnClickListeners()
        setQuestionsAndOptions()
        submitAnswer()
        setFonts()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coachmark is shown only when the base class's uploadCoachmarks check for
        // "ExerciseFragment" returns true.
        if (super.uploadCoachmarks("ExerciseFragment")) {
            super.showCoachmark(false)
        }
    }

    /**
     * Titles and prompt labels take their fonts from the language settings. The option words and
     * answer slots all use one bundled regular font.
     */
    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.firstTitleVocab)
            .setTypeface(TYLanguageSettings.sharedInstance.langBoldFont())
        uiView.findViewById<TextView>(R.id.secondTitleVocab)
            .setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
        uiView.findViewById<TextView>(R.id.option1TypeFour)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.option2TypeFour)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.option3TypeFour)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.option4TypeFour)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.option5TypeFour)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.ansName1)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.ansName2)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.ansName3)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.ansName4)
            .setTypeface(ResourcesCompat.getFont(activity!!.applicationContext, R.font.ty_sofia_pro_regular))
        uiView.findViewById<TextView>(R.id.quesName1)
            .setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
        uiView.findViewById<TextView>(R.id.quesName2)
            .setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
        uiView.findViewById<TextView>(R.id.quesName3)
            .setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
        uiView.findViewById<TextView>(R.id.quesName4)
            .setTypeface(TYLanguageSettings.sharedInstance.langRegularFont())
    }

    /**
     * Needs an exercise with at least three wrong answers, because the code indexes wordList[0..3]
     * and wrongAnswers[0..2] directly. A fifth option appears only when there are at least four
     * wrong answers.
     */
    private fun setQuestionsAndOptions() {
        if (wordExercise != null) {
            wordList.clear()
            // The answer is mixed in with the wrong answers before shuffling, so its position
            // among the options differs from one run to the next.
            wordList.addAll(wordExercise!!.wrongAnswers)
            wordList.add(wordExercise!!.answer)

            Collections.shuffle(wordList)

            uiView.findViewById<TextView>(R.id.option1TypeFour).text = wordList[0].wordByForm()
            uiView.findViewById<TextView>(R.id.option2TypeFour).text = wordList[1].wordByForm()
            uiView.findViewById<TextView>(R.id.option3TypeFour).text = wordList[2].wordByForm()
            uiView.findViewById<TextView>(R.id.option4TypeFour).text = wordList[3].wordByForm()
            if (wordList.size >= 5) {
                uiView.findViewById<TextView>(R.id.option5TypeFour).text = wordList[4].wordByForm()
            } else {
                // INVISIBLE rather than GONE keeps the space the fifth option takes up in the
                // layout.
                uiView.findViewById<TextView>(R.id.option5TypeFour).visibility = View.INVISIBLE
            }

            // Prompt rows are fixed and not shuffled. Row 1 is always the answer and rows 2 to 4
            // are wrongAnswers 0 to 2, which are also the words submitAnswer expects in slots 1 to
            // 4.
            uiView.findViewById<TextView>(R.id.quesName1).text = wordExercise?.answer?.localWordByForm()
            uiView.findViewById<TextView>(R.id.quesName2).text = wordExercise?.wrongAnswers!![0].localWordByForm()
            uiView.findViewById<TextView>(R.id.quesName3).text = wordExercise?.wrongAnswers!![1].localWordByForm()
            uiView.findViewById<TextView>(R.id.quesName4).text = wordExercise?.wrongAnswers!![2].localWordByForm()
            // Slot 1 starts out highlighted, so the speaker starts on the answer's audio.
            word = wordExercise?.answer
            var uris = ArrayList<Uri>()
            uris.add(Uri.parse(word!!.wordByFormLocalAudio()))
            uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(uris)
        }
    }

    /**
     * Each title uses its localText when that is non-null and non-empty; otherwise it falls back
     * to text, which may itself be null.
     */
    private fun showTitles() {
        if (wordExercise?.template?.firstTitle?.localText != null &&
            wordExercise?.template?.firstTitle?.localText!!.isNotEmpty()) {
            uiView.findViewById<TextView>(R.id.firstTitleVocab).text =
                wordExercise?.template?.firstTitle?.localText
        } else {
            uiView.findViewById<TextView>(R.id.firstTitleVocab).text =
                wordExercise?.template?.firstTitle?.text
        }

        if (wordExercise?.template?.secondTitle?.localText != null &&
            wordExercise?.template?.secondTitle?.localText!!.isNotEmpty()) {
            uiView.findViewById<TextView>(R.id.secondTitleVocab).text =
                wordExercise?.template?.secondTitle?.localText
        } else {
            uiView.findViewById<TextView>(R.id.secondTitleVocab).text =
                wordExercise?.template?.secondTitle?.text
        }
    }

    private fun setOnClickListeners() {
        // Cancelling only notifies the listener; this fragment does not remove itself.
        uiView.findViewById<ImageView>(R.id.img_dashboard_grammar_exercise).setOnClickListener {
            listener?.onQuestionCancelled()
        }

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).isEnabled = true
        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setWord(word)
        // Slot 1 is highlighted at start to match the initial index of 1.
        uiView.findViewById<View>(R.id.view_bkg_1)
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg))

        uiView.findViewById<TextView>(R.id.option1TypeFour).setOnClickListener {
            // With index 5, meaning every slot is full, the tap does nothing and the option stays
            // visible. For example, filling slot 1 from index 1 then sets index to 2, because
            // getEmptyViewIndex returns the first empty slot.
            if (index < 5) {
                fillTheText(uiView.findViewById<TextView>(R.id.option1TypeFour).text.toString())
                index = getEmptyViewIndex()
                enableBackgroundColor(index)
                // The chosen option is hidden so it cannot be placed twice. enableViews shows it
                // again when its slot is cleared.
                uiView.findViewById<TextView>(R.id.option1TypeFour).visibility = View.INVISIBLE
                changeSubmitBtnColor()
            }
        }

        uiView.findViewById<TextView>(R.id.option2TypeFour).setOnClickListener {
            if (index < 5) {
                fillTheText(uiView.findViewById<TextView>(R.id.option2TypeFour).text.toString())
                index = getEmptyViewIndex()
                enableBackgroundColor(index)
                uiView.findViewById<TextView>(R.id.option2TypeFour).visibility = View.INVISIBLE
                changeSubmitBtnColor()
            }
        }
        uiView.findViewById<TextView>(R.id.option3TypeFour).setOnClickListener {
            if (index < 5) {
                fillTheText(uiView.findViewById<TextView>(R.id.option3TypeFour).text.toString())
                index = getEmptyViewIndex()
                enableBackgroundColor(index)
                uiView.findViewById<TextView>(R.id.option3TypeFour).visibility = View.INVISIBLE
                changeSubmitBtnColor()
            }
        }

        uiView.findViewById<TextView>(R.id.option4TypeFour).setOnClickListener {
            if (index < 5) {
                fillTheText(uiView.findViewById<TextView>(R.id.option4TypeFour).text.toString())
                index = getEmptyViewIndex()
                enableBackgroundColor(index)
                uiView.findViewById<TextView>(R.id.option4TypeFour).visibility = View.INVISIBLE
                changeSubmitBtnColor()
            }
        }

        uiView.findViewById<TextView>(R.id.option5TypeFour).setOnClickListener {
            if (index < 5) {
                fillTheText(uiView.findViewById<TextView>(R.id.option5TypeFour).text.toString())
                index = getEmptyViewIndex()
                enableBackgroundColor(index)
                uiView.findViewById<TextView>(R.id.option5TypeFour).visibility = View.INVISIBLE
                changeSubmitBtnColor()
            }
        }

        // Tapping an empty slot is ignored. Tapping a filled slot returns its word to the options,
        // clears the slot, and makes that slot the target for the next option, even if a
        // lower-numbered slot is also empty.
        uiView.findViewById<View>(R.id.view_bkg_1).setOnClickListener {

            if (uiView.findViewById<TextView>(R.id.ansName1).text.toString().isEmpty())
                return@setOnClickListener
            enableViews(uiView.findViewById<TextView>(R.id.ansName1).text.toString())
            uiView.findViewById<TextView>(R.id.ansName1).setText("")
            enableBackgroundColor(1)
            index = 1
            changeSubmitBtnColor()
        }

        uiView.findViewById<View>(R.id.view_bkg_2).setOnClickListener {
            if (uiView.findViewById<TextView>(R.id.ansName2).text.toString().isEmpty())
                return@setOnClickListener
            enableViews(uiView.findViewById<TextView>(R.id.ansName2).text.toString())
            uiView.findViewById<TextView>(R.id.ansName2).setText("")
            enableBackgroundColor(2)
            index = 2
            changeSubmitBtnColor()
        }

        uiView.findViewById<View>(R.id.view_bkg_3).setOnClickListener {
            if (uiView.findViewById<TextView>(R.id.ansName3).text.toString().isEmpty())
                return@setOnClickListener
            enableViews(uiView.findViewById<TextView>(R.id.ansName3).text.toString())
            uiView.findViewById<TextView>(R.id.ansName3).setText("")
            enableBackgroundColor(3)
            index = 3
            changeSubmitBtnColor()
        }

        uiView.findViewById<View>(R.id.view_bkg_4).setOnClickListener {
            if (uiView.findViewById<TextView>(R.id.ansName4).text.toString().isEmpty())
                return@setOnClickListener
            enableViews(uiView.findViewById<TextView>(R.id.ansName4).text.toString())
            uiView.findViewById<TextView>(R.id.ansName4).setText("")
            enableBackgroundColor(4)
            index = 4
            changeSubmitBtnColor()
        }
    }

    /**
     * The button turns blue only when all four slots hold text; this is only a visual hint, and
     * submitAnswer checks again for itself.
     */
    private fun changeSubmitBtnColor() {
        if (uiView.findViewById<TextView>(R.id.ansName1).text.isNotEmpty() &&
            uiView.findViewById<TextView>(R.id.ansName2).text.isNotEmpty() &&
            uiView.findViewById<TextView>(R.id.ansName3).text.isNotEmpty() &&
            uiView.findViewById<TextView>(R.id.ansName4).text.isNotEmpty()
        ) {
            uiView.findViewById<Button>(R.id.btn_submit)
                .setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn))
        } else {
            uiView.findViewById<Button>(R.id.btn_submit)
                .setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rounded_btn_exercise_bkg))
        }
    }

    /**
     * Scans the slots in order and returns the first empty one. It returns 5 when all are full,
     * which is the value that blocks the option handlers.
     */
    private fun getEmptyViewIndex(): Int {
        return if (uiView.findViewById<TextView>(R.id.ansName1).text.toString().isEmpty()) {
            1
        } else if (uiView.findViewById<TextView>(R.id.ansName2).text.toString().isEmpty()) {
            2
        } else if (uiView.findViewById<TextView>(R.id.ansName3).text.toString().isEmpty()) {
            3
        } else if (uiView.findViewById<TextView>(R.id.ansName4).text.toString().isEmpty()) {
            4
        } else
            5
    }

    /**
     * Writes into the slot named by index. Any other value, such as 5, writes nothing.
     */
    private fun fillTheText(text: String) {
        when (index) {
            1 -> {
                uiView.findViewById<TextView>(R.id.ansName1).setText(text)
            }
            2 -> {
                uiView.findViewById<TextView>(R.id.ansName2).setText(text)
            }
            3 -> {
                uiView.findViewById<TextView>(R.id.ansName3).setText(text)
            }
            4 -> {
                uiView.findViewById<TextView>(R.id.ansName4).setText(text)
            }
        }
    }

    /**
     * Matches the text against the current option labels and shows only the first match in order,
     * so when two options share the same text, the first one is shown even if the other was the
     * one used.
     */
    private fun enableViews(text: String) {
        if (text == uiView.findViewById<TextView>(R.id.option1TypeFour).text) {
            uiView.findViewById<TextView>(R.id.option1TypeFour).visibility = View.VISIBLE
        } else if (text == uiView.findViewById<TextView>(R.id.option2TypeFour).text) {
            uiView.findViewById<TextView>(R.id.option2TypeFour).visibility = View.VISIBLE
        } else if (text == uiView.findViewById<TextView>(R.id.option3TypeFour).text) {
            uiView.findViewById<TextView>(R.id.option3TypeFour).visibility = View.VISIBLE
        } else if (text == uiView.findViewById<TextView>(R.id.option4TypeFour).text) {
            uiView.findViewById<TextView>(R.id.option4TypeFour).visibility = View.VISIBLE
        } else if (text == uiView.findViewById<TextView>(R.id.option5TypeFour).text) {
            uiView.findViewById<TextView>(R.id.option5TypeFour).visibility = View.VISIBLE
        }
    }

    /**
     * Resets all four slots to the plain background and then highlights slot i. It also points
     * word at that slot's expected word, so the speaker plays the prompt of the active row.
     */
    private fun enableBackgroundColor(i: Int) {
        uiView.findViewById<View>(R.id.view_bkg_1)
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg))
        uiView.findViewById<View>(R.id.view_bkg_2)
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg))
        uiView.findViewById<View>(R.id.view_bkg_3)
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg))
        uiView.findViewById<View>(R.id.view_bkg_4)
            .setBackground(ContextCompat.getDrawable(context!!, R.drawable.rounded_chat_bkg))

        // For i = 5 no slot is highlighted and word keeps its previous value, so the speaker is
        // set again to the last highlighted word's audio.
        when (i) {
            1 -> {
                (uiView.findViewById<View>(R.id.view_bkg_1)
                    .setBackground(ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)))
                word = wordExercise?.answer
            }
            2 -> {
                (uiView.findViewById<View>(R.id.view_bkg_2)
                    .setBackground(ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)))
                word = wordExercise?.wrongAnswers!![0]
            }
            3 -> {
                (uiView.findViewById<View>(R.id.view_bkg_3)
                    .setBackground(ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)))
                word = wordExercise?.wrongAnswers!![1]
            }
            4 -> {
                (uiView.findViewById<View>(R.id.view_bkg_4)
                    .setBackground(ContextCompat.getDrawable(context!!, R.drawable.highlight_bkg)))
                word = wordExercise?.wrongAnswers!![2]
            }
        }
        var uris = ArrayList<Uri>()
        // Fails if word is null, so the exercise must have an answer and, for slots 2 to 4, wrong
        // answers.
        uris.add(Uri.parse(word!!.wordByFormLocalAudio()))
        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setUris(uris)
    }

    /**
     * The button label stores the stage. Once it reads lang_next, a tap reports completion with
     * true, whatever the grading result was.
     */
    private fun submitAnswer() {
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (uiView.findViewById<Button>(R.id.btn_submit).text == this@VocabExerciseTypeFourFragment.getText(R.string.lang_next)) {
                listener?.onQuestionCompleted(true)
            } else {

                // Grading needs all four slots filled; otherwise an alert is shown and the stage
                // does not change.
                if (uiView.findViewById<TextView>(R.id.ansName1).text.isEmpty() ||
                    uiView.findViewById<TextView>(R.id.ansName2).text.isEmpty() ||
                    uiView.findViewById<TextView>(R.id.ansName3).text.isEmpty() ||
                    uiView.findViewById<TextView>(R.id.ansName4).text.isEmpty()
                ) {
                    Utils.showAlertDialog(activity!!, getString(R.string.lang_match_answers))
                    return@setOnClickListener
                }

                // The label switches before grading, so any later tap on the button completes the
                // question.
                uiView.findViewById<Button>(R.id.btn_submit).setText(this@VocabExerciseTypeFourFragment.getText(R.string.lang_next))
                uiView.findViewById<Button>(R.id.btn_submit)
                    .setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn))
                uiView.findViewById<Button>(R.id.btn_submit)
                    .setPadding(Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10), Utils.getPixelFromDP(activity!!, 50), Utils.getPixelFromDP(activity!!, 10))
                // Every slot is first marked wrong, and each correctly filled slot below then
                // overwrites its own background and icon.
                setBackgroundImage()

                // The four expected words, in slot order, which the matcher searches through.
                var selectedAnswers: ArrayList<Word> = ArrayList()
                if (wordExercise?.answer != null) {
                    selectedAnswers.add(wordExercise?.answer!!)
                }
                selectedAnswers.add(wordExercise?.wrongAnswers!![0])
                selectedAnswers.add(wordExercise?.wrongAnswers!![1])
                selectedAnswers.add(wordExercise?.wrongAnswers!![2])
                // Also accepts another option that shares the expected word's translation
                val matcher = { text: String, expected: Word? ->
                    selectedAnswers.any {
                        // For example, if two expected words have the same translation and the
                        // learner puts them in each other's slots, each slot still counts as
                        // correct, because the placed word is found among the expected words with
                        // the matching translation.
                        it.wordByForm() == text && it.localWordByForm() == expected?.localWordByForm()
                    }
                }

                // Slot 1 is correct when it holds the answer's form, or another expected word with
                // the same translation.
                val ansIsCorrect1 = if (uiView.findViewById<TextView>(R.id.ansName1).text == (wordExercise?.answer?.wordByForm()) ||
                    matcher(uiView.findViewById<TextView>(R.id.ansName1).text.toString(), wordExercise?.answer)
                ) {
                    uiView.findViewById<View>(R.id.view_bkg_1).setBackground(ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg))
                    uiView.findViewById<ImageView>(R.id.imgTick1).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                    true
                } else {
                    false
                }

                // Slots 2 to 4 are graded against wrongAnswers 0 to 2 in turn, matching the rows
                // set in setQuestionsAndOptions.
                val ansIsCorrect2 = if (uiView.findViewById<TextView>(R.id.ansName2).text == (wordExercise?.wrongAnswers!![0].wordByForm()) ||
                    matcher(uiView.findViewById<TextView>(R.id.ansName2).text.toString(), wordExercise?.wrongAnswers!![0])
                ) {
                    uiView.findViewById<View>(R.id.view_bkg_2).setBackground(ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg))
                    uiView.findViewById<ImageView>(R.id.imgTick2).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                    true
                } else {
                    false
                }

                val ansIsCorrect3 = if (uiView.findViewById<TextView>(R.id.ansName3).text == (wordExercise?.wrongAnswers!![1].wordByForm()) ||
                    matcher(uiView.findViewById<TextView>(R.id.ansName3).text.toString(), wordExercise?.wrongAnswers!![1])
                ) {
                    uiView.findViewById<View>(R.id.view_bkg_3).setBackground(ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg))
                    uiView.findViewById<ImageView>(R.id.imgTick3).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                    true
                } else {
                    false
                }

                val ansIsCorrect4 = if (uiView.findViewById<TextView>(R.id.ansName4).text == (wordExercise?.wrongAnswers!![2].wordByForm()) ||
                    matcher(uiView.findViewById<TextView>(R.id.ansName4).text.toString(), wordExercise?.wrongAnswers!![2])
                ) {
                    uiView.findViewById<View>(R.id.view_bkg_4).setBackground(ContextCompat.getDrawable(context!!, R.drawable.correct_answer_bkg))
                    uiView.findViewById<ImageView>(R.id.imgTick4).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.correct_icon))
                    true
                } else {
                    false
                }

                // Only one sound plays per submission: the correct sound when all four slots pass,
                // and the wrong sound otherwise.
                if (!ansIsCorrect1 || !ansIsCorrect2 || !ansIsCorrect3 || !ansIsCorrect4) {
                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)
                } else {
                    Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                }
            }
        }
    }

    /**
     * Also makes all four tick icons visible; before the first submit they are not set visible by
     * this class.
     */
    private fun setBackgroundImage() {
        uiView.findViewById<View>(R.id.view_bkg_1).setBackground(ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg))
        uiView.findViewById<ImageView>(R.id.imgTick1).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        uiView.findViewById<View>(R.id.view_bkg_2).setBackground(ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg))
        uiView.findViewById<ImageView>(R.id.imgTick2).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        uiView.findViewById<View>(R.id.view_bkg_3).setBackground(ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg))
        uiView.findViewById<ImageView>(R.id.imgTick3).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        uiView.findViewById<View>(R.id.view_bkg_4).setBackground(ContextCompat.getDrawable(context!!, R.drawable.wrong_answer_bkg))
        uiView.findViewById<ImageView>(R.id.imgTick4).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.wrong_icon))
        uiView.findViewById<ImageView>(R.id.imgTick1).visibility = View.VISIBLE
        uiView.findViewById<ImageView>(R.id.imgTick2).visibility = View.VISIBLE
        uiView.findViewById<ImageView>(R.id.imgTick3).visibility = View.VISIBLE
        uiView.findViewById<ImageView>(R.id.imgTick4).visibility = View.VISIBLE

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment that implements the listener wins over an activity that also
        // implements it.
        if (parentFragment is ExerciseQuestionListener) {
            this.listener = parentFragment as ExerciseQuestionListener
        } else if (context is ExerciseQuestionListener) {
            this.listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Packs the arguments that onCreate reads. The exercise is required, while lesson may be
         * null.
         */
        @JvmStatic
        fun newInstance(
            wordExercise: WordExercise,
            lesson: Lesson?,
            wordListId: String,
            isReattempt: Boolean) =
            VocabExerciseTypeFourFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("wordExercise", wordExercise)
                    putParcelable("lesson", lesson)
                    putBoolean("is_reattempt", isReattempt)
                    putString("wordListId", wordListId)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK shows the coachmark, passing true; any other result
        // is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
            super.showCoachmark(true)
    }
}
