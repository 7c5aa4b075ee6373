/*
 * Shows a list of sentence strings in a RecyclerView, one row from adapter_story_detail_item per
 * string. The row's sentence_label gets the text and the ty_sofia_pro_regular font.
 */
package com.garbetia.app.ui.lesson.phrase

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

import kotlinx.android.synthetic.main.adapter_story_detail_item.view.*

import java.util.ArrayList

/**
 * The adapter keeps the given list rather than copying it, so callers that change sentencesList
 * must notify the adapter before the rows change.
 */
class SentenceListAdapter(
    var sentencesList: ArrayList<String>,
    val context: Context
) : RecyclerView.Adapter<SentenceListAdapter.CustomViewHolder>() {

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * passed so the row's layout params are kept.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_story_detail_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The position always falls within sentencesList because getItemCount reports that list's
        // size.
        holder.bind(sentencesList[position], context)
    }

    override fun getItemCount(): Int {
        return sentencesList.size
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(sentence: String, context: Context) {
            itemView.sentence_label.text = sentence

            // Loads the font on every bind; getFont can return null, and a null typeface leaves
            // the label on the default font.
            val typeface: Typeface? =
                ResourcesCompat.getFont(context,
                    R.font.ty_sofia_pro_regular
                )
            itemView.sentence_label.typeface = typeface
        }
    }
}
