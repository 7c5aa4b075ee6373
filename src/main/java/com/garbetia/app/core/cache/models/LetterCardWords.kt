/*
 * Parcelable group of words that share an optional sound; only that sound counts as media, so a
 * null sound yields an empty list.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LetterCardWords(
    val sound: String?,
    val words: ArrayList<String>
) : Parcelable {
    fun mediaURLs(): List<String> {
        val urls = mutableListOf<String>()
        if (sound != null) {
            urls.add(sound)
        }
        return urls
    }
}
