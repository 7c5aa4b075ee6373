/*
 * Feeds the review cards for a single PhonicsCard in one of three modes. Sound cards list
 * soundCard.words through bindSound. Silent-letter cards list the words of the first letterCard
 * entry through bindSilentLetter, using the silent-letters layout. Other letter cards list
 * letterCard.words through bind. getSize must pick the same list that onBindViewHolder indexes;
 * the !! calls require soundCard for sound cards and letterCard otherwise.
 */
package com.garbetia.app.ui.lesson.phonics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.SoundCardWords

class PhonicsReviewCardAdapter(
    var phonicsCard: PhonicsCard,
    val context: FragmentActivity
) : RecyclerView.Adapter<PhonicsReviewCardViewHolder>() {

    // Silent-letter cards list the words of their first entry; other cards list their entries
    private fun getSize():Int {
        // Example: a silent-letter card whose first entry has 3 words yields 3 items, whatever the
        // number of entries.
        return  if (phonicsCard.isSoundCard) {
            phonicsCard.soundCard!!.words.size
        } else {
            if(phonicsCard.letterCard!!.isSilentLetter){
                phonicsCard.letterCard!!.words[0].words.size
            }else{
                phonicsCard.letterCard!!.words.size
            }
        }
    }

    override fun getItemCount(): Int {
        return getSize()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhonicsReviewCardViewHolder {
        // viewType is not used, so every holder in this adapter shares the layout chosen by the
        // card kind.
        return if (!phonicsCard.isSoundCard) {
            if (phonicsCard.letterCard!!.isSilentLetter) {
                val silentRootView: View = LayoutInflater.from(context).inflate(R.layout.adapter_silent_letters, parent, false)
                return PhonicsReviewCardViewHolder(silentRootView)
            }
            val rootView: View = LayoutInflater.from(context).inflate(R.layout.adapter_flash_card, parent, false)
            return PhonicsReviewCardViewHolder(rootView)
        } else {
            val rootView: View = LayoutInflater.from(context).inflate(R.layout.adapter_flash_card, parent, false)
            return PhonicsReviewCardViewHolder(rootView)
        }
    }

    override fun onBindViewHolder(holder: PhonicsReviewCardViewHolder, position: Int) {

        if (!phonicsCard.isSoundCard) {
            // Silent-letter rows return early and never receive the last-audio flag.
            if (phonicsCard.letterCard!!.isSilentLetter) {
                val word = phonicsCard.letterCard!!.words[0].words[position]
                holder.bindSilentLetter(word,context,position,phonicsCard.letterCard!!.symbol)
                return
            }
        }

        var isLastAudio = false
        // Only the final item is flagged; with 4 items, position 3 gets true and positions 0 to 2
        // get false.
        if(getSize()-1 == position){
            isLastAudio = true
        }

        if (phonicsCard.isSoundCard) {
            holder.bindSound(phonicsCard.soundCard!!.words[position] as SoundCardWords,isLastAudio,context,position)
        } else {
            holder.bind(phonicsCard.letterCard!!.words[position],isLastAudio,context,position)
        }
    }
}
