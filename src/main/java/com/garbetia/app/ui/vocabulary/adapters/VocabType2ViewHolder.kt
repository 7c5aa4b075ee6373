/*
 * Holds the image option and tick icon of one Type 2 answer item, both looked up once when the
 * holder is created.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

/**
 * Vocabulary Type 2 viewholder
 */
class VocabType2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageAnswer: ImageView = itemView.findViewById(R.id.imgTypeTwo)
    val answerIcon: ImageView = itemView.findViewById(R.id.imgTickVocab)

}
