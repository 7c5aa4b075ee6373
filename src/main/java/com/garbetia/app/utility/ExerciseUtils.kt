package com.garbetia.app.utility

object ExerciseUtils {

    /**
     * The pre-test level from the share of correct answers: 0 below half (the lesson is taken from
     * the start), 1 below 80% (it starts at the review), 2 from 80% (it starts at the exercise).
     * No questions gives 0.
     */
    fun getPreTestLevel(score: Int, total: Int): Int {
        if (total <= 0) return 0
        val percent = score * 100 / total
        return when {
            percent < 50 -> 0
            percent < 80 -> 1
            else -> 2
        }
    }
}
