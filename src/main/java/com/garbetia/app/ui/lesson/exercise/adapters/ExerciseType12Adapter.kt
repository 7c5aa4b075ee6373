/*
 * Shows a single-choice list of text answers and can play an answer's audio when it is tapped.
 * Each row's look comes from isSubmitted, the answer's isSelected and isAnswerCorrect, and a
 * per-position playing flag. A tap before grading selects only that answer and rebinds every row.
 * setAnswerSubmitted switches to the graded look. playAudio keeps one player in
 * audioPlayerInstance, and its callbacks clear the flag and refresh the rows.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer
import java.util.ArrayList

class ExerciseType12Adapter(var answersList: ArrayList<QuestionStockAnswer>, val context: Context, var isSubmitted: Boolean, val answerHasAudio: Boolean = false, val clickListener : (QuestionStockAnswer) -> Unit) : RecyclerView.Adapter<GrammarAnswersViewHolder>() {
    /**
     * Holds one entry per answer, matched by index, for UI-only state that is not kept on
     * QuestionStockAnswer; it is filled once from the list given at construction.
     */
    private var substituteObjectList: ArrayList<SubstituteObject> = ArrayList()
    init{
        for(i in answersList){
            substituteObjectList.add(SubstituteObject())
        }
    }

    private data class SubstituteObject(var isAudioPlaying: Boolean = false)

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Every row is rebound because each row's background and icon depend on isSubmitted.
     */
    fun setAnswerSubmitted(bool: Boolean){
        isSubmitted = bool
        notifyDataSetChanged()
    }

    private var audioPlayerInstance : TYAudioPlayer? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarAnswersViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_vocab_exercise_type_one, parent, false)
        return GrammarAnswersViewHolder(view)
    }

    override fun onBindViewHolder(holder: GrammarAnswersViewHolder, position: Int) {
        val answer = answersList[position]
        holder.txtExerciseAnswer.text = answer.answerText
        holder.txtExerciseAnswer.typeface =
            ResourcesCompat.getFont(
                context.applicationContext,
                R.font.ty_sofia_pro_regular
            )

        // The icon is hidden first because recycled holders may still show one from an earlier
        // binding; only the graded branch shows it again.
        holder.answerIcon.visibility = View.GONE

        // Clearing every answer before setting the tapped one leaves exactly one selected, and the
        // rebind removes the old highlight. Audio starts before clickListener is called.
        holder.txtExerciseAnswer.setOnClickListener {
            for (i in answersList) {
                i.isSelected = false
            }
            answersList[position].isSelected = true
            notifyDataSetChanged()
            if(answerHasAudio) {
                playAudio(answer, position)
            }
            clickListener(answer)
        }
        if (isSubmitted) {
            // Once graded, this replaces the selecting listener, so taps still reach clickListener
            // but no longer change isSelected.
            holder.txtExerciseAnswer.setOnClickListener {
                clickListener(answer)
            }
            if (answer.isSelected) {
                // The comparison with true makes a null isAnswerCorrect count as wrong.
                if (answer.isAnswerCorrect == true) {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }
            } else {
                // Unselected correct answers are marked too. For example, with A correct and B
                // picked, A gets the correct style and tick, B the wrong style and cross, and any
                // other row the plain background.
                if (answer.isAnswerCorrect == true) {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                }
            }

        } else { //Answer not submitted
            if (answer.isSelected) {
                if(substituteObjectList[position].isAudioPlaying){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg_playing_audio)
                } else {
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
                }
            } else {
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }
    }

    /**
     * Does nothing when the answer has no audio or an empty string. A tap on a position whose flag
     * is set stops the current player. Otherwise any current player is stopped and replaced by one
     * for this answer's URI.
     */
    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int){
        questionStockAnswer.audio?.let{
            if (it.isNotEmpty()) {
                val audioList = arrayListOf(Uri.parse(it))
                if (substituteObjectList[position].isAudioPlaying) {
                    audioPlayerInstance?.stopAudio()
                    audioPlayerInstance = null
                } else {

                    audioPlayerInstance?.stopAudio()
                    audioPlayerInstance = null

                    audioPlayerInstance =
                        TYAudioPlayer(audioList, context, {
                            audioPlayerInstance = null
                            substituteObjectList[position].isAudioPlaying = false
                            notifyDataSetChanged()
                        }, {
                            audioPlayerInstance = null
                            substituteObjectList[position].isAudioPlaying = false
                            notifyDataSetChanged()
                        })

                    // The rebind requested by the tap handler reads this flag to pick the playing
                    // variant of the selected background.
                    substituteObjectList[position].isAudioPlaying = true

                }
            }
        }
    }
}
