/*
 * Shows answer options as RecyclerView rows and plays an answer's audio on tap. Once the answer is
 * submitted, it marks the correct options and the option that matches the spoken text.
 * setAnswerSubmitted switches every row to feedback mode, and when given speech it records it in
 * speechText and may append a row for it. onBindViewHolder reads isSubmitted, speechText and the
 * per-row audio flags to pick each background. One TYAudioPlayer is shared, and its callbacks
 * clear the playing flag and rebind the rows.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.audio.TYAudioPlayer

import java.util.ArrayList

class ExerciseType3Adapter(var answersList:ArrayList<QuestionStockAnswer>, val context:Context, val clickListener: (QuestionStockAnswer) -> Unit): RecyclerView.Adapter<Type3AnswersViewHolder>() {
    /**
     * Only one player exists at a time, because playAudio stops the current one before creating
     * another.
     */
    private var audioPlayerInstance: TYAudioPlayer? = null
    /**
     * Within this class it is only ever set to true, by setAnswerSubmitted, whatever that method's
     * first argument is.
     */
    var isSubmitted:Boolean = false

    /**
     * Filled in init with one entry per answer present at construction, indexed by row position.
     */
    private var substituteObjectList:ArrayList<SubstituteObject> = ArrayList()

    init {
        answersList.forEach { _ -> substituteObjectList.add(SubstituteObject()) }
    }

    /**
     * Holds the spoken text passed to setAnswerSubmitted. onBindViewHolder compares it with each
     * answer, ignoring case, to mark a wrong choice.
     */
    var speechText:String = ""

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * When bool is true the rows are only refreshed. Otherwise the speech is stored and checked
     * against every answer, ignoring case. For example, a spoken "hello" matches an answer
     * "Hello", so nothing is added. Text that matches no answer appends a new QuestionStockAnswer
     * built from it to the end of answersList before the refresh.
     */
    fun setAnswerSubmitted(bool:Boolean, speech:String){
        isSubmitted = true
        if (bool){
            notifyDataSetChanged()
        }else{
            speechText = speech
            var isPresent = false

            // The loop does not stop at the first match, and isPresent only records whether any
            // answer matched.
            answersList.forEach {
                if (it.answerText.equals(speechText,true)){
                    isPresent = true
                }
            }

            if (!isPresent)answersList.add(QuestionStockAnswer("",speechText,"","","","",true,false))
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Type3AnswersViewHolder {
        val v = LayoutInflater.from(context).inflate(com.garbetia.app.R.layout.adapter_exercise_type_one, parent, false)
        return Type3AnswersViewHolder(v)
    }

    override fun onBindViewHolder(holder: Type3AnswersViewHolder, position: Int) {
        val questionStockAnswer = answersList[position]
        holder.txtExerciseAnswer.text = questionStockAnswer.answerText
        holder.answerIcon.visibility = View.GONE
        // This listener stays the same after submission, so taps keep playing audio and reporting
        // the answer. Audio is started before notifyDataSetChanged, so the scheduled rebind sees
        // the updated playing flag.
        holder.txtExerciseAnswer.setOnClickListener {
            playAudio(questionStockAnswer, position)
            notifyDataSetChanged()
            clickListener(questionStockAnswer)
        }

        if (isSubmitted){
            // Correct answers always get the tick once submitted. A wrong answer gets the cross
            // only when its text equals speechText ignoring case, and every other answer keeps the
            // neutral background.
            if (questionStockAnswer.isAnswerCorrect){
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_answer_bkg)
                holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.correct_icon))
                holder.answerIcon.visibility = View.VISIBLE
            }else{
                if (speechText.equals(questionStockAnswer.answerText,true)){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.rounded_chat_bkg)
                }
            }
        }else{
            // Before submission there is no selection highlight, and only a row whose audio is
            // playing gets the playing-audio background.
            if (substituteObjectList[position].isAudioPlaying){
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.selected_answer_nobkg_playing_audio)
            }else{
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,com.garbetia.app.R.drawable.rounded_chat_bkg)
            }
        }
    }

    /**
     * Returns without effect when the answer has no audio or an empty audio string. A tap on a row
     * still flagged as playing stops the player and returns. Otherwise the previous clip is
     * stopped and a new player is made for this answer's URI.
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

                // Both callbacks clear the shared player, reset the captured row's flag and
                // rebind, so the playing background goes away when the clip ends or fails.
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
                substituteObjectList[position].isAudioPlaying = true
            }
        }
    }

    // Per-row audio playback state
    private data class SubstituteObject(var isAudioPlaying:Boolean = false)
}
