/*
 * Holds the answer text and tick icon of one answer row, looked up once when the holder is built;
 * the !! makes a layout missing either id fail right away.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class VocabAnswersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val txtExerciseAnswer: TextView = itemView.findViewById<TextView>(R.id.txtVocabAnswer)!!
    val answerIcon: ImageView = itemView.findViewById<ImageView>(R.id.imgTickVocab)!!
}
