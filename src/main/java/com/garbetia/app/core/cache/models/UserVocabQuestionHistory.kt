/*
 * Tracks mastery and correct and incorrect counts for one word exercise as a Room row, also
 * passable as a Parcelable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * The caller must supply the id, since autoGenerate is false.
 */
@Entity(tableName = "vocab_question_history")
@Parcelize
data class UserVocabQuestionHistory (
    @PrimaryKey(autoGenerate = false)
    val id: String,
    val wordExercise: WordExercise,
    val wordList: String,
    var isMastered: Boolean,
    var totalCorrect: Int,
    var totalIncorrect: Int,
    var isSynced: Boolean = true
): Parcelable
