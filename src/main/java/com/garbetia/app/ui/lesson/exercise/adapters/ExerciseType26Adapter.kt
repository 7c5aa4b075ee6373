/*
 * Shows answer options as RecyclerView rows and colours each row by selection, correctness and
 * audio state. Before submission a tap refreshes every row, plays the answer's audio through one
 * shared TYAudioPlayer when answerHasAudio is set, and passes the answer to clickListener. After
 * setAnswerSubmitted(true) the rows show correct and wrong feedback, and a tap only passes the
 * answer on. Per-row playback flags live in a list that shares its positions with answersList.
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

import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer

import java.util.ArrayList

class ExerciseType26Adapter(var answersList:ArrayList<QuestionStockAnswer>, val context:Context, var isSubmitted:Boolean, val answerHasAudio: Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit): RecyclerView.Adapter<GrammarAnswersType26ViewHolder>() {

    /**
     * Only one player is kept at a time. Starting audio on any row stops the previous player
     * first, and the completion and error callbacks set this back to null.
     */
    private var audioPlayerInstance: TYAudioPlayer? = null
    /**
     * Filled once in init with one entry per answer, so each index matches the answer at the same
     * position in answersList when the adapter was built.
     */
    private var substituteObjectList:ArrayList<SubstituteObject> = ArrayList()

    init {
        answersList.forEach { _ -> substituteObjectList.add(SubstituteObject()) }
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Rebinds every row because onBindViewHolder reads isSubmitted to choose both the colours and
     * the click behaviour.
     */
    fun setAnswerSubmitted(bool:Boolean){
        isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarAnswersType26ViewHolder {
        val v = LayoutInflater.from(context).inflate(com.garbetia.app.R.layout.adapter_vocab_exercise_type_one, parent, false)
        return GrammarAnswersType26ViewHolder(v)
    }

    override fun onBindViewHolder(holder: GrammarAnswersType26ViewHolder, position: Int) {
        val questionStockAnswer = answersList[position]
        holder.txtExerciseAnswer.text = questionStockAnswer.answerText
        holder.txtExerciseAnswer.typeface = ResourcesCompat.getFont(context.applicationContext, com.garbetia.app.R.font.ty_sofia_pro_regular)
        // The icon is hidden on every bind because rows are recycled. Only the submitted branches
        // below show it again, so a reused view never keeps an old tick or cross.
        holder.answerIcon.visibility = View.GONE
        holder.txtExerciseAnswer.setOnClickListener {
            // notifyDataSetChanged schedules a rebind rather than running one at once. The
            // isAudioPlaying flag that playAudio sets just after this is therefore already in
            // place when the rows are redrawn.
            notifyDataSetChanged()
            if (answerHasAudio) {
                playAudio(questionStockAnswer,position)
            }
            clickListener(questionStockAnswer)
        }

        if (isSubmitted){
            // Once submitted, this replaces the listener set above, so taps no longer refresh rows
            // or play audio and only report the answer.
            holder.txtExerciseAnswer.setOnClickListener {
                clickListener(questionStockAnswer)
            }
            // A chosen answer gets the tick and green background or the cross and red background,
            // depending on isAnswerCorrect.
            if (questionStockAnswer.isSelected){
                if (questionStockAnswer.isAnswerCorrect){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }
            }else{
                // An answer the user did not pick is still marked with the tick when it is
                // correct, which reveals the right option. Other unpicked answers fall back to the
                // neutral background.
                if (questionStockAnswer.isAnswerCorrect){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.rounded_chat_bkg)
                }
            }
        }else{
            if (questionStockAnswer.isSelected){
                // Before submission only chosen rows are highlighted, using the playing-audio
                // variant while that row's audio flag is set.
                if (substituteObjectList[position].isAudioPlaying){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.selected_answer_bkg_playing_audio)
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.selected_answer_bkg)
                }
            }else{
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.rounded_chat_bkg)
            }
        }
    }

    /**
     * Does nothing when the answer has no audio or an empty audio string. Tapping a row whose flag
     * says it is playing stops the shared player and returns without starting it again. Otherwise
     * any other clip is stopped and a new player is created for this answer's single URI.
     */
    private fun playAudio(questionStockAnswer: QuestionStockAnswer, position: Int) {
        questionStockAnswer.audio?.let { answerString ->
            if (answerString.isNotEmpty()) {
                val uriList = ArrayList<Uri>()
                uriList.add(Uri.parse(answerString))

                if (substituteObjectList[position].isAudioPlaying) {
                    audioPlayerInstance?.stopAudio()
                    audioPlayerInstance = null
                    return
                }

                audioPlayerInstance?.stopAudio()
                audioPlayerInstance = null

                // Both callbacks capture position, clear the shared player, reset that row's flag
                // and rebind, so the highlight goes away when the clip ends or fails.
                audioPlayerInstance =
                    TYAudioPlayer(uriList, context, complete = {
                        audioPlayerInstance = null
                        substituteObjectList[position].isAudioPlaying = false
                        notifyDataSetChanged()
                    }, errorPlaying = {
                        audioPlayerInstance = null
                        substituteObjectList[position].isAudioPlaying = false
                        notifyDataSetChanged()
                    })
                // The flag is set after the player is created, and the rebind already scheduled by
                // the click reads it to pick the playing-audio background.
                substituteObjectList[position].isAudioPlaying = true
            }
        }
    }

    // Per-row audio playback state
    private data class SubstituteObject(var isAudioPlaying:Boolean = false)
}
