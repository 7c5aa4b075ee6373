/*
 * Fills one row from a Word: the text from wordByForm goes into engWordinfo in a fixed bundled
 * font, and the text from localWordByForm goes into langWordInfo in the font given by the shared
 * language settings.
 */
package com.garbetia.app.ui.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Word

class BlanksWordsViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {

    fun bind(word: Word,
             context: Context) {

        // Every bind resets both the text and the typeface, so a recycled row never keeps values
        // from an earlier word.
        itemView.findViewById<TextView>(R.id.engWordinfo).text = word.wordByForm()
        itemView.findViewById<TextView>(R.id.langWordInfo).text = word.localWordByForm()
        itemView.findViewById<TextView>(R.id.engWordinfo).typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
        itemView.findViewById<TextView>(R.id.langWordInfo).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
    }
}
