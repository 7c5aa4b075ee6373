/*
 * Binds one text row per string in displayList. Each row uses the current language's regular font,
 * and a tap reports the row's position to clickListener. The list is held by reference, so changes
 * made by the host show up after the adapter is notified.
 */
package com.garbetia.app.ui.mastery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

/**
 * The drop-down list of modules on the mastery screen. A tap passes the row's position, which
 * indexes the same list the host handed in.
 */
class MasteryPickoneListAdapter(
    private val displayList: ArrayList<String>,
    val context: Context,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<MasteryPickoneListAdapter.PickOneViewHolder>() {

    override fun getItemCount(): Int {
        return displayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickOneViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mastery_pickone, parent, false)
        return PickOneViewHolder(view)
    }

    override fun onBindViewHolder(holder: PickOneViewHolder, position: Int) {
        holder.txtPickOne.text = displayList[position]
        // The font is looked up on each bind, so rows bound after a language change pick up the
        // new font.
        holder.txtPickOne.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        // adapterPosition is read at tap time, not captured at bind time, so the position reflects
        // any moves made since the row was bound.
        holder.itemView.setOnClickListener { clickListener(holder.adapterPosition) }
    }

    class PickOneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPickOne: TextView = itemView.findViewById(R.id.txtPickOne)
    }
}
