/*
 * Carries one answer choice as a Parcelable, with local-prefixed text and audio.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only isSelected and isAnswerCorrect are var, both defaulting to false.
 */
@Parcelize
data class QuestionStockAnswer(
  val id: String,
  val answerText: String,
  val answerImage: String?,
  val audio: String?,
  val localAnswerText: String?,
  val localAudio: String?,
  var isSelected: Boolean = false,
  var isAnswerCorrect: Boolean = false
) : Parcelable
