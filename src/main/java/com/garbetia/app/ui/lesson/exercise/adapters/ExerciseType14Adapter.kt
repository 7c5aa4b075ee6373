/*
 * Shows each answer of a single-choice exercise as a card with text and image, and tracks which
 * one the learner picked. Tapping a card clears isSelected on every answer, marks that one,
 * requests a full rebind and calls clickListener; when answerHasAudio is set it also toggles that
 * answer's audio through one shared TYAudioPlayer. onBindViewHolder works out each card's look
 * from isSubmitted, the answer's isSelected and isAnswerCorrect, and the playing flag stored for
 * its position in substituteObjectList. Calling setAnswerSubmitted(true) switches every card from
 * selection styling to graded styling.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils
import com.garbetia.app.utility.audio.TYAudioPlayer

import java.util.ArrayList

/**
 * context is used as a plain Context and is also cast to FragmentActivity during binding, so it
 * must be an activity of that type or binding throws ClassCastException.
 */
class ExerciseType14Adapter(
    var answersList: ArrayList<QuestionStockAnswer>,
    val context: Context,
    var isSubmitted: Boolean,
    val answerHasAudio: Boolean = false,
    val clickListener: (QuestionStockAnswer) -> Unit
) : RecyclerView.Adapter<GrammarAnswersType14ViewHolder>() {

    /**
     * Holds at most one player; starting another answer's audio stops and drops the current one
     * first.
     */
    private var audioPlayerInstance: TYAudioPlayer? = null
    /**
     * Filled in init with one entry for each answer present at construction, and indexed by
     * adapter position.
     */
    private var substituteObjectList: ArrayList<SubstituteObject> = arrayListOf()

    init {
        answersList.forEach {
            substituteObjectList.add(SubstituteObject())
        }
    }

    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Rebinds every row so the cards switch styling; after true, taps no longer change the
     * selection.
     */
    fun setAnswerSubmitted(bool:Boolean) {
        isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GrammarAnswersType14ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.adapter_vocab_exercise_type_three,
            parent,
            false
        )

        return GrammarAnswersType14ViewHolder(view)
    }

    /**
     * Margins, icon visibility, click listener and background are all set on every bind because a
     * recycled holder keeps whatever an earlier position gave it.
     */
    override fun onBindViewHolder(holder: GrammarAnswersType14ViewHolder, position: Int) {

        val answer = answersList[position]

        holder.txtExerciseAnswer.text = answer.answerText
        holder.txtExerciseAnswer.typeface =
            ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
        // Margins start at 0 and are raised to 3 only for highlighted cards, so a recycled card
        // never keeps a highlight inset.
        val params = holder.txtExerciseAnswer.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(
            Utils.getPixelFromDP(context as FragmentActivity, 0),
            Utils.getPixelFromDP(context, 0),
            Utils.getPixelFromDP(context, 0),
            Utils.getPixelFromDP(context, 0)
        )
        holder.txtExerciseAnswer.layoutParams = params

        ImageLoader.get().load(answer.answerImage).placeholder(
            R.drawable.place_holder
        ).into(holder.imgExerciseAnswer)

        // Hidden by default; only the graded branches show the correct or wrong icon.
        holder.answerIcon.visibility = View.GONE
        // The listener captures the bound position, and the full rebind it requests restyles every
        // other card, so only one card looks selected.
        holder.bkgView.setOnClickListener {
            for (ans in answersList){
                ans.isSelected = false
            }
            answersList[position].isSelected = true
            notifyDataSetChanged()

            // The rebind requested above runs after this handler returns, so it already sees the
            // playing flag that playAudio sets.
            if (answerHasAudio) {
                playAudio(answer, position)
            }
            clickListener(answer)
        }

        if (isSubmitted) {
            // Replaces the selecting listener, so taps after submission only report the answer and
            // leave isSelected unchanged.
            holder.bkgView.setOnClickListener{
                clickListener(answer)
            }

            // Example: answers A, B and C, with B picked and C correct. B is selected but not
            // correct, so it gets the wrong background and icon. C falls to the branch below and
            // gets the correct background and icon. A gets the plain background and no icon.
            if (answer.isSelected) {
                val params = holder.txtExerciseAnswer.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3)
                )
                holder.txtExerciseAnswer.layoutParams = params

                if (answer.isAnswerCorrect) {
                    holder.bkgView.background =
                        ContextCompat.getDrawable(context, R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.correct_icon
                        )
                    )
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    holder.bkgView.background =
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
                // A correct answer that was not picked is still revealed, with the same inset and
                // correct styling as a picked one.
                if (answer.isAnswerCorrect) {
                    val params = holder.txtExerciseAnswer.layoutParams as ConstraintLayout.LayoutParams
                    params.setMargins(
                        Utils.getPixelFromDP(context, 3),
                        Utils.getPixelFromDP(context, 3),
                        Utils.getPixelFromDP(context, 3),
                        Utils.getPixelFromDP(context, 3)
                    )
                    holder.txtExerciseAnswer.layoutParams = params

                    holder.bkgView.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.correct_answer_bkg
                        )
                    holder.answerIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.correct_icon
                        )
                    )
                    holder.answerIcon.visibility = View.VISIBLE
                } else {
                    // Unpicked wrong answers keep the neutral look, and their icon stays hidden
                    // from the reset above.
                    holder.bkgView.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.rounded_chat_bkg
                        )
                }
            }
        } else {
            if (answer.isSelected) {
                val params = holder.txtExerciseAnswer.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3),
                    Utils.getPixelFromDP(context, 3)
                )
                holder.txtExerciseAnswer.layoutParams = params

                // While this answer's audio plays, the selected card uses a separate background,
                // driven by the flag that playAudio sets.
                if (substituteObjectList[position].isAudioPlaying) {
                    holder.bkgView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.selected_answer_bkg_playing_audio
                    )
                } else {
                    holder.bkgView.background =
                        ContextCompat.getDrawable(context, R.drawable.selected_answer_bkg)
                }
            } else {
                holder.bkgView.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_chat_bkg)
            }
        }
    }

    // Toggles playback: a second tap on a playing answer stops it, otherwise any
    // running player is stopped and this answer's audio starts.
    private fun playAudio(item: QuestionStockAnswer, position: Int) {

        if (!item.audio.isNullOrEmpty()) {
            val linkList = arrayListOf<Uri>(Uri.parse(item.audio))

            if (substituteObjectList[position].isAudioPlaying) {
                audioPlayerInstance?.stopAudio()
                audioPlayerInstance = null
            } else {
                audioPlayerInstance?.stopAudio()
                audioPlayerInstance = null

                // Both callbacks do the same thing: they drop the player reference, clear this
                // position's flag and rebind, so the card loses its playing background.
                audioPlayerInstance = TYAudioPlayer(linkList, context, {
                    audioPlayerInstance = null
                    substituteObjectList[position].isAudioPlaying = false
                    notifyDataSetChanged()
                }, {
                    audioPlayerInstance = null
                    substituteObjectList[position].isAudioPlaying = false
                    notifyDataSetChanged()
                })
                substituteObjectList[position].isAudioPlaying = true
            }
        }
    }

    // Per-answer playback state, kept parallel to answersList.
    private data class SubstituteObject(
        var isAudioPlaying: Boolean = false
    )
}
