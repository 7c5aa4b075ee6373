/*
 * Holds the answer text, tick icon and sequence number views of one answer row, looked up once so
 * each bind only sets them.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class GrammarExerciseType30ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    //find the views
    val txtExerciseAnswer: TextView = itemView.findViewById<TextView>(R.id.txtVocabAnswer)!!
    val answerIcon: ImageView = itemView.findViewById<ImageView>(R.id.imgTickVocab)!!
    /**
     * Hidden by default; shown with the answer's place in the correct order after a wrong sequence
     * is submitted.
     */
    val sequenceNumber: TextView = itemView.findViewById<TextView>(R.id.sequence_number)!!

}
