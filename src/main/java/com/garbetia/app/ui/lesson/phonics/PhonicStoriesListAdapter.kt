/*
 * Binds each StoriesListResponse to one row showing a 1-based index, the story's local group name
 * and a lock icon. The unlock status decides both the icon and the row's tag. The click handler
 * reads that tag, so only unlocked rows forward the story and the holder's current adapter
 * position to the OnStoryItemClickedListener.
 */
package com.garbetia.app.ui.lesson.phonics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.StoriesListResponse

class PhonicStoriesListAdapter(
    var storiesList: List<StoriesListResponse>,
    val context: Context,
    val listener: OnStoryItemClickedListener
) : RecyclerView.Adapter<PhonicStoriesListAdapter.ItemViewHolder>() {
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Called on every bind, including when a recycled holder is reused, so every view property
         * that depends on the story is set again here.
         */
        fun bindItems(
            storiesListResponse: StoriesListResponse,
            position: Int,
            context: Context,
            listener: OnStoryItemClickedListener
        ) {
            val storyName = itemView.findViewById<TextView>(R.id.stories_label)
            val mainView = itemView.findViewById<RelativeLayout>(R.id.stories_list_item)
            val storyIndex = itemView.findViewById<TextView>(R.id.current_index)
            val storiesLock = itemView.findViewById<ImageView>(R.id.stories_lock)

            storyName.text = storiesListResponse.stories.group.localName

            // Locked stories carry no tag, so clicking them does nothing
            if (!storiesListResponse.unlockStatus) {
                // The tag has to be cleared because recycled holders keep it; a row once bound to
                // an unlocked story would otherwise stay clickable.
                mainView.tag = null
                storiesLock.visibility = View.VISIBLE
                storyIndex.setTextColor(ContextCompat.getColor(context, R.color.black))
            } else {
                mainView.tag = storiesListResponse
                // INVISIBLE rather than GONE keeps the space of the icon, so locked and unlocked
                // rows share one layout width.
                storiesLock.visibility = View.INVISIBLE
                storyIndex.setTextColor(ContextCompat.getColor(context, R.color.phonic_index_color))
            }

            storyName.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
            storyIndex.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_bold)
            // The index is 1-based: position 0 shows "1.", position 4 shows "5.".
            storyIndex.text = "${position + 1}."

            // Each bind replaces the previous click listener on the same view, so a holder never
            // holds more than one.
            mainView.setOnClickListener {
                if (listener != null) {
                    val story = mainView.tag as StoriesListResponse?
                    if (story != null) {
                        // adapterPosition is read at click time, so it reflects moves made after
                        // this bind rather than the bound position.
                        listener.onItemClick(story, adapterPosition)
                    }
                }
            }

        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindItems(storiesList[position], position, context, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_phonic_stories_list_item, parent, false)
        return ItemViewHolder(inflatedView)
    }

    override fun getItemCount(): Int = storiesList.size

    interface OnStoryItemClickedListener {
        fun onItemClick(phonicStory: StoriesListResponse, index:Int)
    }

}
