/*
 * Fills a row with a word's trimmed English form and its trimmed local note, with the note's
 * typeface taken from the shared language settings.
 */
package com.garbetia.app.ui.lesson.word

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Word

class WordInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(word: Word, context: Context) {
        itemView.findViewById<TextView>(R.id.engWordinfo).text = word.eWord.trim()
        // The note is nullable, so a missing note sets null text, which a TextView shows as empty.
        itemView.findViewById<TextView>(R.id.langWordInfo).text = word.localNote?.trim()
        itemView.findViewById<TextView>(R.id.langWordInfo).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
    }

}
