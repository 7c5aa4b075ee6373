/*
 * Room entity stored in the word_history table under a string id, holding a Word with bookmark
 * state, optional lesson id and a sync flag that defaults to true.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "word_history")
data class WordUserHistory(
    @PrimaryKey
    val id: String,
    val word: Word,
    val sortWord: String,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String?,
    var isSynced: Boolean = true
) : Parcelable
