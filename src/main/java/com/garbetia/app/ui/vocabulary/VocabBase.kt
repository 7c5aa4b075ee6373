/*
 * Base fragment that keeps a reference to an exercise header and drives the progress bar inside
 * it. setHeader must run before updateProgress or hideProgress, because both read the lateinit
 * header field and would throw UninitializedPropertyAccessException otherwise.
 */
package com.garbetia.app.ui.vocabulary

import android.view.View

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.garbetia.app.R
import com.garbetia.app.ui.coachmark.CoachMarkFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseFragment
import com.garbetia.app.ui.lesson.exercise.ExerciseHeaderComponent

open class VocabBase: CoachMarkFragment() {
    private lateinit var headerComponent : ExerciseHeaderComponent

    fun setHeader(headerComponent: ExerciseHeaderComponent) {
        this.headerComponent = headerComponent
        // The bar starts from ExerciseFragment.oldProgress instead of zero.
        headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar)
            .progress = ExerciseFragment.oldProgress.toFloat()
    }

    fun updateProgress(percent: Int) {
        // The value is passed through unchanged as a float, so 40 becomes 40.0f, with no range
        // check here.
        headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar)
            .progress = percent.toFloat()
    }


    /**
     * A function used to hide the progress bar in the header component of this screen
     *
     * @see updateProgress
     */
    fun hideProgress() {
        val progress = headerComponent.findViewById<RoundCornerProgressBar>(R.id.newProgressbar)
        progress.visibility = View.INVISIBLE
    }
}
