/*
 * Stores one Room row per lesson id holding that lesson's list of component completions,
 * parcelable for passing between Android components.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "lessons_completion_status")
data class LessonCompletionStatus (

    @PrimaryKey
    val lessonId: String,

    var components: ArrayList<ComponentCompletion>

) : Parcelable
