/*
 * Holds one recorded answer as a Room row in raw_user_answer, and is Parcelable so it can travel
 * in Android bundles.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * isSynced defaults to true unless the caller passes false.
 */
@Parcelize
@Entity(tableName = "raw_user_answer")
data class RawUserAnswerHistory(
  @PrimaryKey
  val id: String,

  val question_package: String,

  val answer: String,

  val lesson: String?,

  val isCorrect: Boolean,

  val isRepeatQuestion: Boolean,

  var isPretest: Boolean,

  var isSynced: Boolean = true
) : Parcelable
