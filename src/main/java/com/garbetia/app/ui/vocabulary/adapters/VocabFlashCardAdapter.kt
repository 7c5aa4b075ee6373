/*
 * Supplies flash-card rows to a RecyclerView, one per word triple, inflating each row from
 * adapter_flash_card and leaving all styling to VocabFlashCardViewHolder.bind.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R

class VocabFlashCardAdapter(var words: ArrayList<Triple<String, String, Boolean>>, val context: Context) : RecyclerView.Adapter<VocabFlashCardViewHolder>() {
    override fun getItemCount(): Int {
        return words.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabFlashCardViewHolder {
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.adapter_flash_card, parent, false)



        return VocabFlashCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: VocabFlashCardViewHolder, position: Int) {
        var flag: Boolean = false
        // Only the final row gets flag true, so with three words position 2 is marked last, and a
        // single word is both first and last.
        if(words.size - 1 == position){
            flag = true
        }

        val word = words[position]
        holder.bind(word, flag, context, position)
    }
}
