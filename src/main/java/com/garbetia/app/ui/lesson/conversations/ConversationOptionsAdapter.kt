/*
 * Shows a conversation exchange's answer choices as a list, one row per entry in answers, and
 * hands clickListener to each row for taps. langType, set through setLanguage, decides at bind
 * time whether every row shows local or default text.
 */
package com.garbetia.app.ui.lesson.conversations

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.ConversationResponse

import java.util.ArrayList

class ConversationOptionsAdapter(
    var answers: ArrayList<ConversationResponse>,
    val context: Context,
    val clickListener: (ConversationResponse) -> Unit
) :
    RecyclerView.Adapter<ConversationOptionsViewHolder>() {

    var langType: Boolean = false


    override fun getItemCount(): Int {
        return answers.size
    }

    /**
     * Only stores the flag; rows already on screen keep their text until the caller notifies the
     * adapter.
     */
    fun setLanguage(multiple: Boolean) {
        langType = multiple
    }


    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ConversationOptionsViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.adapter_conservation_options, parent, false)
        return ConversationOptionsViewHolder(view)
    }


    override fun onBindViewHolder(
        holder: ConversationOptionsViewHolder, position: Int
    ) {

        val item: ConversationResponse = answers[position]
        holder.bind(item, langType, clickListener)

    }
}
