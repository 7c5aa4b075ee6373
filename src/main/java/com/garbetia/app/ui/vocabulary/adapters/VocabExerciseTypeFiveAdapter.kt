/*
 * Shows answer words as rows for a single-choice exercise and, after submission, marks them right
 * or wrong. Tapping a row clears isSelected on every word, sets it on the tapped word, redraws all
 * rows and then passes that word to clickListener. setAnswerSubmitted switches to the submitted
 * mode. In that mode taps do nothing, and each row's colour and icon come from the word's
 * isSelected and isAnswerCorrect flags.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word

class VocabExerciseTypeFiveAdapter(var answersList: ArrayList<Word>, val context: Context, var isSubmitted: Boolean, val clickListener: (Word) -> Unit) : RecyclerView.Adapter<VocabTypeFiveViewHolder>(){

    override fun getItemCount(): Int {
        return answersList.count()
    }

    fun setAnswerSubmitted(submitted: Boolean) {
        isSubmitted = submitted
        // Every row is redrawn, because the mode changes both the click handler and the background
        // of each row.
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabTypeFiveViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_vocab_exercise_type_one, parent, false)
        return VocabTypeFiveViewHolder(view)
    }

    override fun onBindViewHolder(holder: VocabTypeFiveViewHolder, position: Int) {
        val answer = answersList[position]
        holder.txtExerciseAnswer.text = answer.eWord
        // Rows are recycled, so the icon is hidden first and shown again only by the submitted
        // branches below.
        holder.answerIcon.visibility = View.GONE
        holder.txtExerciseAnswer.setOnClickListener {
            
            //reset back to normal
            for(data in answersList) {
                data.isSelected = false
            }

            //set selected data item to selected
            answersList[position].isSelected = true

            notifyDataSetChanged()
            // call clickListener with the clicked exercise answer
            clickListener(answer);
        }

        if(isSubmitted) {
            // This replaces the selection handler set above with an empty one, so the answer can't
            // change after submission.
            holder.txtExerciseAnswer.setOnClickListener {

            }
            if(answer.isSelected) {
                if(answer.isAnswerCorrect) {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }
            } else {
                // A correct answer that was not selected is still marked, so after a wrong pick
                // the user sees both the wrong choice and the right one.
                if(answer.isAnswerCorrect) {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                }
            }
            
        } else {
            if(answer.isSelected) {
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
            } else {
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }
    }

}
