/*
 * Caches the option text, option image, tick icon and background view of a Type 3 answer item; the
 * layout must contain all four ids or construction throws.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

/**
 * Vocabulary Type 3 viewholder
 */
class VocabTypeThreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val txtExerciseAnswer: TextView = itemView.findViewById(R.id.optionName)
    val imgExerciseAnswer: ImageView = itemView.findViewById(R.id.optionImage)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)
    val bkgView: View = itemView.findViewById(R.id.view_bkg)
}
