/*
 * Lists the strings in a RecyclerView. Each row is inflated from adapter_popup and bound by
 * PopupAdapterViewHolder, which sends taps to clickListener as the tapped string and its position.
 */
package com.garbetia.app.ui.bookmarks

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

class PopupAdapter(
    var strings: ArrayList<String>,
    val context: Context,
    val clickListener: (String, Int) -> Unit
) : RecyclerView.Adapter<PopupAdapterViewHolder>() {

    /**
     * strings is a var, so replacing it changes this count at once. Rows already on screen only
     * redraw after a notify call on the adapter.
     */
    override fun getItemCount(): Int = strings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = PopupAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_popup, parent, false))

    override fun onBindViewHolder(holder: PopupAdapterViewHolder, position: Int) {
        val string = strings[position]
        holder.bind(string, position, context, clickListener)
    }
}
