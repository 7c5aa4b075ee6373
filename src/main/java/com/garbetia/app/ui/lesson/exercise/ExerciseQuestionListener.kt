/*
 * Callbacks a question screen uses to report completion with a correctness flag, or cancellation.
 */
package com.garbetia.app.ui.lesson.exercise

interface ExerciseQuestionListener{
    fun onQuestionCompleted(bool:Boolean)
    fun onQuestionCancelled()
}
