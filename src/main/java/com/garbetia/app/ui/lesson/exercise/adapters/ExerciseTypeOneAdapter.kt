/*
 * Shows the answer choices of one exercise question as a list, tracks which choice the learner
 * taps, and after submission colours each row as correct or wrong. A tap clears every answer's
 * isSelected flag, marks the tapped one, may play its audio through one shared TYAudioPlayer, and
 * then reports the answer through clickListener. Selection is stored on the QuestionStockAnswer
 * objects themselves, while playback state is kept in a parallel list indexed by position. Each
 * change is shown by redrawing the whole list.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer

class ExerciseTypeOneAdapter (
    val answersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    var isSubmitted: Boolean,
    var isPhonicesExercise: Boolean,
    val answerHasAudio: Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit) :
    RecyclerView.Adapter<AnswersViewHolder>()
{
    // Per-item audio playback state, kept in the same order as answersList
    private data class SubstituteObject(var isAudioPlaying: Boolean = false)

    /**
     * Holds one entry per answer, built in init from answersList as it stood at construction;
     * playAudio and onBindViewHolder index it by adapter position.
     */
    private var substituteObjectList = arrayListOf<SubstituteObject>()
    /**
     * At most one player is held here; starting a new clip stops and drops the previous one first.
     */
    private var audioPlayerInstance: TYAudioPlayer? = null
    /**
     * When true, a tap clears all selections without marking the tapped answer and without asking
     * for a redraw.
     */
    var isPhonicsExerciseType11 = false

    init {
        answersList.forEach { _ ->
            substituteObjectList.add(SubstituteObject(false))
        }
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    public fun setPhonicsExerciseType(boolean: Boolean){
        this.isPhonicsExerciseType11 = boolean
    }

    fun setAnswerSubmitted(submitted : Boolean){
        isSubmitted = submitted
        // Rebinds every row so that the submitted colouring, or the styling used before
        // submission, replaces what is on screen.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswersViewHolder {
        // The flag passed to AnswersViewHolder tells it which of the two layouts it was inflated
        // from.
        if(isPhonicesExercise){
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_phonics_exercise, parent, false)
            return AnswersViewHolder(view, true)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_exercise_type_one, parent, false)
        return AnswersViewHolder(view, false)
    }

    override fun onBindViewHolder(holder: AnswersViewHolder, position: Int) {
        val questionStockAnswer = answersList[position]
        holder.txtExerciseAnswer.text = questionStockAnswer.answerText
        if (isPhonicesExercise){
            holder.txtExerciseAnswer.gravity = Gravity.CENTER
        } else holder.txtExerciseAnswer.gravity = Gravity.START

        holder.txtExerciseAnswer.typeface =
            ResourcesCompat.getFont(context.applicationContext,R.font.ty_sofia_pro_regular)

        // Rows are recycled, so the icon is hidden first and only the submitted branches below
        // show it again.
        holder.answerIcon.visibility = View.GONE

        holder.txtExerciseAnswer.setOnClickListener {

            answersList.forEach {
                it.isSelected = false
            }
            // Example: with three answers and the second tapped, all three flags go false, then
            // the second becomes true and every row is redrawn.
            if(!isPhonicsExerciseType11){
                answersList[position].isSelected = true
                notifyDataSetChanged()
            }

            if (answerHasAudio) {
                playAudio(questionStockAnswer, position)
            }

            clickListener.invoke(questionStockAnswer)
        }

        if (isSubmitted) {
            // Once submitted, this replaces the listener set above, so taps still reach
            // clickListener but no longer change the selection or play audio.
            holder.txtExerciseAnswer.setOnClickListener { clickListener.invoke(questionStockAnswer) }
            if (questionStockAnswer.isSelected) {
                if (questionStockAnswer.isAnswerCorrect) {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.correct_icon
                        )
                    )
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.wrong_icon
                        )
                    )
                    holder.answerIcon.visibility = View.VISIBLE
                }
            } else {
                // Unselected but correct answers are still marked correct, so after a wrong pick
                // the learner also sees the right choice.
                if (questionStockAnswer.isAnswerCorrect) {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.correct_icon
                        )
                    )
                    holder.answerIcon.visibility = View.VISIBLE

                } else {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                }
            }

        } else {
            if (questionStockAnswer.isSelected) {
                // A selected answer whose clip is currently playing gets a distinct background.
                if (substituteObjectList[position].isAudioPlaying) {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg_playing_audio)
                } else holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
            } else {
                holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }
    }


    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int) {
        // Answers without audio, or with an empty audio string, play nothing.
        val audio = questionStockAnswer.audio ?: return

        if (audio.isEmpty()) return

        val audioList: ArrayList<Uri> = arrayListOf()
        audioList.add(audio.toUri())

        // Tapping the answer whose clip is already playing acts as a stop toggle instead of
        // restarting it.
        if (substituteObjectList[position].isAudioPlaying) {
            audioPlayerInstance?.stopAudio()
            audioPlayerInstance = null
            return
        }

        audioPlayerInstance?.stopAudio()
        audioPlayerInstance = null

        // Both callbacks do the same cleanup: they drop the player, clear this row's playing flag
        // and redraw the list.
        audioPlayerInstance = TYAudioPlayer(
            audioList, context,
            {
                audioPlayerInstance = null
                substituteObjectList[position].isAudioPlaying = false
                notifyDataSetChanged()
            }, {
                audioPlayerInstance = null
                substituteObjectList[position].isAudioPlaying = false
                notifyDataSetChanged()
            })
        // The flag is set only after the player is built, and the row reads it on its next bind.
        substituteObjectList[position].isAudioPlaying = true
    }
}
