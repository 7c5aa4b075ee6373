/*
 * Room row for the phrase_history table, keyed by id, that holds a phrase with its bookmark state,
 * optional lesson id and sort key.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * isSynced defaults to true.
 */
@Entity(tableName = "phrase_history")
@Parcelize
data class PhraseHistory(
    @PrimaryKey
    val id: String,
    val phrase: Sentence,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String?,
    var sortPhrase: String,
    var isSynced: Boolean = true,

    ): Parcelable
