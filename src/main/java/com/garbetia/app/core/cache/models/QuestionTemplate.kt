/*
 * Holds a question template: flags for which question and answer parts exist, option count, timer
 * flag, two titles and per-part language codes that default to "local".
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from these constructor properties and nests both
 * QuestionTitle values inside it.
 */
@Parcelize
data class QuestionTemplate(
    val id: String,
    val name: String?,
    val isQuestionAudio: Boolean,
    val isQuestionImage: Boolean,
    val isQuestionText: Boolean,
    val isQuestionIntroAudio: Boolean,
    val isAnswerText: Boolean,
    val isAnswerAudio: Boolean,
    val numberOfOptions: Int,
    val timer: Boolean,
    val tyId: String?,
    val firstTitle: QuestionTitle,
    val secondTitle: QuestionTitle,
    val type: Int = 1, //Default value should be 1
    val questionAudioLanguage: String = "local",
    val questionTextLanguage: String = "local",
    val questionIntroLanguage: String = "local",
    val answerLanguage: String = "local"
) : Parcelable
