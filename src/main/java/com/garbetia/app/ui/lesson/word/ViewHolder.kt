/*
 * Binds one sentence word into a row, showing the trimmed English and local forms in separate
 * fonts. The caller passes the row's position and a last-row flag, and these decide which of the
 * two connector dots appear.
 */
package com.garbetia.app.ui.lesson.word

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Word

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(word: Word, position: Int, last: Boolean, context: Context) {
        itemView.findViewById<TextView>(R.id.engWord).text = word.eWord.trim()
        itemView.findViewById<TextView>(R.id.langWord).text = word.localWord.trim()
        itemView.findViewById<TextView>(R.id.langWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        itemView.findViewById<TextView>(R.id.engWord).typeface =
            ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular)
        // Both branches set visibility because a recycled holder keeps the previous row's state.
        // With three words, rows 0 and 1 show small_dot and row 2 hides it.
        if (last) {
            itemView.findViewById<ImageView>(R.id.small_dot).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.small_dot).visibility = View.VISIBLE
        }

        // Only the first row hides dot_concept, so a one-word list hides both dots.
        if (position == 0) {
            itemView.findViewById<ImageView>(R.id.dot_concept).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.dot_concept).visibility = View.VISIBLE
        }
    }
}
