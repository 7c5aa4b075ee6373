/*
 * Binds one downloads-module row from a pair whose first value is a module key and whose second is
 * the count text shown beside it. The key picks a localized label and a typeface is applied to
 * each text view. Taps anywhere on the row end up reporting the key to the caller's callback.
 */
package com.garbetia.app.ui.downloads

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

class DownloadsModuleViewHolder (itemView: View):RecyclerView.ViewHolder(itemView) {

    fun bind(
        pair: Pair<String, String>,
        context: Context,
        clickListener: (String) -> Unit
    ){

        // A key outside these four cases leaves the name label untouched, so a recycled row keeps
        // whatever text it showed before.
        when(pair.first){
            "Conversation"->{
                itemView.findViewById<TextView>(R.id.txtModuleName)?.text=context.getText(R.string.lang_conversation)
            }
            "Phonics"->{
                itemView.findViewById<TextView>(R.id.txtModuleName)?.text=context.getText(R.string.lang_phonics)
            }
            "Vocabulary"->{
                itemView.findViewById<TextView>(R.id.txtModuleName)?.text=context.getText(R.string.lang_vocabulary)
            }
            "Grammar"->{
                itemView.findViewById<TextView>(R.id.txtModuleName)?.text=context.getText(R.string.lang_grammar)
            }
        }
        itemView.findViewById<TextView>(R.id.txtModuleCount)?.text=pair.second
        // The name font comes from the shared language settings, while the count always uses the
        // bundled light font.
        itemView.findViewById<TextView>(R.id.txtModuleName).typeface= TYLanguageSettings.getSharedInstance().langRegularFont()
        itemView.findViewById<TextView>(R.id.txtModuleCount).typeface=ResourcesCompat.getFont(context, R.font.ty_sofia_pro_light)

        // The callback receives the raw key, for example "Phonics", not the translated label shown
        // on screen.
        itemView.findViewById<TextView>(R.id.txtModuleName)
            .setOnClickListener{clickListener(pair.first)}
        // The count label and tick icon forward their taps to the module name
        itemView.findViewById<TextView>(R.id.txtModuleCount)
            .setOnClickListener{itemView.findViewById<TextView>(R.id.txtModuleName).performClick()}
        itemView.findViewById<ImageView>(R.id.imgTick)
            .setOnClickListener{itemView.findViewById<TextView>(R.id.txtModuleName).performClick()}
    }
}
