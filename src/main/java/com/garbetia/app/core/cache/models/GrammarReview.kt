/*
 * Parcelable grammar review whose image and audio URLs can be merged into one list.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GrammarReview(
    val images : ArrayList<String>,
    val audio : ArrayList<String>?,
    val name :String?
)
    :Parcelable{
    /**
     * Images come first, then audio; a null audio list adds nothing.
     */
    fun mediaURLs() : List<String>{
        var media  = arrayListOf<String>()

        media.addAll(images)
        audio?.let {
            media.addAll(it)
        }


        return media
    }
}
