/*
 * Parcelable conversation model that builds one flat list of media URLs: the intro audio path
 * first (when non-empty), then each exchange's URLs in list order.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Conversation(
        val name: String,
        val personName: String?,
        val template: ConversationTemplate,
        val introduction: String?,
        val localName: String?,
        val localIntro: String?,
        val audio: ConversationAudio?,
        val exchanges: ArrayList<ConversationExchange>?
) : Parcelable {
    /**
     * True only when the intro path exists and is non-empty; a null audio object gives false.
     */
    val isAudioAvailable: Boolean
        get() = audio?.localIntro?.isNotEmpty() ?: false

    fun mediaURLs(): List<String> {
        val result = mutableListOf<String>()

        audio?.localIntro?.let {
            if (it.isNotEmpty()) result.add(it)
        }

        exchanges?.forEach {
            result.addAll(it.mediaURLs())
        }

        return result
    }
}
