/*
 * A RecyclerView adapter that lists the answer choices of an exercise. It lets the learner mark
 * one choice, can play that choice's audio, and after submission colours the correct and wrong
 * answers. Its state is the isSelected flag on each answer, the isSubmitted switch, a per-position
 * audio flag list and a single audio player. Clicks change that state and call
 * notifyDataSetChanged, and onBindViewHolder then redraws every row from the flags. Calling
 * setAnswerSubmitted(true) switches the bind into result mode.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer

class ExerciseTypeEightAdapter(
    var answersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    var isSubmitted: Boolean,
    val answerHasAudio: Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit
) : RecyclerView.Adapter<Type8AnswersViewHolder>() {

    /**
     * Holds at most one player; starting a new clip stops and drops the previous one first.
     */
    private var audioPlayerInstance : TYAudioPlayer? = null

    private data class  SubstituteObject(var isAudioPlaying: Boolean = false)


    // Audio playback state for each answer, by position
    private var substituteObjectList = ArrayList<SubstituteObject>()
    /**
     * Built once here with one entry per answer, so the audio flags line up with answersList by
     * index.
     */
    init {
        for (answer in answersList) {
            substituteObjectList.add(SubstituteObject())
        }
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Rebinds every row so the result colours and icons appear, or go away, at once.
     */
    fun setAnswerSubmitted(bool: Boolean) {
        this.isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Type8AnswersViewHolder {
        return Type8AnswersViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_exercise_type_eight, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Type8AnswersViewHolder, position: Int) {
        val questionStockAnswer = answersList[position]
        holder.txtExerciseAnswer.text = questionStockAnswer.answerText
        // Holders are recycled, so the icon is hidden first; only result rows that need it set it
        // visible again.
        holder.answerIcon.visibility = View.GONE

        // Clearing every flag before setting this one keeps at most one answer selected. Audio is
        // toggled before the outside listener is told.
        holder.txtExerciseAnswer.setOnClickListener {
            for (item in answersList) {
                item.isSelected = false
            }
            answersList[position].isSelected = true
            notifyDataSetChanged()
            if (answerHasAudio) {
                playAudio(questionStockAnswer, position)
            }
            clickListener(questionStockAnswer)
        }

        if (isSubmitted) {
            // Replaces the selecting listener, so after submission a tap only forwards the answer
            // and changes neither selection nor audio.
            holder.txtExerciseAnswer.setOnClickListener { clickListener(questionStockAnswer) }

            // For example, if the learner picked a wrong answer, that row gets the wrong
            // background and icon. The unselected correct row is marked correct in the branch
            // below, so both show.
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
                    // Unselected wrong answers keep the plain background and no icon.
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                }
            }
        } else {
            if(questionStockAnswer.isSelected){
                // While this row's clip plays, the selected row uses the playing variant of the
                // selected background.
                if (substituteObjectList[position].isAudioPlaying) {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.selected_answer_bkg_playing_audio
                        )
                } else {
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.selected_answer_bkg
                        )
                }
            }else{
                holder.txtExerciseAnswer.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }

    }

    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int) {
        // Only answers with non-empty audio text get a player.
        if (questionStockAnswer.audio != null && !questionStockAnswer.audio.isNullOrEmpty()
        ) {
            val audioUris = ArrayList<Uri>()

            audioUris.add(Uri.parse(questionStockAnswer.audio))

            // Tapping the answer whose clip is flagged as playing stops the player instead of
            // restarting it.
            if (substituteObjectList[position].isAudioPlaying) {
                audioPlayerInstance?.stopAudio()
                audioPlayerInstance = null
            } else {
                audioPlayerInstance?.stopAudio()
                audioPlayerInstance = null
                // Both callbacks given to the player do the same thing: they drop the player,
                // clear this row's flag and redraw, so the playing background goes away.
                audioPlayerInstance = TYAudioPlayer(
                    audioUris,
                    context,
                    {
                        audioPlayerInstance = null
                        substituteObjectList[position].isAudioPlaying = false
                        notifyDataSetChanged()
                    },
                    {
                        audioPlayerInstance = null
                        substituteObjectList[position].isAudioPlaying = false
                        notifyDataSetChanged()
                    }
                )
                // Marks this row as playing so the next bind picks the playing background.
                substituteObjectList[position].isAudioPlaying = true
            }
        }
    }
}
