/*
 * Shows bookmarked phonics cards as a numbered list and opens the review screen for a tapped card.
 * The adapter holds the list it is given: updateList appends to it and redraws, and clearAllData
 * empties it in place, so replacing the contents means calling clearAllData and then updateList.
 * Each bound row carries its card in the row view's tag. The row's click listener reads that tag,
 * logs a bookmark access to CleverTap and passes the card as a Parcelable extra under
 * "PHONICS_CARD".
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
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.bookmarks.BookmarkPhonicReviewActivity

class BookmarkListPhonicsAdapter(var phonicsList: ArrayList<PhonicsCard>, val context: Context) : RecyclerView.Adapter<BookmarkListPhonicsAdapter.ItemViewHolder>() {
    /**
     * This appends rather than replaces: with 3 cards held and 2 passed in, the adapter then shows
     * 5. notifyDataSetChanged redraws every row, not just the new ones.
     */
    fun updateList(updatedList: List<PhonicsCard>) {
        phonicsList?.apply {
            addAll(updatedList)
            notifyDataSetChanged()
        }
    }
    override fun getItemCount(): Int {
      return  phonicsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val  inflater = LayoutInflater.from(parent.context)
        return ItemViewHolder(
            inflater.inflate(
                R.layout.adapter_bookmark_list_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val data= phonicsList[position]
        holder?.bindItems(data, position,context)
    }

    fun clearAllData() {
        phonicsList?.clear()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(phonics: PhonicsCard, position: Int, context: Context) {
            val label = itemView.findViewById(R.id.bookmark_label) as TextView
            val main = itemView.findViewById(R.id.bookmark_list_item) as RelativeLayout
            val index = itemView.findViewById(R.id.current_index) as TextView

            main.tag = phonics
            // A sound card shows its sound card's soundSymbol, and any other card shows its letter
            // card's symbol. A missing sub-card leaves the label null.
            when (phonics.isSoundCard) {
                true -> label.text = phonics.soundCard?.soundSymbol
                false -> label.text = phonics.letterCard?.symbol
            }
            // Positions are zero-based, so position 0 shows "1.".
            index.text="${position?.plus(1)}."
            label.typeface = ResourcesCompat.getFont(context!!.applicationContext, R.font.ty_sofia_pro_regular)
            index.typeface = ResourcesCompat.getFont(context!!.applicationContext, R.font.ty_sofia_pro_regular)
            main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val data = main.tag as PhonicsCard
                    val intent = Intent(context, BookmarkPhonicReviewActivity::class.java)
                    val bundle = Bundle()
                    // The logged name takes the sound card's symbol, falls back to the letter
                    // card's symbol, and is empty when both are null.
                    CleverTapEvents.getSharedInstance().accessBookmark(data.id, data.soundCard?.symbol ?: data.letterCard?.symbol ?: "" ,"Phonics")
                    bundle.putParcelable("PHONICS_CARD", data as Parcelable)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
            })
        }
    }
}
