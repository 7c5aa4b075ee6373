/*
 * Parcelable bundle of sound and letter cards for a review, used to collect every card's media
 * URLs.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PhonicsReview(
    val soundCards: ArrayList<SoundCard>,
    val letterCards: ArrayList<LetterCard>
) : Parcelable {

    fun mediaURLs(): List<String> {
        val retVal = arrayListOf<String>()

        // map is used only for its side effect; sound-card URLs precede letter-card URLs,
        // duplicates kept.
        soundCards.map {
            retVal.addAll(it.mediaURLs())
        }

        letterCards.map {
            retVal.addAll(it.mediaURLs())
        }

        return retVal
    }

}
