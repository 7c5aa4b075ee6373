/*
 * Attaches exercise arguments to a fragment the caller has already created and returns that same
 * instance.
 */
package com.garbetia.app.ui.lesson.exercise

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.Question
import com.garbetia.app.core.cache.models.QuestionPackage

class ExerciseFactory {

    /**
     * These are the keys under which newInstance stores each argument in the bundle.
     */
    companion object {
        const val QUESTION = "question"
        const val QUESTION_PACKAGE = "questionPackage"
        const val LESSON = "lesson"
        const val WRONG_QUESTION_FLAG = "wrongQuestionFlag"
        const val PRETEST = "PRETEST"
    }

    fun newInstance(
        fragment: Fragment,
        question: Question,
        lesson: Lesson?,
        questionPackage: QuestionPackage,
        flag: Boolean,
        isPreTest: Boolean = false
    ): Fragment {

        val bundle = Bundle()
        bundle.putParcelable(QUESTION, question)
        bundle.putParcelable(QUESTION_PACKAGE, questionPackage)
        bundle.putParcelable(LESSON, lesson)
        bundle.putBoolean(WRONG_QUESTION_FLAG, flag)
        bundle.putBoolean(PRETEST, isPreTest)
        // This replaces any arguments the fragment already had. A null lesson is stored as a null
        // entry, and isPreTest is false when omitted.
        fragment.arguments = bundle

        return fragment
    }
}
