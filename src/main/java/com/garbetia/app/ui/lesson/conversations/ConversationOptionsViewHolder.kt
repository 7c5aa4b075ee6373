/*
 * Fills one answer row with the local or default response text and routes taps on that row to the
 * given click listener.
 */
package com.garbetia.app.ui.lesson.conversations

import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.models.ConversationResponse

class ConversationOptionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        answer: ConversationResponse,
        languageType: Boolean,
        clickListener: (ConversationResponse) -> Unit
    ) {
        itemView.findViewById<TextView>(R.id.txtAnswer)?.typeface =
            ResourcesCompat.getFont(
                GarbeTiaApp.instance,
                R.font.ty_sofia_pro_regular
            )
        // languageType true shows localResponse; false shows response.
        if (languageType) {
            itemView.findViewById<TextView>(R.id.txtAnswer)?.text = answer.localResponse
        } else {
            itemView.findViewById<TextView>(R.id.txtAnswer)?.text = answer.response
        }

        // The listener is set again on each bind, so a recycled row reports the answer it now
        // shows.
        itemView.findViewById<TextView>(R.id.txtAnswer).setOnClickListener {
            clickListener(answer)
        }

    }
}
