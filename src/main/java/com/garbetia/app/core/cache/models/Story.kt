/*
 * Parcelable story that reads its bookmark flag from tracking history and maps its level to a sort
 * key.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import com.garbetia.app.core.cache.database.GarbeTiaDatabase

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Story(var id: String, var level: String, var localName: String, var name:
String, var storyId: String): Parcelable {
    constructor(): this("", "", "", "", "")

    fun bookmarked(): Boolean {
        // The lookup uses storyId, not id, and returns false when there is no history row.
        var story = GarbeTiaDatabase.instance.trackingDao().phonicsStoriesHistory(this.storyId).firstOrNull()
        return story?.bookmarked ?: false
    }

    fun sortLevel(): String {
        // Any level other than easy or moderate sorts as difficult.
        return when(level) {
            "easy" -> "0_easy"
            "moderate" -> "1_moderate"
            else -> "2_difficult"
        }
    }
}
