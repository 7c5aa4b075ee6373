/*
 * Caches an answer row's text view and its result icon view, looked up by id once when the row
 * view is created.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class GrammarAnswersType26ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val txtExerciseAnswer: TextView = itemView.findViewById(R.id.txtVocabAnswer)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)
}
