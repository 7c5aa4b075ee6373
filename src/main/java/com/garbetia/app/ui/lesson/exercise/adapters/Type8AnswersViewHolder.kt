/*
 * Caches an answer row's text and tick icon views when the holder is built; the `!!` makes a
 * missing view throw here instead of later.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class Type8AnswersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    //declare variables
    val txtExerciseAnswer: TextView = itemView.findViewById<TextView>(R.id.txtAnswer)!!
    val answerIcon: ImageView = itemView.findViewById<ImageView>(R.id.imgTick)!!

}
