/*
 * A compound header view that inflates exercise_header_component into itself. @JvmOverloads
 * provides the standard View constructors, so it can be declared in XML.
 */
package com.garbetia.app.ui.lesson.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garbetia.app.R

class ExerciseHeaderComponent @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.exercise_header_component, this, true)
    }
}
