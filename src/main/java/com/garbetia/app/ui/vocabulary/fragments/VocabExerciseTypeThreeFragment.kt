/*
 * Shows one multiple-choice vocabulary exercise. The correct word and the wrong answers from a
 * WordExercise are merged, shuffled and laid out in a two-column grid, using one of two adapters
 * chosen by the template type. Tapping a word stores it as the pending answer. The submit button
 * sends that answer through ExerciseServices; on success it relabels itself as the next button,
 * marks the adapter as submitted and plays a sound. A second tap reports the outcome to the
 * ExerciseQuestionListener found in onAttach. Arguments written by newInstance are read back in
 * onCreate under the same keys, before onCreateView builds the UI.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.customviews.ImageSpeakerLayout
import com.garbetia.app.ui.lesson.exercise.ExerciseHeaderComponent
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.vocabulary.VocabBase
import com.garbetia.app.ui.vocabulary.adapters.VocabExerciseTypeFiveAdapter
import com.garbetia.app.ui.vocabulary.adapters.VocabExerciseTypeThreeAdapter
import com.garbetia.app.utility.Utils

class VocabExerciseTypeThreeFragment : VocabBase() {
    /**
     * Only one of the two adapters is assigned: this one for template type 6, fiveAdapter for type
     * 8. Reading the unassigned lateinit adapter throws, so every use checks the same type first.
     */
    private lateinit var threeAdapter: VocabExerciseTypeThreeAdapter
    private lateinit var fiveAdapter: VocabExerciseTypeFiveAdapter
    private lateinit var uiView: View
    private var listener: ExerciseQuestionListener? = null
    private var lesson: Lesson? = null
    private var wordExercise: WordExercise? = null
    /**
     * Holds the correct word plus the wrong answers in shuffled order; it is the list handed to
     * whichever adapter is built.
     */
    private val wordList = arrayListOf<Word>()
    /**
     * The word most recently tapped; it stays null until a tap, and that null decides whether
     * submit sends an answer or asks the user to pick one.
     */
    private var answer: Word? = null
    private var wordListId = ""
    /**
     * When true, lessonId is sent as an empty string whatever the lesson holds.
     */
    private var isFromMastery = false
    val exerciseServices = ExerciseServices()

    private var isReattempt = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            wordExercise = this.getParcelable("wordExercise")
            lesson = this.getParcelable("lesson")
            // The !! requires the "wordListId" argument to be present; newInstance always puts it.
            wordListId = this.getString("wordListId")!!
            isReattempt = this.getBoolean("is_reattempt")
            isFromMastery = this.getBoolean("fromMastery")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        uiView = inflater.inflate(R.layout.fragment_vocab_exercise_type_three, container, false)

        val headerComponent = uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader)
        setHeader(headerComponent)

        // Runs only after uiView is assigned, because every step in loadUI looks up its views
        // inside uiView.
        loadUI()
        return uiView
    }

    private fun loadUI() {
        setFonts()
        showTitles()
        showQuestionType()
        submitAnswer()
        setOnClickListener()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coachmark is shown here with false; onActivityResult shows it with true after
        // request 101 returns OK.
        var showCoachAds = uploadCoachmarks("ExerciseFragment")
        if (showCoachAds){
            showCoachmark(false)
        }
    }

    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.firstTitleVocab).setTypeface(
            TYLanguageSettings.getSharedInstance()
                .langBoldFont()
        )
        uiView.findViewById<TextView>(R.id.secondTitleVocab).setTypeface(
            TYLanguageSettings.getSharedInstance()
                .langRegularFont()
        )
    }

    private fun setOnClickListener() {
        uiView.findViewById<ImageSpeakerLayout>(R.id.img_speaker).setWordExercise(wordExercise)

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }

        uiView.findViewById<ImageView>(R.id.img_dashboard_grammar_exercise).setOnClickListener {
            listener?.onQuestionCancelled()
        }
    }

    private fun showTitles() {
        // The localized title wins only when it is non-empty. For example, localText "" falls back
        // to text, and a null wordExercise ends up calling setText(null).
        if ((wordExercise?.template?.firstTitle?.localText?.isNotEmpty()) == true)
            uiView.findViewById<TextView>(R.id.firstTitleVocab)
                .setText(wordExercise?.template?.firstTitle?.localText)
        else
            uiView.findViewById<TextView>(R.id.firstTitleVocab)
                .setText(wordExercise?.template?.firstTitle?.text)
        if ((wordExercise?.template?.secondTitle?.localText?.isNotEmpty()) == true)
            uiView.findViewById<TextView>(R.id.secondTitleVocab)
                .setText(wordExercise?.template?.secondTitle?.localText)
        else
            uiView.findViewById<TextView>(R.id.secondTitleVocab)
                .setText(wordExercise?.template?.secondTitle?.text)
    }

    private fun showQuestionType() {
        wordExercise?.let {
            // The correct word is flagged so it can still be told apart after the shuffle.
            // Selection flags are cleared so that previously used Word objects start unselected.
            it.answer.isAnswerCorrect = true
            it.answer.isSelected = false
            wordList.add(it.answer)
            for (i in it.wrongAnswers) {
                i.isSelected = false
                wordList.add(i)
            }

            // With one correct and three wrong answers, this gives four items filling a 2×2 grid
            // in random positions.
            wordList.shuffle()
            // Type 6 uses the type-three grid and adapter, and type 8 uses the type-five ones. For
            // any other type, no adapter is attached and no visibility is changed.
            if (it.template?.type == 6) {
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeFive)
                    .visibility = View.GONE
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree)
                    .visibility = View.VISIBLE
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree)
                    .layoutManager = GridLayoutManager(activity, 2)
                // The click lambda forwards the tapped word, so the fragment, not the adapter,
                // holds the chosen answer.
                threeAdapter = VocabExerciseTypeThreeAdapter(wordList, activity!!,  false,
                    {
                        answerItemClicked(it)
                    })
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree).adapter =
                    threeAdapter

            } else if (it.template?.type == 8) {
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeThree)
                    .visibility = View.GONE
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeFive)
                    .visibility = View.VISIBLE
                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeFive)
                    .layoutManager = GridLayoutManager(activity, 2)
                fiveAdapter = VocabExerciseTypeFiveAdapter(wordList,activity!!, false, {
                    answerItemClicked(it)
                })

                uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeFive).adapter =
                    fiveAdapter
            }

        }
    }

    private fun submitAnswer() {
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Once an answer has been submitted, the submit button turns into the "next" button
            val nextText = uiView.findViewById<Button>(R.id.btn_submit)
            // The phase is read from the button label. Once it shows the next text, this tap
            // reports the result instead of submitting again.
            if (nextText.text == getText(R.string.lang_next)) {
                // Correctness is judged by matching ids between the chosen word and the exercise's
                // answer. A wrong choice has its selection cleared before false is reported.
                if (wordExercise?.answer?.id == answer?.id)
                    listener?.onQuestionCompleted(true)
                else {
                    answer?.isSelected = false
                    listener?.onQuestionCompleted(false)
                }
            } else if (answer != null) {
                val loading = Utils.showProgressBarFragment(this)
                // Without a lesson, the loader is dismissed and nothing is sent.
                val lessonCopy = lesson ?: run {
                    loading.dismiss()
                    return@setOnClickListener
                }
                // Ordinary lessons send their lessonId and word-list lessons send null. Mastery
                // then overrides both; for example, isWordList false with fromMastery true sends
                // "".
                var lessonId =
                    if (!lessonCopy.isWordList) {
                        lessonCopy.lessonId
                    } else{
                        null
                    }
                if (isFromMastery) {
                    lessonId = ""
                }

                // Sends the wordFormIds of the correct and chosen words. The callback gets either
                // a non-null result or an error message.
                exerciseServices.submitVocabAnswer(
                    lessonId,
                    wordListId,
                    wordExercise?.answer?.wordFormId!!,
                    wordExercise!!,
                    answer?.wordFormId!!,
                    answer!!.isAnswerCorrect,
                    isReattempt,
                    lesson?.pitstopId
                ) { result, errorMessage ->
                    if (activity == null) return@submitVocabAnswer
                    // The callback returns early once the fragment no longer has an activity, so
                    // no views or activity are touched after detachment.
                    loading.dismiss()
                    result?.let {
                        uiView.findViewById<Button>(R.id.btn_submit)
                            .setText(getText(R.string.lang_next))
                        // Padding is 50dp horizontally and 10dp vertically, converted to pixels
                        // for the current screen density.
                        uiView.findViewById<Button>(R.id.btn_submit).setPadding(
                            Utils.getPixelFromDP(activity!!, 50),
                            Utils.getPixelFromDP(activity!!, 10),
                            Utils.getPixelFromDP(activity!!, 50),
                            Utils.getPixelFromDP(activity!!, 10)
                        )
                        // Uses the same 6/8 mapping as showQuestionType, so only the adapter that
                        // was assigned is called.
                        if (wordExercise?.template?.type == 6) {
                            threeAdapter.setAnswerSubmitted(true)
                        } else if (wordExercise?.template?.type == 8) {
                            fiveAdapter.setAnswerSubmitted(true)
                        }


                        // The sound depends on the chosen word's flag, which was set true only for
                        // the exercise's correct answer.
                        if (answer!!.isAnswerCorrect)
                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.correctAudioFile)
                         else
                            Utils.playCorrectOrWrongAudioFile(activity!!, Utils.wrongAudioFile)

                    } ?: run {
                        // Failure with a message shows an alert whose button cancels the question.
                        // If both result and message are null, nothing happens and the button
                        // keeps its submit label.
                        errorMessage?.let { it1 ->
                            Utils.showAlertDialog(
                                activity!!,
                                it1,
                                DialogInterface.OnClickListener { _, _ ->
                                    listener?.onQuestionCancelled()
                                })
                        }
                    }
                }
            } else {
                // Reached when submit is tapped before any word has been chosen.
                Utils.showAlertDialog(activity!!, getString(R.string.lang_select_answer))
            }
        }
    }

    private fun answerItemClicked(item: Word) {
        answer = item
        // Switching to the blue drawable signals that an answer is selected. The click handler
        // does not depend on this, since it checks answer directly.
        uiView.findViewById<Button>(R.id.btn_submit)
            .background = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.blue_submit_btn
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the host activity. If neither implements the
        // listener, attaching fails with a RuntimeException.
        listener = when {
            parentFragment is ExerciseQuestionListener -> parentFragment as ExerciseQuestionListener
            context is ExerciseQuestionListener -> context
            else -> throw RuntimeException("$context must implement ExerciseQuestionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; every call goes through ?., so later clicks or callbacks reach no
        // listener.
        listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK re-shows the coachmark; all other results are
        // ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(true)
        }
    }

    companion object {
        /**
         * The argument keys must match those read in onCreate. fromMastery defaults to false, and
         * a null lesson leaves submit doing nothing.
         */
        @JvmStatic
        fun newInstance(wordExercise: WordExercise, lesson: Lesson?, wordListId: String,isReattempt : Boolean, fromMastery: Boolean = false) =
            VocabExerciseTypeThreeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("wordExercise", wordExercise)
                    putParcelable("lesson", lesson)
                    putBoolean("is_reattempt",isReattempt)
                    putString("wordListId",wordListId)
                    putBoolean("fromMastery", fromMastery)
                }
            }
    }

}
