/*
 * Inflates adapter_words_info rows and binds each word in sentenceWords through
 * WordInfoViewHolder, which shows the English form beside the local note. The row count is read
 * from the list on each call, so the list must not shrink between counting and binding.
 */
package com.garbetia.app.ui.lesson.word

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word

import java.util.ArrayList

class WordsInfoAdapter(
    var sentenceWords: ArrayList<Word>,
    val context: Context
) :
    RecyclerView.Adapter<WordInfoViewHolder>() {

    override fun getItemCount() = sentenceWords.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordInfoViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.adapter_words_info,
            parent, false
        )
        return WordInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordInfoViewHolder, position: Int) {
        val word = sentenceWords[position]
        holder.bind(word, context)
    }
}
