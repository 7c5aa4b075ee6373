/*
 * Parcelable letter card that lists its media URLs for loading and looks up its bookmark state in
 * the tracking database.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LetterCard(
    val id: String,
    val symbol: String,
    val audio: String,
    val words: ArrayList<LetterCardWords>,
    val template: Template,
    var bookmarked: Boolean,
    var bookmarkedAt: Long?,
    var lessonId: String?
) : Parcelable {
    /**
     * Only an exact template name match counts; a null name gives false.
     */
    fun isSilentLetter(): Boolean = this.template.name?.contentEquals("Silent letter") ?: false
    @get:JvmName("isSilentLetterValue")
    val isSilentLetter: Boolean get() = isSilentLetter()


    fun mediaURLs(): List<String> {
        val urls = mutableListOf<String>()
        urls.add(this.audio)
        // The card's audio comes first, then each word group's sound.
        this.words.forEach {
            urls.addAll(it.mediaURLs())
        }
        return urls
    }

    //Optional stored value
    fun bookmarked(): Boolean {
        // The first tracking row for this id decides; with no row the result is false, whatever
        // the bookmarked field holds.
        val track = GarbeTiaDatabase.instance.trackingDao().phonemeCard(this.id).firstOrNull()
        track?.let { return track.bookmarked }
        return false
    }
}
