/*
 * Shows bookmarked sentences as a numbered list of their eSentence text and opens the sentence
 * screen for a tapped one. The adapter holds the list passed in: updateList appends to it and
 * redraws, and clearAllData empties it in place. Binding stores the sentence in the row's tag and
 * sets the click listener again, so a recycled row reads the sentence it currently shows. The
 * listener logs a "Phrase" bookmark access and sends the sentence under
 * "SELECTED_BOOKMARK_SENTENCE".
 */
package com.garbetia.app.ui.bookmarks.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.bookmarks.BookmarkSentenceActivity

class BookmarkListSentencesAdapter(var sentencesList: ArrayList<Sentence>, val context: Context) : RecyclerView.Adapter<BookmarkListSentencesAdapter.ItemViewHolder>() {
    /**
     * Appending means a list of 4 plus 3 new sentences shows 7 rows. To replace the contents, call
     * clearAllData first.
     */
    fun updateList(updatedSentenceList: List<Sentence>) {
        sentencesList?.apply {
            addAll(updatedSentenceList)
            notifyDataSetChanged()
        }
    }
    override fun getItemCount(): Int {
      return  sentencesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val  inflater = LayoutInflater.from(parent.context)
        return  ItemViewHolder(inflater.inflate(R.layout.adapter_bookmark_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val data = sentencesList[position]
        holder?.bindItems(data, position, context)
    }

    fun clearAllData() {
        sentencesList?.clear()
    }

    class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(sentence: Sentence, position : Int, context: Context) {
            val label = itemView.findViewById(R.id.bookmark_label) as TextView
            val main = itemView.findViewById(R.id.bookmark_list_item) as RelativeLayout
            val index = itemView.findViewById(R.id.current_index) as TextView

            // The tag keeps the bound sentence with the row, so the click handler needs no
            // position lookup.
            main.tag = sentence
            label.text = sentence.eSentence
            // Zero-based position 2 is shown as "3.".
            index.text = "${position + 1}."
            label.typeface = ResourcesCompat.getFont(context!!.applicationContext, R.font.ty_sofia_pro_regular)
            index.typeface = ResourcesCompat.getFont(context!!.applicationContext, R.font.ty_sofia_pro_regular)
            main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val data = main.tag as Sentence
                    // The intent is built from the row view's own context, not the adapter's
                    // context parameter.
                    val intent = Intent(itemView.context, BookmarkSentenceActivity::class.java)
                    val bundle = Bundle()
                    CleverTapEvents.getSharedInstance().accessBookmark(data.id, data.eSentence ,"Phrase")
                    bundle.putParcelable("SELECTED_BOOKMARK_SENTENCE", data as Parcelable)
                    intent.putExtras(bundle)
                    itemView.context.startActivity(intent)
                }
            })

        }
    }
}
