/*
 * Shows one vocabulary multiple-choice question, asked either with the answer's image (template
 * type 4) or with its word (type 5), and collects and submits the user's pick. newInstance packs
 * the exercise, lesson and flags into arguments, and onCreate reads them back. onCreateView then
 * builds the screen through loadUI. A tap on a choice stores it in answer, and the single submit
 * button works in two phases: the first press sends the pick through ExerciseServices, then
 * relabels the button, locks the grid and plays a sound; the next press reports the result to the
 * ExerciseQuestionListener attached in onAttach.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.lesson.exercise.ExerciseHeaderComponent
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.vocabulary.VocabBase
import com.garbetia.app.ui.vocabulary.adapters.VocabExerciseTypeOneAdapter
import com.garbetia.app.ui.vocabulary.adapters.VocabExerciseTypeTwoAdapter
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

/**
 * A simple [Fragment] subclass.
 * Use the [VocabExerciseTypeOneFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class VocabExerciseTypeOneFragment : VocabBase() {
    /**
     * Read from arguments in onCreate; when null, showQuestionType skips everything and the grid
     * stays empty.
     */
    private var wordExercise: WordExercise? = null
    /**
     * Only one of these two adapters is ever initialized, chosen by template type; the submit
     * callback repeats the same type check so it never touches the uninitialized one.
     */
    private lateinit var oneAdapter: VocabExerciseTypeOneAdapter
    private lateinit var twoAdapter: VocabExerciseTypeTwoAdapter
    private var listener: ExerciseQuestionListener? = null
    /**
     * Holds the correct word plus all wrong answers in shuffled order, and is cleared and refilled
     * each time showQuestionType runs.
     */
    private var wordList = ArrayList<Word>()
    private val exerciseServices = ExerciseServices()
    private var isReattempt: Boolean = false
    private var wordListId = ""
    private var lesson: Lesson? = null
    /**
     * The word the user last tapped; it stays null until a choice is made, and submit refuses to
     * send while it is null.
     */
    private var answer: Word? = null
    private var isFromMastery = false
    private lateinit var uiView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wordExercise = it.getParcelable("wordExercise")
            lesson = it.getParcelable("lesson")
            // The !! throws if the key is absent; newInstance always puts it, so creating the
            // fragment any other way must supply it too.
            wordListId = it.getString("wordListId")!!
            isReattempt = it.getBoolean("is_reattempt")
            isFromMastery = it.getBoolean("fromMastery")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_vocab_exercise_type_one, container, false)
        // Stored before loadUI because every helper finds its views through uiView rather than a
        // parameter.
        uiView = view
        setHeader(uiView.findViewById<ExerciseHeaderComponent>(R.id.exerciseHeader))
        loadUI()
        return uiView
    }

    /**
     * Each step reads uiView, so loadUI may only run after onCreateView assigns it; submitAnswer
     * just installs a listener and does no work until a press.
     */
    private fun loadUI() {
        setFonts()
        showTitles()
        setOnClickListeners()
        showQuestionType()
        submitAnswer()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The coachmark is shown here with false, and with true again from onActivityResult, only
        // when uploadCoachmarks returns true for this key.
        if (super.uploadCoachmarks("ExerciseFragment")) {
            showCoachmark(false)
        }
    }


    private fun setFonts() {
        uiView.findViewById<TextView>(R.id.firstTitleVocab).typeface =
            TYLanguageSettings.sharedInstance.langBoldFont()
        uiView.findViewById<TextView>(R.id.secondTitleVocab).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        // The question text gets a fixed app font instead of the language font used by the titles;
        // activity!! throws if the fragment is detached.
        uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo).typeface = ResourcesCompat.getFont(
            activity!!.applicationContext, R.font.ty_sofia_pro_regular
        )
    }

    private fun showTitles() {
        //First title- Typeone
        val mFirstTitle: String? = wordExercise?.template?.firstTitle?.localText
        // Prefers localText and falls back to text when localText is null or empty, so a localText
        // of "" shows text instead.
        if (mFirstTitle != null && mFirstTitle.isNotEmpty()) {
            uiView.findViewById<TextView>(R.id.firstTitleVocab).text = mFirstTitle
        } else {
            uiView.findViewById<TextView>(R.id.firstTitleVocab).text =
                wordExercise?.template?.firstTitle?.text
        }
        //Second Title- type one
        val mSecondTitle: String? = wordExercise?.template?.secondTitle?.localText
        if (mSecondTitle != null && mSecondTitle.isNotEmpty()) {
            uiView.findViewById<TextView>(R.id.secondTitleVocab).text = mSecondTitle
        } else {
            uiView.findViewById<TextView>(R.id.secondTitleVocab).text =
                wordExercise?.template?.secondTitle?.text
        }
    }

    private fun setOnClickListeners() {
        uiView.findViewById<ImageView>(R.id.img_dashboard_grammar_exercise).setOnClickListener {
            listener?.onQuestionCancelled()
        }

        uiView.findViewById<ImageView>(R.id.helperYak).setOnClickListener {
            Utils.openContextualHelpActivity(this)
        }
    }

    private fun showQuestionType() {
        if (wordExercise != null) {
            // Flags the correct word before the shuffle so the flag travels with it; submit later
            // sends the tapped word's flag and picks the sound from it, while wrong answers keep
            // whatever flag they came with.
            wordExercise!!.answer.isAnswerCorrect = true
            wordList.clear()
            wordList.add(wordExercise!!.answer)
            wordList.addAll(wordExercise!!.wrongAnswers)
            // Shuffling varies where the correct answer sits; for example, three wrong answers
            // give four cells laid out as two rows in the two-column grid.
            wordList.shuffle()
            // Type 4 asks with the answer's image, type 5 with its word
            when {
                wordExercise?.template?.type == 4 -> {
                    uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion).visibility = View.VISIBLE
                    uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo).visibility = View.GONE
                    ImageLoader.get().load(wordExercise!!.answer.image)
                        .placeholder(R.drawable.place_holder)
                        .into(uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion))
                    uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).layoutManager =
                        GridLayoutManager(activity, 2)
                    // Each cell click is forwarded to answerItemClicked with the tapped word.
                    oneAdapter = VocabExerciseTypeOneAdapter(wordList, activity!!, false) {
                        answerItemClicked(it)
                    }
                    uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).adapter =
                        oneAdapter
                }
                // Any type other than 4 or 5 leaves the grid with no adapter and neither adapter
                // initialized.
                wordExercise?.template?.type == 5 -> {
                    uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo).visibility = View.VISIBLE
                    uiView.findViewById<ImageView>(R.id.imgTypeOneQuestion).visibility = View.GONE
                    uiView.findViewById<TextView>(R.id.txtQuestionTypeTwo).text =
                        wordExercise!!.answer.eWord

                    uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).layoutManager =
                        GridLayoutManager(activity, 2)
                    twoAdapter = VocabExerciseTypeTwoAdapter(wordList, activity!!, false) {
                        answerItemClicked(it)
                    }
                    uiView.findViewById<RecyclerView>(R.id.recyclerViewVocabExerciseTypeOne).adapter =
                        twoAdapter
                }
            }

        }
    }

    /**
     * A later tap overwrites the earlier one; the submit background is switched to the ready look
     * and is not switched back here.
     */
    private fun answerItemClicked(word: Word) {
        answer = word

        uiView.findViewById<Button>(R.id.btn_submit).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.blue_submit_btn)
    }

    private fun submitAnswer() {
        // One listener serves both phases, and the phase is decided only by the button's current
        // label.
        uiView.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val submitBtn = uiView.findViewById<Button>(R.id.btn_submit)
            // The label becomes lang_next only after a successful submit, so this branch reports
            // the outcome, judged by comparing the ids of the tapped word and the exercise answer.
            if (submitBtn.text == (getText(R.string.lang_next))) {
                if (wordExercise?.answer?.id == answer?.id) {
                    listener?.onQuestionCompleted(true)
                } else {
                    // Before a wrong result is reported, the selection flag is cleared on the
                    // tapped word.
                    answer?.isSelected = false
                    listener?.onQuestionCompleted(false)
                }
            } else {
                if (answer != null) {
                    // Without a lesson the press does nothing at all, not even showing a progress
                    // dialog.
                    val currentLesson = lesson ?: return@setOnClickListener
                    val progressDialog = Utils.showProgressBarFragment(this)

                    // The lesson id sent follows these rules: a word-list lesson sends null, and
                    // mastery sends "" even over that, so a word-list lesson opened from mastery
                    // sends "".
                    var lessonId: String? = currentLesson.lessonId
                    if (currentLesson.isWordList()) {
                        lessonId = null
                    }
                    if (isFromMastery) {
                        lessonId = ""
                    }
                    // Sends the correct word form, the whole exercise, the chosen word form and
                    // its correctness flag, the reattempt flag and the lesson's pitstop id.
                    exerciseServices.submitVocabAnswer(
                        lessonId,
                        wordListId,
                        wordExercise!!.answer!!.wordFormId!!,
                        wordExercise!!,
                        answer!!.wordFormId!!,
                        answer!!.isAnswerCorrect,
                        isReattempt,
                        lesson?.pitstopId
                    )
                    { data, error ->
                        if (!isAdded) return@submitVocabAnswer
                        // The callback can arrive after the fragment is removed; in that case the
                        // guard above returns before the dialog is dismissed.
                        progressDialog.dismiss()
                        // A non-null data counts as success; if both data and error are null, only
                        // the dialog goes away and the button keeps its submit label.
                        if (data != null) {
                            submitBtn.text = (getText(R.string.lang_next))
                            // The padding is converted from dp to pixels: 50 dp horizontal and 10
                            // dp vertical around the new label.
                            submitBtn.setPadding(
                                Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10),
                                Utils.getPixelFromDP(activity!!, 50),
                                Utils.getPixelFromDP(activity!!, 10)
                            )

                            // Locks the grid of the adapter built for this type, so no further
                            // choice changes the view after submitting.
                            if (wordExercise?.template?.type == 4) {
                                oneAdapter.setAnswerSubmitted(true)
                            } else if (wordExercise?.template?.type == 5) {
                                twoAdapter.setAnswerSubmitted(true)
                            }
                            // The sound follows the tapped word's flag, which showQuestionType set
                            // to true for the correct word.
                            if (answer!!.isAnswerCorrect) {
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
                        } else if (error != null) {
                            // Dismissing this alert cancels the whole question through the
                            // listener.
                            Utils.showAlertDialog(
                                activity!!,
                                error
                            ) { _, _ -> listener?.onQuestionCancelled() }
                        }
                    }
                } else {
                    Utils.showAlertDialog(activity!!, this.getString(R.string.lang_select_answer))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the activity as listener; if neither implements
        // the interface, attaching throws.
        listener = if (parentFragment is ExerciseQuestionListener) parentFragment as ExerciseQuestionListener
        else context as? ExerciseQuestionListener
            ?: throw RuntimeException(context.toString() + " must implement ExerciseQuestionListener")
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener turns every later listener?. call into a no-op once the fragment
        // is detached.
        listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK shows the coachmark again, this time with true.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            showCoachmark(true)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param wordExercise VocabExercise
         * @param wordListId to know the VocabFlow
         * @param lesson Lesson.
         * @return A new instance of fragment VocabExerciseTypeOneFragment.
         */
        @JvmStatic
        fun newInstance(
            wordExercise: WordExercise,
            lesson: Lesson?,
            wordListId: String,
            isReattempt: Boolean,
            fromMastery: Boolean = false
        ): VocabExerciseTypeOneFragment {
            // The keys written here must match the ones onCreate reads exactly; fromMastery
            // defaults to false when it is not passed.
            val fragment = VocabExerciseTypeOneFragment()
            val args = Bundle()
            args.putParcelable("wordExercise", wordExercise)
            args.putParcelable("lesson", lesson)
            args.putBoolean("is_reattempt", isReattempt)
            args.putString("wordListId", wordListId)
            args.putBoolean("fromMastery", fromMastery)
            fragment.arguments = args
            return fragment
        }
    }
}
