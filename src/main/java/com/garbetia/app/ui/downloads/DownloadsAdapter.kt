/*
 * Feeds DownloadsActivity's module rows into a RecyclerView. Each pair in moduleList becomes one
 * row, inflated from the downloads row layout and bound by DownloadsModuleViewHolder with the
 * shared click callback, which takes a String.
 */
package com.garbetia.app.ui.downloads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

/**
 * Adapter to recycle the modules in the downloads screen
 *
 */

class DownloadsAdapter(
        var moduleList: ArrayList<Pair<String, String>>,
        val context: Context,
        val clickListener: (String) -> Unit) : RecyclerView.Adapter<DownloadsModuleViewHolder>() {

    override fun getItemCount(): Int {
        return moduleList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadsModuleViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_downloads, parent, false)
        return DownloadsModuleViewHolder(view)
    }

    override fun onBindViewHolder(holder: DownloadsModuleViewHolder, position: Int) {
        // The position indexes moduleList directly, so the list must not change without notifying
        // the adapter.
        val module = moduleList[position]
        holder.bind(module, context, clickListener)
    }

}
