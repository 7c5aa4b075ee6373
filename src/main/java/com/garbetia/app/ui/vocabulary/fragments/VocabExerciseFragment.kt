/*
 * Runs one vocabulary test component: it fetches the component's word exercises, shows each in a
 * child fragment picked by template type, then replays the ones answered wrong before reporting
 * completion. Arguments written by newInstance are read in onCreate, and onCreateView starts the
 * fetch. The fetch callback stores the list and calls showNextExercise. Each onQuestionCompleted
 * call records a wrong first-pass answer and advances through showNextExercise again. Progress is
 * written to the shared ExerciseFragment.oldProgress and pushed to the current child. The host
 * activity must implement LessonComponentListener, which receives start, completion and cancel
 * events.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.WordListServices
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseQuestionListener
import com.garbetia.app.ui.mastery.MasteryDialog
import com.garbetia.app.ui.vocabulary.VocabBase
import com.garbetia.app.utility.Utils

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"
private const val IS_MASTERY = "isMastery"

class VocabExerciseFragment : Fragment(), ExerciseQuestionListener {

    private var lesson: Lesson? = null
    private var componentId: String? = null

    /**
     * Index of this component, sent back in every listener callback.
     */
    internal var componentIndex = 0
    /**
     * Selects the mastery fetch and analytics variant and makes the fetch callback show
     * MasteryDialog.
     */
    internal var isMastery = false

    internal var listener: LessonComponentListener? = null

    private var uiView: View? = null
    internal var wordExerciseList = arrayListOf<WordExercise>()
    /**
     * First-pass exercises answered wrong, appended in onQuestionCompleted; each is served once
     * more after the main list ends.
     */
    private var wrongQuestionList = arrayListOf<WordExercise>()

    private val wordListServices = WordListServices()

    /**
     * Starts at -1 so the first increment in showNextExercise lands on 0; it keeps growing past
     * the list size during the second pass.
     */
    private var currentIndex = -1
    private var wrongQuestionIndex = -1

    /**
     * Set once the main list is exhausted and never cleared; after that, results are no longer
     * recorded as wrong.
     */
    private var wrongQuestionFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the shared progress value so a new component starts from 0.
        ExerciseFragment.oldProgress = 0
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            componentId = it.getString(COMPONENT)
            componentIndex = it.getInt(INDEX)
            isMastery = it.getBoolean(IS_MASTERY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiView = inflater.inflate(R.layout.fragment_vocab_exercise, container, false)
        loadWordExercises()
        return uiView
    }

    private fun loadWordExercises() {
        val progressDialog = Utils.showProgressBarFragment(this)
        lesson?.let {
            // componentId!! throws if the component argument was absent.
            LessonComponentEvents.sharedInstance.startTest(componentId!!, isMastery, it)
        }
        wordListServices.fetchWordExercises(componentId!!, isMastery) { list, error ->
            if (!isAdded) return@fetchWordExercises
            // The callback may run after the fragment is removed, so the isAdded check returns
            // before the dialog or activity is touched.
            progressDialog.dismiss()
            if(list == null) {
                // A null list with an error shows an alert whose button cancels the component; a
                // null list without an error just returns.
                if(error != null) {
                    Utils.showAlertDialog(activity!!, error, DialogInterface.OnClickListener { _, _ ->
                        listener?.onComponentCancelled(componentIndex,null)
                    })
                }
                return@fetchWordExercises
            }
            wordExerciseList = list
            // Moves currentIndex from -1 to 0 and shows the first exercise.
            showNextExercise()
            if(isMastery) {
                val masteryDialog = MasteryDialog.newInstance()
                masteryDialog.showNow(childFragmentManager, "masteryDialog")
            }
        }

    }

    /**
     * this is the logic to show exercise
     * a list contain all the exercises
     * a list contain wrong exercises - questions
     * wrong question flag - tells whether the wrong questions are being served
     * if flag is false - continue serving exercises
     * wrong question index - position in the wrong questions list
     */
    internal fun showNextExercise() {
        currentIndex++
        if(currentIndex < wordExerciseList.size) {
            val wordExercise = wordExerciseList[currentIndex]
            openExercise(wordExercise)
            // Only first-pass questions raise onComponentStarted, with the answer's id.
            listener?.onComponentStarted(componentIndex, wordExercise.answer.id)
        } else {
            wrongQuestionFlag = true
            wrongQuestionIndex++
            if(wrongQuestionIndex < wrongQuestionList.size) {
                val wrongQuestion = wrongQuestionList[wrongQuestionIndex]
                openExercise(wrongQuestion)
            } else {
                lesson?.let {
                    val totalQueCount = wordExerciseList.size
                    val wrongQueCount = wrongQuestionList.size
                    // Score is total minus wrong, e.g. 10 exercises with 2 wrong reports 8 of 10.
                    LessonComponentEvents.sharedInstance.endTest(componentId!!, isMastery, totalQueCount - wrongQueCount, totalQueCount, it)
                }
                listener?.onComponentCompleted(componentIndex)
            }
        }

        // The replace in createFragment is committed asynchronously, so the last child may still
        // be the previously shown one; an empty child list or a child that is not VocabBase
        // throws, and the catch then skips the progress update.
        try {
            val fragment = childFragmentManager.fragments.last() as VocabBase
            val progress =
                    if(wrongQuestionFlag) {
                        // First pass gives (currentIndex / size) × 80, e.g. 0, 8, …, 72 for 10
                        // exercises; with 2 wrong, the second pass gives 80, 90, then 100 at
                        // completion, and 100 at once when nothing was wrong.
                        if(wrongQuestionList.size == 0) 100 else (((wrongQuestionIndex.toFloat() / wrongQuestionList.size) * 20) + 80).toInt()
                    } else ((currentIndex.toFloat() / wordExerciseList.size) * 80).toInt()

            ExerciseFragment.oldProgress = progress
            fragment.updateProgress(progress)
        } catch (e: Exception) {

        }
    }

    private fun openExercise(wordExercise: WordExercise) {
        val fragment =
            when (wordExercise.template.type) {
                // Types 4, 5 and any unlisted type use TypeOne, 6 and 8 use TypeThree, 7 uses
                // TypeFour; each child receives the current wrongQuestionFlag.
                4 -> VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
                5 -> VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
                6 -> VocabExerciseTypeThreeFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
                7 -> VocabExerciseTypeFourFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
                8 -> VocabExerciseTypeThreeFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
                else -> VocabExerciseTypeOneFragment.newInstance(wordExercise, lesson, componentId!!, wrongQuestionFlag)
            }
        createFragment(fragment)
    }

    private fun createFragment(fragment: Fragment) {
        // Replace keeps a single exercise in the container; commitAllowingStateLoss lets the
        // commit proceed even after state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.word_exercise_container, fragment).commitAllowingStateLoss()
    }

    override fun onQuestionCancelled() {
        listener?.onComponentCancelled(componentIndex,null)
    }

    override fun onQuestionCompleted(bool: Boolean) {
        if(!wrongQuestionFlag) {
            if(!bool) {
                // Only first-pass wrong answers are recorded, so second-pass results of either
                // value just advance and no question is replayed twice.
                wrongQuestionList.add(wordExerciseList[currentIndex])
            }
        }

        showNextExercise()
    }

    companion object {
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int, isMastery: Boolean) =
                VocabExerciseFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(LESSON, lesson)
                        putString(COMPONENT, component)
                        putInt(INDEX, index)
                        putBoolean(IS_MASTERY, isMastery)
                    }
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is LessonComponentListener) {
            // The activity is kept as listener; any other host makes attach throw.
            listener = context
        } else {
            throw RuntimeException("$context must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks arriving after detach do nothing through the safe calls.
        listener = null
    }
}
