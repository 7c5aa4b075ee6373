/*
 * Binds one answer row by putting the answer text in its text view, setting the regular font and
 * reporting taps on that text with the answer.
 */
package com.garbetia.app.ui.lesson.exercise.adapters

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.QuestionStockAnswer

class TypeTwoAnswersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(answer: QuestionStockAnswer, context: Context, bool: Boolean,clickListener: (QuestionStockAnswer) -> Unit){
        itemView.findViewById<TextView>(R.id.txtAnswer)?.text = answer.answerText
        itemView.findViewById<TextView>(R.id.txtAnswer).typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)

        // Each bind replaces the old listener, so a recycled row reports only the answer it was
        // last bound to.
        itemView.findViewById<TextView>(R.id.txtAnswer).setOnClickListener {
            clickListener(answer)
        }

    }

}
