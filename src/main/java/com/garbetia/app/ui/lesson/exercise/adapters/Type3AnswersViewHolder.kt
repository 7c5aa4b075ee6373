/*
 * Looks up an answer row's text view and tick icon once, when the holder is created, for reuse on
 * every bind.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class Type3AnswersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    //declare variables
    val txtExerciseAnswer: TextView = itemView.findViewById(R.id.txtAnswer)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTick)
}
