/*
 * Records a user's progress on one question package as a Room row, with mutable mastery and answer
 * counters, also passable as a Parcelable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * isSynced defaults to true unless the caller passes false.
 */
@Entity(tableName = "user_question_history")
@Parcelize
data class UserQuestionHistory (
    @PrimaryKey
    val question_package: QuestionPackage,
    val module: String?,
    val lesson: String,
    var isMastered: Boolean,
    var totalCorrect: Int,
    var totalIncorrect: Int,
    var isSynced: Boolean = true
): Parcelable
