/*
 * Holds an answer row's text and tick views, picking phonics or standard view ids by the
 * constructor flag.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

class AnswersViewHolder(itemView: View, var isPhonicesExercise: Boolean): RecyclerView.ViewHolder(itemView)  {
    /**
     * Lookups run at construction, so if the layout lacks the chosen id the !! throws at once.
     */
    val txtExerciseAnswer: TextView = if(isPhonicesExercise){
        itemView.findViewById<TextView>(R.id.txtPhonicsAnswer)!!
    } else {
        itemView.findViewById<TextView>(R.id.txtAnswer)!!
    }
    val answerIcon: ImageView = if(isPhonicesExercise){
        itemView.findViewById<ImageView>(R.id.imgPhonicsTick)!!
    } else {
        itemView.findViewById<ImageView>(R.id.imgTick)!!
    }
}
