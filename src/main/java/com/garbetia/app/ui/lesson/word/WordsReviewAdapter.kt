/*
 * Inflates adapter_words_review rows and passes each word, its position and the current page
 * settings to WordsReviewViewHolder. The page values are read at bind time, so setPageNumber must
 * run before rows are bound for the numbers to match the page.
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

class WordsReviewAdapter(
    var sentenceWords: ArrayList<Word>,
    val context: Context
) :
    RecyclerView.Adapter<WordsReviewViewHolder>() {

    /**
     * Both values start at zero, so without setPageNumber rows are numbered from 1 by position
     * alone.
     */
    private var page: Int = 0
    private var reviewPerPage: Int = 0

    override fun getItemCount() = sentenceWords.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordsReviewViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.adapter_words_review,
            parent, false
        )
        return WordsReviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordsReviewViewHolder, position: Int) {
        val word = sentenceWords[position]
        holder.bind(word, position, page, reviewPerPage, context)
    }

    fun setPageNumber(page: Int, reviewPerPage: Int) {
        this.page = page
        this.reviewPerPage = reviewPerPage
    }
}
