/*
 * Caches the views of one answer row, found by id when the row is created: the option's name text,
 * its image, a result icon and a background view.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class GrammarAnswersType14ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val txtExerciseAnswer: TextView = itemView.findViewById(R.id.optionName)
    val imgExerciseAnswer: ImageView = itemView.findViewById(R.id.optionImage)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)
    val bkgView: View = itemView.findViewById(R.id.view_bkg)
}
