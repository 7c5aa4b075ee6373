/*
 * Shows bookmarked stories as a numbered list of their local names and opens the story detail
 * screen for a tapped one. updateList appends to the held list and redraws all rows, and
 * clearAllData empties that same list in place. Each bind puts the story in the row's tag and sets
 * a fresh click listener that reads it back. The listener logs a "Stories" bookmark access with
 * the story's name and starts the detail screen with the story's id, label, level, the story
 * itself as a Parcelable, and a flag marking the bookmark flow.
 */
package com.garbetia.app.ui.bookmarks.adapters

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.lesson.phonics.StoryDetailActivity

/**
 * Lists bookmarked stories. The list passed in is kept, not copied.
 */
class BookmarkListStoriesAdapter(var storiesList: ArrayList<Story>, val context: Context) : RecyclerView.Adapter<BookmarkListStoriesAdapter.ItemViewHolder>() {
    /**
     * With 2 stories held and 3 passed in, 5 rows show afterwards. Pass the full list only after
     * calling clearAllData.
     */
    fun updateList(updatedList: List<Story>) {
        storiesList?.apply {
            addAll(updatedList)
            notifyDataSetChanged()
        }
    }
    override fun getItemCount(): Int {
      return  storiesList.size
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
        val data= storiesList[position]
        holder?.bindItems(data, position,context)
    }

    fun clearAllData() {
        storiesList?.clear()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(story: Story, position: Int, context: Context) {
            val label = itemView.findViewById(R.id.bookmark_label) as TextView
            val main = itemView.findViewById(R.id.bookmark_list_item) as RelativeLayout
            val index = itemView.findViewById(R.id.current_index) as TextView

            main.tag = story
            label.text = story.localName
            // Position 0 is labelled "1.".
            index.text="${position?.plus(1)}."
            label.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
            index.typeface = ResourcesCompat.getFont(context.applicationContext, R.font.ty_sofia_pro_regular)
            main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val data = main.tag as Story
                    val intent = Intent(context, StoryDetailActivity::class.java)
                    // The extras repeat the story's id, local name and level beside the full
                    // Parcelable story, all read from the tagged item.
                    intent.putExtra("story_id", data.storyId)
                    intent.putExtra("label", data.localName)
                    intent.putExtra("level", data.level)
                    intent.putExtra("story", data as Parcelable)
                    // The event uses name, while the label extra and the row text use localName.
                    CleverTapEvents.getSharedInstance().accessBookmark(data.storyId, data.name ,"Stories")
                    // The is_from_bookmark_flow extra is always true when the screen is opened
                    // from this list.
                    intent.putExtra("is_from_bookmark_flow", true)
                    context.startActivity(intent)
                }
            })
        }
    }
}
