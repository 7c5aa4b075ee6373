/*
 * Stores per-lesson progress as a Room row that can also be parcelled, tracking position,
 * completion and sync state.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Rows are keyed by id rather than lessonId, so the table can hold several rows for one lesson.
 */
@Entity(tableName = "lesson_history")
@Parcelize
data class LessonHistory(
    @PrimaryKey
    val id: String,
    val lessonId : String,
    var currentComponent: String?,
    var currentSubComponent: String?,
    var isComplete: Boolean?,
    var isSynced: Boolean
) : Parcelable
