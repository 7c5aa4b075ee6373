/*
 * Carries one question's content as a Parcelable, each field paired with a local-prefixed
 * counterpart.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only questionText must be present; every other field may be null.
 */
@Parcelize
data class QuestionStock(
  val id: String?,
  val questionText: String,
  val questionStory: ArrayList<String>?,
  val questionImage: String?,
  val questionIntro: String?,
  val audio: QuestionAudio?,
  val localQuestionText: String?,
  val localQuestionStory: ArrayList<String>?,
  val localQuestionImage: String?,
  val localQuestionIntro: String?,
  val localAudio: QuestionAudio?
) : Parcelable
