/*
 * Stores per-lesson cache flags as a Room row keyed by lesson id.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Either flag may be null, which is distinct from false.
 */
@Parcelize
@Entity(tableName = "lesson_cache_status")
data class LessonCacheStatus (
    @PrimaryKey
    var lessonId: String,

    var videoCacheStatus: Boolean?,
    var cacheStatus: Boolean?
) : Parcelable
