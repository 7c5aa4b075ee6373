package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.VocabSearchResponse

/**
 * Rows of the vocabulary search popup: the English word with its local word. A tap passes the
 * hit's id, which the host opens as the word's detail screen.
 */
class VocabSearchListAdapter(
    private var searchList: ArrayList<VocabSearchResponse>,
    val context: Context,
    val clickListener: (String) -> Unit
) : RecyclerView.Adapter<VocabSearchListAdapter.SearchViewHolder>() {

    /**
     * Replaces the rows with a new search result.
     */
    fun refreshData(result: ArrayList<VocabSearchResponse>) {
        searchList = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return searchList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vocab_search, parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val item = searchList[position]
        holder.searchText.text = item.word
        holder.langSearchText.text = item.localWord
        holder.langSearchText.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        holder.itemView.setOnClickListener { clickListener(item.id) }
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val searchText: TextView = itemView.findViewById(R.id.search_text)
        val langSearchText: TextView = itemView.findViewById(R.id.lang_search_text)
    }
}
