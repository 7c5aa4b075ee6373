/*
 * Shows a single-choice list of image answers and styles each row by whether the answers are
 * submitted, selected and correct. A tap before grading clears every selection, marks the tapped
 * answer, rebinds all rows and reports the answer to clickListener. setAnswerSubmitted switches to
 * the graded look, where taps only report.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.ImageLoader
import java.util.ArrayList

class ExerciseType13Adapter(var answersList: ArrayList<QuestionStockAnswer>, val context: Context, var isSubmitted: Boolean, val clickListener : (QuestionStockAnswer) -> Unit) : RecyclerView.Adapter<GrammarAnswersType13ViewHolder>() {

    override fun getItemCount(): Int {
        return answersList.size
    }

    fun setAnswerSubmitted(bool: Boolean){
        isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarAnswersType13ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_vocab_exercise_type_two, parent, false)
        return GrammarAnswersType13ViewHolder(view)
    }

    override fun onBindViewHolder(holder: GrammarAnswersType13ViewHolder, position: Int) {
        val answer = answersList[position]

        ImageLoader.get().load(answer.answerImage).placeholder(R.drawable.place_holder).into(holder.imageAnswer)

        // The icon is hidden first because holders are recycled; only graded rows show the tick or
        // cross.
        holder.answerIcon.visibility = View.GONE

        // Clearing all flags before setting one leaves only one answer with isSelected true, and
        // notifyDataSetChanged restyles the previous choice.
        holder.imageAnswer.setOnClickListener {
            for (i in answersList) {
                i.isSelected = false
            }
            answersList[position].isSelected = true
            notifyDataSetChanged()
            clickListener(answer)
        }
        if (isSubmitted) {
            // Once graded, this replaces the selecting listener, so isSelected stays fixed while
            // taps still reach clickListener.
            holder.imageAnswer.setOnClickListener {
                clickListener(answer)
            }
            if (answer.isSelected) {
                if (answer.isAnswerCorrect == true) {
                    holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }
            } else {
                // An unselected correct answer still gets the correct style and icon, so the right
                // choice shows after grading. A null isAnswerCorrect falls through to the plain
                // background.
                if (answer.isAnswerCorrect == true) {
                    holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                }
            }

        } else { //Answer not submitted

            // Before grading, a row has either the selected highlight or the plain background;
            // unlike the text adapter, there is no audio state here.
            if (answer.isSelected) {
                holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
            } else {
                holder.imageAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }
    }
}
