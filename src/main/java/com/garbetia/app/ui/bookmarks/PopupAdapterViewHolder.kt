/*
 * Binds one popup row. It shows the string in the language's regular font, and a tap calls the
 * listener with that string and its index.
 */
package com.garbetia.app.ui.bookmarks

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

class PopupAdapterViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    fun bind(string: String, pos: Int, context: Context, clickListener: (String, Int) -> Unit) {
        itemView.apply {
            findViewById<TextView>(R.id.sortName).text = string
            findViewById<TextView>(R.id.sortName).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
            // The string and position are captured at bind time, so a tap reports the values from
            // this row's most recent bind.
            findViewById<TextView>(R.id.sortName).setOnClickListener {
                clickListener(string, pos)
            }
        }
    }
}
