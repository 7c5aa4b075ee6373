/*
 * Parcelable prompt-and-answers model whose mediaURLs concatenates the correct response's URLs
 * first, then each wrong response's URLs in list order.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationExchange(
        val prompt: String,
        val localPrompt: String?,
        val promptType: String?,
        val response : ConversationResponse?,
        val wrongResponses: ArrayList<ConversationResponse>,
        val promptLanguage: String?,
        val promptStartsWith: String?,
        val responseLanguage: String?
) : Parcelable {

    fun mediaURLs(): List<String> {
        val list = mutableListOf<String>()

        // A null response adds nothing, while wrongResponses is non-null and may simply be empty.
        response?.let {
            list.addAll(it.mediaURLs())
        }

        wrongResponses.forEach {
            list.addAll(it.mediaURLs())
        }

        return list
    }
}
