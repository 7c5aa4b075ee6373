/*
 * Holds one audio answer as a Room row in raw_user_audio_answer, also Parcelable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Room needs type converters to store the QuestionPackage and Lesson fields.
 */
@Parcelize
@Entity(tableName = "raw_user_audio_answer")
data class RawUserAudioAnswerHistory(
  @PrimaryKey
  val id: String,

  val question_package: QuestionPackage,

  val answer: String,

  val lesson: Lesson,

  val audioFile: String,

  val isRepeatQuestion: Boolean,

  var isSynced: Boolean = true
) : Parcelable
