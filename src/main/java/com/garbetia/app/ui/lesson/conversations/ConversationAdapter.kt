package com.garbetia.app.ui.lesson.conversations

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.ConversationPrompt

import java.util.ArrayList

/**
 * prompts is a var; after replacing or changing the list, call a notify method or the
 * RecyclerView keeps showing the old rows.
 */
class ConversationAdapter(
    var prompts: ArrayList<ConversationPrompt>, val context: Context
) : RecyclerView.Adapter<ConversationViewHolder>() {

    override fun getItemCount(): Int {
        return prompts.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ConversationViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for layout params.
        val view = inflater.inflate(R.layout.adapter_conversation, parent, false)
        return ConversationViewHolder(view)
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {

        val item: ConversationPrompt = prompts[position]
        holder.bind(item, context)
    }
}
