/*
 * Room row for the phonics_story_history table, keyed by id, that holds a story with its level,
 * sort key and bookmark state.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * A row built without isSynced counts as synced, because it defaults to true.
 */
@Entity(tableName = "phonics_story_history")
@Parcelize
data class PhonicsStoriesHistory(
    @PrimaryKey
    val id: String,
    val story: Story,
    var level: String,
    var sortLevel: String,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String?,
    var isSynced: Boolean = true,

): Parcelable
