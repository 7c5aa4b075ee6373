/*
 * Carries one word history entry: word, form, language, bookmark flag and an optional lesson.
 */
package com.garbetia.app.core.api.request

data class WordHistorySubmitRequest(
    val word: String,
    val form: String,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
