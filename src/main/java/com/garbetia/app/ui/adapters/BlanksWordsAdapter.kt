/*
 * Shows a list of Word items in a RecyclerView: each row is inflated from adapter_words_blanks,
 * and the word at that position is passed with the adapter's context to BlanksWordsViewHolder.bind
 * to fill it in.
 */
package com.garbetia.app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word

/**
 * sentenceWords is a var, so the list can be swapped out, but the RecyclerView redraws only after
 * the adapter is notified of the change.
 */
class BlanksWordsAdapter(var sentenceWords: ArrayList<Word>,
                         val context: Context

)
    : RecyclerView.Adapter<BlanksWordsViewHolder>() {

    override fun getItemCount(): Int
            = sentenceWords.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlanksWordsViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent is
        // still passed so the row's layout params are resolved.
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_words_blanks, parent, false)
        return (BlanksWordsViewHolder(v))
    }

    override fun onBindViewHolder(holder: BlanksWordsViewHolder, position: Int) {
        val word = sentenceWords[position]
        holder.bind(word, context)
    }

}
