/*
 * Holds a parcelable reply: optional audio, server text and local text; mediaURLs collects
 * whichever audio paths are set.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationResponse (
    val audioResponse: ConversationAudioResponse?,
    val response: String?,
    val localResponse:String?
) : Parcelable {

    /**
     * Adds the remote audio first, then the local audio, skipping null or empty values, so the
     * list has zero to two entries.
     */
    fun mediaURLs(): List<String>{
        var list: MutableList<String> = mutableListOf<String>()
        audioResponse?.audio?.let {
            if (!it.isNullOrEmpty()){
                list.add(it)
            }
        }
        audioResponse?.localAudio?.let {
            if (!it.isNullOrEmpty()){
                list.add(it)
            }
        }
        return list
    }

}
