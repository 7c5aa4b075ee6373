/*
 * Room entity stored in the wordlist_history table, keyed by id, that tracks progress through a
 * word list.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * The progress fields are mutable and nullable; isSynced defaults to true when it is not given.
 */
@Parcelize
@Entity(tableName = "wordlist_history")
data class WordListHistory(
    @PrimaryKey
    val id: String,
    val wordListId: String,
    val lessonId: String?,
    var currentComponent: String?,
    var currentSubComponent: String?,
    var isComplete: Boolean?,
    var isSynced: Boolean = true
) : Parcelable
