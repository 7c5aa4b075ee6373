/*
 * Inflates adapter_words rows and hands each word, its position and a last-row flag to
 * ViewHolder.bind. The list is a public var, and both the row count and binding read it directly.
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

class WordsAdapter(
    var sentenceWords: ArrayList<Word>,
    val context: Context
) :
    RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount() = sentenceWords.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.adapter_words,
            parent, false
        )
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // True only for the final index, such as position 4 of five words. An empty list binds no
        // rows.
        val last = sentenceWords.size - 1 == position
        val word = sentenceWords[position]
        holder.bind(word, position, last, context)
    }
}
