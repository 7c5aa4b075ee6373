/*
 * Runs one lesson component as a sequence of exercise questions. It fetches the question packages,
 * shows each one in a child fragment, and once the main list is done replays every question
 * answered wrongly, one time each. Child question screens report back through
 * ExerciseQuestionListener, and onQuestionCompleted always continues through showNextExercise. The
 * host activity must implement LessonComponentListener and receives start, cancel and completion
 * events. Progress is kept in the companion-level oldProgress: the main pass fills 0–80 and the
 * replay fills 80–100.
 */
package com.garbetia.app.ui.lesson.exercise

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.core.services.ExerciseServices
import com.garbetia.app.ui.lesson.LessonComponentListener
import com.garbetia.app.ui.mastery.MasteryDialog
import com.garbetia.app.utility.Utils

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val LESSON = "lesson"
private const val COMPONENT = "component"
private const val INDEX = "index"
private const val IS_MASTERY = "isMastery"

class ExerciseFragment : Fragment(), ExerciseQuestionListener {
    private var componentId: String? = null
    internal var componentIndex: Int = 0
    internal var listener: LessonComponentListener? = null
    internal var isMastery  = false

    private var lesson : Lesson? = null
    internal var exerciseList = ArrayList<QuestionPackage>()
    private var wrongQuestionList = ArrayList<QuestionPackage>()
    /**
     * Turns true once the main list is exhausted and never turns back, which stops
     * onQuestionCompleted from recording wrong answers during the replay.
     */
    private var wrongQuestionFlag = false
    private val exerciseServices = ExerciseServices()
    /**
     * Starts at -1 so the first showNextExercise call increments it to 0.
     */
    var currentIndex = -1
    /**
     * Also starts at -1, and only advances after currentIndex has passed the end of exerciseList.
     */
    var wrongQuestionIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // oldProgress lives in the companion and is shared across instances, so each new exercise
        // run resets it.
        oldProgress = 0
        arguments?.let {
            lesson = it.getParcelable(LESSON)
            componentId = it.getString(COMPONENT)
            componentIndex = it.getInt(INDEX)
            isMastery = it.getBoolean(IS_MASTERY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_exercise, container, false)
        loadExercises(view)
        return view
    }

    private fun loadExercises(view: View) {
        val progressDialog = Utils.showProgressBarFragment(this)

        lesson?.let {
            // A missing component argument makes the !! throw here, before the fetch starts.
            LessonComponentEvents.sharedInstance.startTest(componentId!!, isMastery, it)
        }

        exerciseServices.fetchExercise(componentId!!, isMastery , lesson?.module) { exercises: ArrayList<QuestionPackage>?, errorMessage : String?->
            if (!isAdded) return@fetchExercise
            progressDialog.dismiss()
            when {
                ((exercises == null) && (errorMessage != null)) -> {
                    // Confirming the error alert cancels the whole component.
                    Utils.showAlertDialog(activity!!, errorMessage, DialogInterface.OnClickListener { _, _ ->
                        listener?.onComponentCancelled(componentIndex, null)
                    })
                }
                ((exercises == null) && (errorMessage == null))-> {
                    //Do nothing
                }
                else-> {
                    // Reached whenever exercises is non-null, even if an error message came with
                    // it.
                    exerciseList = exercises!!
                    showNextExercise()
                    if(isMastery){
                        // showNow commits synchronously, so the mastery dialog is on top of the
                        // first question straight away.
                        val masteryDialog = MasteryDialog.newInstance()
                        masteryDialog.showNow(childFragmentManager, "masteryDialog")
                    }
                }
            }

        }
    }

    internal fun showNextExercise() {
        currentIndex ++
        if(currentIndex < exerciseList.size) {
            val qp = exerciseList[currentIndex]
            openExercise(qp, wrongQuestionFlag)
            listener?.onComponentStarted(componentIndex, qp.id)
        }
        else {
            // Main list exhausted: from here on, only previously wrong questions are shown.
            wrongQuestionFlag = true
            wrongQuestionIndex ++
            if(wrongQuestionIndex < wrongQuestionList.size){
                openExercise(wrongQuestionList[wrongQuestionIndex], wrongQuestionFlag)
            } else {
                if (lesson != null) {
                    // The score counts questions right on the first try; for example, 10 questions
                    // with 3 wrong reports 7 of 10.
                    LessonComponentEvents.sharedInstance.endTest(componentId!!, isMastery, exerciseList.size - wrongQuestionList.size, exerciseList.size, lesson!!)
                }
                listener?.onComponentCompleted(componentIndex)
            }
        }
        // fragments.last() throws on an empty list and the cast throws if the last child is not a
        // BaseExerciseFragment. Either exception is swallowed, so progress is simply not updated.
        try {
            val fragment = (childFragmentManager.fragments.last() as BaseExerciseFragment)
            // For example, with 10 questions and currentIndex 4, progress is 4/10·80 = 32. With 4
            // wrong questions and wrongQuestionIndex 1, it is 80+1/4·20 = 85. When there are no
            // wrong questions, it is 100.
            oldProgress = ((if (wrongQuestionFlag) {
                if (wrongQuestionList.size == 0) {
                    100.0
                } else {
                    (80 + (wrongQuestionIndex.toFloat() / wrongQuestionList.size) * 20)
                }
            } else {
                (currentIndex.toFloat()/ exerciseList.size) * 80
            })).toInt()

            fragment.updateProgress(oldProgress)
        } catch (e: Exception){

        }
    }

    private fun openExercise(questionPackage: QuestionPackage, isWrongQuestionFlag : Boolean) {

        // Template types 1–3 map to dedicated fragments. Any other type, including a null
        // template, goes to Utils.getExerciseFragment, which needs lesson to be non-null.
        val fragment: Fragment = when (questionPackage.template?.type) {
            1 -> ExerciseFactory().newInstance(GrammarAndConversationExerciseTypeOneFragment(), questionPackage.question()!!, lesson, questionPackage,isWrongQuestionFlag)
            2 -> ExerciseFactory().newInstance(ConversationExerciseTypeTwoFragment(), questionPackage.question()!!, lesson, questionPackage,isWrongQuestionFlag)
            3 -> ExerciseFactory().newInstance(ConversationExerciseTypeThreeFragment(), questionPackage.question()!!, lesson, questionPackage, isWrongQuestionFlag)
            else -> {
                Utils.getExerciseFragment(questionPackage, isWrongQuestionFlag , false, lesson!!, this)

            }
        }

        createFragment(fragment)
    }

    private fun createFragment(fragment: Fragment) {
        // replace keeps exactly one question in the container. commitAllowingStateLoss lets a late
        // fetch callback still commit after the state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.exercise_fragment_container, fragment).commitAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context without LessonComponentListener throws, so the host must
        // implement it.
        if (context is LessonComponentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LessonComponentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once cleared, any callback that arrives after detach becomes a no-op.
        listener = null
    }

    override fun onQuestionCancelled() {
        listener?.onComponentCancelled(componentIndex, null)
    }

    override fun onQuestionCompleted(bool: Boolean) {
        // Only a wrong answer in the main pass is queued, which bounds the replay to one attempt
        // per question.
        if (!wrongQuestionFlag && !bool) {
            wrongQuestionList.add(exerciseList[currentIndex])
        }
        showNextExercise()
    }

    companion object {

        var oldProgress : Int = 0
        @JvmStatic
        fun newInstance(lesson: Lesson, component: String, index: Int ,isMastery : Boolean ) =
                ExerciseFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(LESSON, lesson)
                        putString(COMPONENT, component)
                        putInt(INDEX, index)
                        putBoolean(IS_MASTERY, isMastery)
                    }
                }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 with RESULT_OK is forwarded, and it goes to every child fragment.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            childFragmentManager.fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

}
