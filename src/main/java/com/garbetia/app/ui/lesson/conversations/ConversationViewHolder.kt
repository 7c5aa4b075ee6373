/*
 * Binds one chat row: the text, plus a bubble background and text color chosen by the row's
 * isPrompt flag.
 */
package com.garbetia.app.ui.lesson.conversations

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.ConversationPrompt

class ConversationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(component: ConversationPrompt, context: Context) {
        // The text is set even when empty, as for a reply row not yet answered.
        itemView.findViewById<TextView>(R.id.txtAnswer).text = component.text

        // isPrompt true gives the prompt bubble with the conversation_text color; false gives the
        // response bubble with the inf_title color.
        if (component.isPrompt) {
            itemView.findViewById<TextView>(R.id.txtAnswer).background =
                ContextCompat.getDrawable(context, R.drawable.prompt)
            itemView.findViewById<TextView>(R.id.txtAnswer)
                .setTextColor(ContextCompat.getColor(context, R.color.conversation_text))

        } else {
            itemView.findViewById<TextView>(R.id.txtAnswer).background =
                ContextCompat.getDrawable(context, R.drawable.response)
            itemView.findViewById<TextView>(R.id.txtAnswer)
                .setTextColor(ContextCompat.getColor(context, R.color.inf_title))

        }

    }
}
