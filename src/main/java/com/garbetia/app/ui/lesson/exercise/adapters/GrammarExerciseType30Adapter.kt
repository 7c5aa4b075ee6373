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

/**
 * Shows one row per answer. With isSequence false it is a multiple-choice quiz, otherwise an
 * ordering quiz. Before submission a tap marks the row and can play its audio; after submission
 * rows show the result colours.
 */
class GrammarExerciseType30Adapter(
    var answersList: ArrayList<QuestionStockAnswer>,
    private val correctAnswersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    private var isSequence:Boolean,
    var isSubmitted: Boolean,
    var isAnswerCorrect:Boolean,
    val answerHasAudio: Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit
) :
    RecyclerView.Adapter<GrammarExerciseType30ViewHolder>() {

    //audio player
    private var audioPlayerInstance: TYAudioPlayer? = null
    //audio playing state per answer
    private var substituteObjectList: ArrayList<SubstituteObject> = arrayListOf()

    /**
     * Holds the audio state for one answer; entries line up by position with answersList.
     */
    private data class SubstituteObject (
        var isAudioPlaying: Boolean = false
    )

    /**
     * One flag per answer, built only here, so substituteObjectList has the size answersList had
     * at construction and position indexes both lists.
     */
    init {
        //for audio player
        answersList.forEach { _ ->
            substituteObjectList.add(SubstituteObject())
        }
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Changes how every row is coloured, so the whole list is rebound rather than a single item.
     */
    fun setAnswerSubmitted(bool: Boolean,correctAnswer:Boolean) {
        isSubmitted = bool
        isAnswerCorrect = correctAnswer
        notifyDataSetChanged()
    }

    /*The object of ViewHolder class is created each time when requires. Usually it is
    called few times as compare to the onBindViewHolder(). If it is created, it
    will return a ViewHolder object*/
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GrammarExerciseType30ViewHolder {
        return GrammarExerciseType30ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_exercise_type_30, parent, false)
        )
    }

    /*This method is called whenever the caller requires to bind a ViewHolder with the new
*  data set or iterate the items of the data set.*/
    override fun onBindViewHolder(
        holder: GrammarExerciseType30ViewHolder,
        position: Int
    ) {
        val answer = answersList[position]
        holder.txtExerciseAnswer.text = answer.answerText
        holder.txtExerciseAnswer.typeface =
            ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
        //hide icon
        holder.answerIcon.visibility = View.GONE
        holder.sequenceNumber.visibility = View.GONE

            // The rebind runs on a later layout pass, after playAudio below has set the playing
            // flag, so the tapped row can show the playing background.
            holder.txtExerciseAnswer.setOnClickListener {
                    //make sure to rebind
                    notifyDataSetChanged()

                if (answerHasAudio) {
                    playAudio(answer,position)
                }

                clickListener(answer)
            }
            if (isSubmitted) {
                // Replaces the listener set above, so after submission a tap only reports the
                // answer: no audio and no forced rebind.
                holder.txtExerciseAnswer.setOnClickListener {
                    clickListener(answer)
                }

                //for multiple choice quiz
                if (!isSequence) {
                    // A selected answer is green with a tick if right and red with a cross if
                    // wrong. An unselected right answer is also shown green so the user sees it;
                    // other answers stay plain.
                    if (answer.isSelected) {
                        if (answer.isAnswerCorrect) {
                            //answer is correct
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.correct_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE

                        } else {
                            //answer is wrong
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.wrong_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE
                        }
                    } else {
                        if (answer.isAnswerCorrect) {
                            //highlight this option
                            //answer is correct
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.correct_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE

                        } else {
                            //normal state
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                        }
                    }
                } else {
                    //if the answer itself is wrong
                    if (!isAnswerCorrect) {
                        // A wrong order marks the user's picks red and the right options green.
                        // Every answer whose id is in correctAnswersList then shows its 1-based
                        // place in that list, e.g. index 2 shows "3".
                        if (answer.isSelected) {
                            //selected option is wrong
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.wrong_answer_bkg)
                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.wrong_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE
                        } else if (answer.isAnswerCorrect) {
                            //highlight the correct option
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.correct_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE
                        } else {
                            //normal state
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                        }

                        //also show the right options for the wrong answer
                        correctAnswersList.forEachIndexed { i, element ->
                            if (answer.id == element.id) {
                                //make the view visible
                                holder.sequenceNumber.visibility = View.VISIBLE
                                //set the number
                                holder.sequenceNumber.text = "${i + 1}"
                            }
                        }

                    } else {
                        //if the sequence is correct
                        if (answer.isSelected) {
                            // When the order is right only selected answers are recoloured; the
                            // other rows show the normal state.
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)


                            //add corresponding icon
                            holder.answerIcon.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.correct_icon
                                )
                            )
                            holder.answerIcon.visibility = View.VISIBLE
                        } else {
                            //normal state
                            holder.txtExerciseAnswer.background =
                                ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                        }

                    }
                }

            } else {
                // While its audio plays, a selected answer gets a separate background that reverts
                // when the flag clears.
                if (answer.isSelected) {
                    //check whether playing audio

                    if(substituteObjectList[position].isAudioPlaying){
                        //this is a temporal state, used to give feedback to user
                        //just the audio is playing
                        holder.txtExerciseAnswer.background =
                            ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg_playing_audio)
                    }else{
                        holder.txtExerciseAnswer.background =
                            ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
                    }
                    //hide the sequence number
                    holder.sequenceNumber.visibility =
                        View.GONE
                } else {
                    //normal state
                    holder.txtExerciseAnswer.background =
                        ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
                    holder.sequenceNumber.visibility =
                        View.GONE
                }


            }

    }


    /**
     * Toggles audio for one answer: a tap on the playing row stops it, and a tap on any other row
     * stops the current player and starts a new one. Only one player is held at a time.
     */
    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int) {
        // An answer with null or empty audio leaves the player and flags untouched.
        if (questionStockAnswer.audio != null && questionStockAnswer.audio.isNullOrEmpty().not()) {
            //create an object of TYAudioPlayer class
                //create an arraylist of audio urls to be played
                val audioList: ArrayList<Uri> = arrayListOf()
                // The player takes a list, so the single answer URI is wrapped in one.
                audioList.add(Uri.parse(questionStockAnswer.audio))


            //check if it is currently playing
            if(substituteObjectList[position].isAudioPlaying){
                //its playing so stop
                audioPlayerInstance?.stopAudio()
                audioPlayerInstance=null
            }else{
                //it is not playing
                //stop any other player, then instantiate a new one
                audioPlayerInstance?.stopAudio()
                // The old player is stopped before the reference is overwritten so two clips never
                // play together from this adapter.
                audioPlayerInstance = null

                // Set before the player is built: a failed construction calls onError at once,
                // which leaves the row marked as not playing.
                substituteObjectList[position].isAudioPlaying = true

                audioPlayerInstance = TYAudioPlayer(
                    audioList,
                    context,
                    {
                        //onDone
                        audioPlayerInstance = null
                        // The callbacks capture position, so they clear the flag of the row that
                        // started this clip and rebind to drop its playing background.
                        substituteObjectList[position].isAudioPlaying = false
                        //rebind
                        notifyDataSetChanged()

                    },{
                            //onError
                        audioPlayerInstance = null
                        substituteObjectList[position].isAudioPlaying = false
                        //rebind
                        notifyDataSetChanged()
                    }

                )

            }
        }
    }
}
