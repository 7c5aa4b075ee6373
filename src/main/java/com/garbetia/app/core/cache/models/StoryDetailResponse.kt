/*
 * Room row for the story_detail table holding a story's images and paragraphs, plus a mutable
 * bookmark flag.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import kotlinx.android.parcel.Parcelize

@Entity(tableName = "story_detail")
@Parcelize
data class StoryDetailResponse(var bookmarked: Boolean,
                               @PrimaryKey val id: String,
                               val images: List<String>,
                               val paragraphs: List<Paragraph>) : Parcelable {
    /**
     * Images come first, then each paragraph's audio in order, with duplicates kept, so 2 images
     * and clips 1+2 give 5 URLs.
     */
    fun mediaURLs(): List<String> {
        val mediaURLs = mutableListOf<String>()
        mediaURLs.addAll(images)
        paragraphs.forEach {paragraph ->
            mediaURLs.addAll(paragraph.audio)
        }

        return mediaURLs
    }
}
