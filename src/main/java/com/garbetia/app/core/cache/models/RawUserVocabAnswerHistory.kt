/*
 * Stores one answered vocabulary question as a Room row, parcelable so it can pass between Android
 * components.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Only isSynced and pitstopId are var; isSynced defaults to true when omitted.
 */
@Entity(tableName = "raw_vocab_user_answer")
@Parcelize
data class RawUserVocabAnswerHistory(
    @PrimaryKey
    val id: String,
    val wordList: String?,
    val template: String,
    val lesson: String?,
    val word: String,
    val answer: String,
    val isCorrect: Boolean,
    val isRepeatQuestion: Boolean,
    var isSynced: Boolean = true,
    var pitstopId: String?
) : Parcelable
