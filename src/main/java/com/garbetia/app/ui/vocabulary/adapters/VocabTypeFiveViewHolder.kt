/*
 * Caches the answer text view and tick icon of a Type 5 answer item, so binding code can set them
 * without repeated view lookups.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

/**
 * Vocabulary Type 5 viewholder
 */
class VocabTypeFiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val txtExerciseAnswer: TextView = itemView.findViewById(R.id.txtVocabAnswer)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)

}
