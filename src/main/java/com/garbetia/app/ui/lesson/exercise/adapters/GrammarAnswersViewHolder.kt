/*
 * Holds one answer row and looks up its answer text and tick image once, when the holder is built,
 * so binding code can reuse them.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class GrammarAnswersViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val txtExerciseAnswer : TextView = itemView.findViewById<TextView>(R.id.txtVocabAnswer)!!
    val answerIcon : ImageView = itemView.findViewById<ImageView>(R.id.imgTickVocab)!!

}
