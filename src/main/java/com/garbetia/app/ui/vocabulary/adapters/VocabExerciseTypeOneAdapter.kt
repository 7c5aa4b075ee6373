/*
 * Shows a list of Word answers as text choices for a single-choice exercise and keeps the pick in
 * each Word's own isSelected flag. A tap clears the flag on every item, sets it on the tapped one,
 * rebinds all rows and then passes that Word to clickListener. Once setAnswerSubmitted(true) is
 * called, rows stop reacting to taps. They are then restyled to show whether the picked answer was
 * right and to reveal the correct one.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word

class VocabExerciseTypeOneAdapter(
    var answersList: ArrayList<Word>,
    val context: Context,
    var isSubmitted: Boolean,
    val clickListener: (Word) -> Unit
) : RecyclerView.Adapter<VocabAnswersViewHolder>() {
    override fun getItemCount(): Int {
        return answersList.size
    }

    /**
     * Flipping the mode rebinds every row, so all of them switch between selection styling and
     * result styling in one pass.
     */
    fun setAnswerSubmitted(bool: Boolean){
        isSubmitted = bool
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VocabAnswersViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.adapter_vocab_exercise_type_one, parent, false)
        return VocabAnswersViewHolder(view)
    }

    override fun onBindViewHolder(holder: VocabAnswersViewHolder, position: Int) {
        val answer = answersList[position]

        holder.txtExerciseAnswer.text = answer.eWord
        holder.txtExerciseAnswer.typeface = ResourcesCompat.getFont(context.applicationContext,R.font.ty_sofia_pro_regular)
        // Rows are recycled, so the icon is hidden on every bind and only the result branches
        // below show it again; every branch also sets its own background for the same reason.
        holder.answerIcon.visibility = View.GONE

        holder.txtExerciseAnswer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Keeps a single selection: with rows A, B, C and B selected, tapping C clears all
                // three flags and then sets only C.
                for (staticAnswer in answersList) {
                    staticAnswer.isSelected = false
                }
                answersList[position].isSelected = true
                // A full refresh is needed because the row that was selected before, anywhere in
                // the list, must also lose its highlight; the callback then gets a Word whose
                // isSelected is already true.
                notifyDataSetChanged()
                clickListener.invoke(answer)

            }
        })

        if (isSubmitted){

            // After submission the tap listener is swapped for one that does nothing, so the
            // choice can no longer change.
            holder.txtExerciseAnswer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                }
            })

            if (answer.isSelected){
                if (answer.isAnswerCorrect){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.correct_icon))
                    holder.answerIcon. visibility = View.VISIBLE
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.wrong_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.wrong_icon))
                    holder.answerIcon. visibility = View.VISIBLE
                }
            }else{

                // An unselected correct answer is still marked as correct, so a wrong pick shows
                // both the wrong choice and the right one.
                if (answer.isAnswerCorrect){
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.correct_answer_bkg)
                    holder.answerIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.correct_icon))
                    holder.answerIcon. visibility = View.VISIBLE
                }else{
                    holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.rounded_chat_bkg)
                }

            }
        }else{

            // Before submission only the picked row gets selected_answer_bkg; all others use the
            // plain rounded_chat_bkg.
            if (answer.isSelected){
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.selected_answer_bkg)
            }else{
                holder.txtExerciseAnswer.background = ContextCompat.getDrawable(context,R.drawable.rounded_chat_bkg)
            }
        }
    }
}
