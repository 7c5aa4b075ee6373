/*
 * Fills a review row with a running serial number, the trimmed English word and the trimmed local
 * word in the language font.
 */
package com.garbetia.app.ui.lesson.word

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Word

class WordsReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Adds the items on earlier pages to the zero-based index. For example, page 2 with 10 per
     * page and index 3 gives 2*10+3+1, which is "24.".
     */
    fun getSequenceString(index: Int, page: Int, reviewPerPage: Int) =
        ((page * reviewPerPage) + index + 1).toString() + "."

    fun bind(word: Word, index: Int, page: Int, reviewPerPage: Int, context: Context) {
        itemView.findViewById<TextView>(R.id.serialNo).text =
            getSequenceString(index, page, reviewPerPage)
        itemView.findViewById<TextView>(R.id.engWord).text = word.eWord.trim()
        itemView.findViewById<TextView>(R.id.localWord).text = word.localWord.trim()
        itemView.findViewById<TextView>(R.id.localWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
    }

}
