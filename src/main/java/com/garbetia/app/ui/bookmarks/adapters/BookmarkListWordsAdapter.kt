/*
 * Shows bookmarked words as a numbered RecyclerView list and opens BookmarkWordActivity for the
 * word the user taps. The adapter holds a mutable list that updateList refills in place before
 * redrawing every row. onBindViewHolder hands each Word and its position to the holder. The holder
 * stores the Word as the row's tag, so its click listener reads back the Word that was bound to
 * that recycled row.
 */
package com.garbetia.app.ui.bookmarks.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.bookmarks.BookmarkWordActivity

class BookmarkListWordsAdapter (
    var wordsList: ArrayList<Word>,
    val context: Context
) : RecyclerView.Adapter<BookmarkListWordsAdapter.ItemViewHolder>() {


    /**
     * Clears the held list and copies updatedList into it rather than swapping the reference, so
     * the ArrayList passed to the constructor changes too; notifyDataSetChanged then rebinds every
     * visible row.
     */
    fun updateList(updatedList: List<Word>) {
        wordsList?.clear()
        wordsList?.addAll(updatedList)
        notifyDataSetChanged()
    }

    fun clearAllData() {
        wordsList?.clear()
    }

    override fun getItemCount(): Int {
        return wordsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ItemViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_bookmark_list_item, parent, false)
        return ItemViewHolder(inflatedView)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        // Positions come from RecyclerView and index straight into wordsList, so the list must not
        // shrink between a notify call and binding.
        val word = wordsList[position]
        holder.bindItems(word, position, context)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(word: Word, position: Int,   context: Context) {
            // The three views are looked up again on every bind, because the holder keeps no
            // references to them.
            val bookmarkLabel = itemView.findViewById(R.id.bookmark_label) as TextView
            val bookmarkedView =  itemView.findViewById(R.id.bookmark_list_item) as RelativeLayout
            val currentIndex = itemView.findViewById(R.id.current_index) as TextView
            // The click listener below reads the Word from this tag, so it opens whichever word
            // was bound to the row most recently.
            bookmarkedView.setTag(word)
            bookmarkLabel.text = word.wordByForm()
            bookmarkLabel.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
            currentIndex.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
            // Positions are zero-based, so the first row reads "1." and the tenth reads "10.".
            currentIndex.text = "${position + 1}."

            bookmarkedView.setOnClickListener {
                val word = bookmarkedView.tag as Word
                val intent = Intent(itemView.context, BookmarkWordActivity::class.java)
                val bundle = Bundle()
                // The access is logged before the screen starts, and the Word travels as a
                // Parcelable under SELECTED_BOOKMARK_WORD, the key the target screen has to read.
                CleverTapEvents.sharedInstance.accessBookmark(word.id, word.eWord, "Word")
                bundle.putParcelable("SELECTED_BOOKMARK_WORD", word)
                intent.putExtras(bundle)
                itemView.context.startActivity(intent)
            }
        }
    }

}
