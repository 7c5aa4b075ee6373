package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.WordList

/**
 * Adapter used to display a list of word lists and to handle clicks to navigate to specific word lists.
 * @see onCreateViewHolder
 * @see onBindViewHolder
 *
 * @param context
 * @param pitStopWordList list of word lists to display
 * @param clickListener lambda which is being called when the word list is being clicked
 *
 * @see WordList
 */
class PitStopWordListAdapter(val context: Context, private val pitStopWordList: ArrayList<WordList>, val clickListener: (WordList) -> Unit): RecyclerView.Adapter<PitStopWordListAdapter.PitStopViewHolder>() {

    override fun getItemCount(): Int {
        return pitStopWordList?.size ?: 0
    }

    /**
     * When a new view holder is created, it gets initialised with a new view.
     * The {@link RecyclerView} can now display the list of words with their statuses.
     *
     * @return a {@link PitStopWordListAdapter.PitStopViewHolder} with the given {@link View}
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PitStopViewHolder {
        // The parent is passed so the item's layout params resolve, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.pit_stop_adapter, parent, false)
        return PitStopViewHolder(view)
    }

    /**
     * When a bind the view holder is called, the data is being initialised to the given view.
     */
    override fun onBindViewHolder(holder: PitStopViewHolder, position: Int) {
        holder.bind(context, pitStopWordList[position], clickListener)
    }


    /**
     * {@link PitStopWordListAdapter} view holder containing a {@link TextView}
     * whose drawable shows a bullet or, for locked word lists, a lock.
     */
    class PitStopViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Binds text and handler to the {@link TextView}
         *
         * @param context the {@link Context} used to resolve colors
         * @param wordList words to display in the given text view
         * @param clickListener handler invoked when the word list is being clicked
         */
        fun bind(context: Context, wordList: WordList, clickListener: (WordList) -> Unit) {
            // Rows are recycled, so both branches set the drawable, colour and click listener
            // every time. This stops a locked row from keeping an unlocked row's state.
            itemView.findViewById<TextView>(R.id.tv_title).text = wordList.localName
            if (wordList.unlockStatus) {
                itemView.findViewById<TextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet_for_component,0,0,0)
                itemView.findViewById<TextView>(R.id.tv_title).setTextColor(context.resources.getColor(R.color.text_selector))
                itemView.findViewById<TextView>(R.id.tv_title).setOnClickListener{  clickListener(wordList) }
            } else {
                itemView.findViewById<TextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_lock_icon,0,0,0)
                itemView.findViewById<TextView>(R.id.tv_title).setTextColor(context.resources.getColor(R.color.pressed_bkg))
                // Locked lists are clickable too, so the clickListener receives every word list
                // and must handle the locked case itself.
                itemView.findViewById<TextView>(R.id.tv_title).setOnClickListener{   clickListener(wordList) }
            }
            // This runs after the lock branches, so status 2 turns the text blue whether the list
            // is locked or not. status!! throws if a WordList has no status.
            if (wordList.status!!.status == 2) {
                itemView.findViewById<TextView>(R.id.tv_title).setTextColor(context.resources.getColor(R.color.blue_color))
            }
        }

    }
}
