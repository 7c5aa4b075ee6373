/*
 * Shows Word answers as cards with an image and text for a single-choice exercise, and stores the
 * pick in each Word's isSelected flag. A tap on the card background clears every flag, sets the
 * tapped one, rebinds all rows and hands that Word to clickListener. Calling
 * setAnswerSubmitted(true) freezes taps and switches the rows to result styling. Highlighted rows,
 * whether selected or revealed as correct, get a 3dp inset around the text, and plain rows have
 * none.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.utility.ImageLoader
import com.garbetia.app.utility.Utils

class VocabExerciseTypeThreeAdapter(
    var answersList: ArrayList<Word>,
    val context: Context,
    var isSubmitted: Boolean,
    val clickListener: (Word) -> Unit
) : RecyclerView.Adapter<VocabTypeThreeViewHolder>() {
    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Flipping the mode rebinds every row so that each one switches its styling and click handling
     * together.
     */
    fun setAnswerSubmitted(bool: Boolean){
        isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VocabTypeThreeViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.adapter_vocab_exercise_type_three, parent, false)
        return VocabTypeThreeViewHolder(view)
    }

    override fun onBindViewHolder(holder: VocabTypeThreeViewHolder, position: Int) {
        val answer = answersList[position]

        holder.txtExerciseAnswer.text = answer.eWord
        holder.txtExerciseAnswer.typeface = ResourcesCompat.getFont(context.applicationContext,R.font.ty_sofia_pro_regular)

        // Margins are reset to 0 on every bind because a recycled holder may still carry the 3dp
        // inset from a highlighted row. The context must be a FragmentActivity here, or the cast
        // throws a ClassCastException during binding.
        val params: ConstraintLayout.LayoutParams = holder.txtExerciseAnswer.getLayoutParams() as ConstraintLayout.LayoutParams
        params.setMargins(Utils.getPixelFromDP((context as FragmentActivity),0),
            Utils.getPixelFromDP((context as FragmentActivity),0),
            Utils.getPixelFromDP((context as FragmentActivity),0),
            Utils.getPixelFromDP((context as FragmentActivity),0))
        holder.txtExerciseAnswer.setLayoutParams(params)

        ImageLoader.get().load(answer.image)
            .placeholder(R.drawable.place_holder)
            .into(holder.imgExerciseAnswer)

        // Hidden on each bind so that a recycled holder never keeps an icon from a result row;
        // only the result branches show it again.
        holder.answerIcon.visibility = View.GONE

        holder.bkgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Keeps a single selection: with cards A, B, C and A selected, tapping B clears
                // all three flags and then sets only B.
                for (staticAnswer in answersList) {
                    staticAnswer.isSelected = false
                }
                answersList[position].isSelected = true
                // A full refresh restyles both the newly picked card and the one that was picked
                // before; the callback then gets a Word that is already flagged as selected.
                notifyDataSetChanged()
                clickListener.invoke(answer)

            }
        })

        if (isSubmitted){

            // Once submitted, taps on the card do nothing, so the chosen answer stays fixed.
            holder.bkgView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                }
            })

            // Example after submission with card A correct and card B picked but wrong: B gets the
            // 3dp inset, wrong_answer_bkg and wrong_icon, A gets the inset, correct_answer_bkg and
            // correct_icon, and every other card keeps 0 margins and rounded_chat_bkg.
            if (answer.isSelected){
                val params: ConstraintLayout.LayoutParams = holder.txtExerciseAnswer.getLayoutParams() as ConstraintLayout.LayoutParams
                params.setMargins(Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3))
                holder.txtExerciseAnswer.setLayoutParams(params)

                if (answer.isAnswerCorrect){
                    holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.correct_icon))
                    holder.answerIcon. visibility = View.VISIBLE
                }else{
                    holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.wrong_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }
            }else{

                // The correct answer is revealed even when it was not picked, using the same inset
                // and styling as a correct pick.
                if (answer.isAnswerCorrect){
                    val params: ConstraintLayout.LayoutParams = holder.txtExerciseAnswer.getLayoutParams() as ConstraintLayout.LayoutParams
                    params.setMargins(Utils.getPixelFromDP((context as FragmentActivity),3),
                        Utils.getPixelFromDP((context as FragmentActivity),3),
                        Utils.getPixelFromDP((context as FragmentActivity),3),
                        Utils.getPixelFromDP((context as FragmentActivity),3))
                    holder.txtExerciseAnswer.setLayoutParams(params)

                    holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.correct_icon))
                    holder.answerIcon.visibility = View.VISIBLE
                }else{
                    holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.rounded_chat_bkg)
                }

            }
        }else{

            // Before submission only the picked card is inset by 3dp and marked with
            // selected_answer_bkg; the others stay flat with the plain background.
            if (answer.isSelected){
                val params: ConstraintLayout.LayoutParams = holder.txtExerciseAnswer.getLayoutParams() as ConstraintLayout.LayoutParams
                params.setMargins(Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3),
                    Utils.getPixelFromDP((context as FragmentActivity),3))
                holder.txtExerciseAnswer.setLayoutParams(params)

                holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.selected_answer_bkg)
            }else{
                holder.bkgView.background = ContextCompat.getDrawable(context,R.drawable.rounded_chat_bkg)
            }
        }
    }
}
