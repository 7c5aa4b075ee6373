/*
 * Lists answer choices with the same row layout as ExerciseTypeOneAdapter. All per-row drawing and
 * click handling is left to TypeTwoAnswersViewHolder.bind, which receives the answer, the context,
 * the submitted flag and clickListener.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer

class ExerciseTypeTwoAdapter (
    var answersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    var isSubmitted:Boolean,
    val clickListener: (QuestionStockAnswer) -> Unit) :
    RecyclerView.Adapter<TypeTwoAnswersViewHolder>()
{

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * The submitted flag is passed into every bind, so changing it needs a full redraw to restyle
     * the rows already shown.
     */
    fun setAnswerSubmitted(submitted : Boolean){
        isSubmitted = submitted
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeTwoAnswersViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_exercise_type_one, parent, false)
        return TypeTwoAnswersViewHolder(view)
    }

    override fun onBindViewHolder(holder: TypeTwoAnswersViewHolder, position: Int) {
        holder.bind(answersList[position],context, isSubmitted, clickListener)
    }
}
