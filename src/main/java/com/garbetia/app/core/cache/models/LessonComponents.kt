/*
 * Parcelable bundle of one lesson's content references, not declared as a Room table.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Videos come as a list, while every other component is one nullable string.
 */
@Parcelize
data class LessonComponents(

    val video: ArrayList<String>,
    val preTest: String?,
    val wordList: String?,
    val sentenceList: String?,
    val exercise: String?,
    val conversation: String?,
    val speechRecWord: String?,
    val speechRecSentence: String?,
    val compulsoryBonus: String?,
    val recommendedBonusSentences: String?,
    val phonicsReview: String?,
    val recommendedStories: String?,
    val grammarReview: String?
) : Parcelable
