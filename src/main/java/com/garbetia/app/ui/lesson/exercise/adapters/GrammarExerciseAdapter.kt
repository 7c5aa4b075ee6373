/*
 * Shows a list of answer choices in a RecyclerView, one inflated row per entry in answersList.
 * Each row gets centred text in a fixed font, and its icon is hidden. Tapping a row may play the
 * answer's audio, then passes that answer to clickListener. Answers whose isSelected flag is set
 * stay in the list but are made invisible. Changes to answersList or to the answers' flags show
 * only after the caller asks for a full refresh through setVisibleQuestion or setAnswerSubmitted.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer

import java.util.ArrayList

class GrammarExerciseAdapter(
    var answersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    val answerHasAudio : Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit
) : RecyclerView.Adapter<GrammarExerciseAdapter.GrammarAnswers16ViewHolder>() {

    var isSubmitted: Boolean = false

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Rebinds every row without diffing, so changed isSelected flags or a replaced answersList
     * appear on screen.
     */
    fun setVisibleQuestion() {
        notifyDataSetChanged()
    }

    // Sets the submitted state and refreshes the list
    fun setAnswerSubmitted(submitted: Boolean) {
        isSubmitted = submitted
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarAnswers16ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_grammar_exercise, parent, false)
        return GrammarAnswers16ViewHolder(view)
    }

    override fun onBindViewHolder(holder: GrammarAnswers16ViewHolder, position: Int) {
        val questionStockAnswer = answersList[position]
        holder.txtExerciseAnswer.text = questionStockAnswer.answerText
        holder.txtExerciseAnswer.gravity = Gravity.CENTER
        holder.txtExerciseAnswer.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)

        // The icon is not used in this exercise
        holder.answerIcon.visibility = View.GONE

        // The listener is set again on each bind so a reused holder reports its current answer;
        // audio starts before the callback runs.
        holder.txtExerciseAnswer.setOnClickListener {
            if(answerHasAudio) {
                playAudio(questionStockAnswer, position)
            }
            clickListener.invoke(questionStockAnswer)
        }

        // Selected answers are hidden but keep their space
        if(questionStockAnswer.isSelected) {
            holder.txtExerciseAnswer.visibility = View.INVISIBLE
        } else {
            // The explicit VISIBLE is needed because a reused holder may still be INVISIBLE from
            // an earlier selected answer.
            holder.txtExerciseAnswer.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when audio is null or empty; otherwise wraps the parsed URI in a one-item list
     * and builds a TYAudioPlayer with two empty lambdas.
     */
    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int) {
        if (questionStockAnswer.audio != null) {
            questionStockAnswer.audio?.let {
                if (it.isNotEmpty()) {
                    val audioFiles = ArrayList<Uri>()
                    audioFiles.add(Uri.parse(it))

                    TYAudioPlayer(
                        audioFiles,
                        context,
                        {

                        },
                        {

                        }
                    )
                }
            }
        }
    }

    /**
     * The double-bang makes holder creation throw if the inflated layout lacks txtAnswer or
     * imgTick.
     */
    class GrammarAnswers16ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtExerciseAnswer : TextView = itemView.findViewById<TextView>(R.id.txtAnswer)!!
        val answerIcon : ImageView = itemView.findViewById<ImageView>(R.id.imgTick)!!
    }

}
