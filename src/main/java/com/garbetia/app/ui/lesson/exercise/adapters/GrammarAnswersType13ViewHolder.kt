/*
 * Caches an answer row's image view and its result icon view, found once by id when the row is
 * created.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class GrammarAnswersType13ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imageAnswer: ImageView = itemView.findViewById(R.id.imgTypeTwo)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)
}
