/*
 * Carries a word, its language, a bookmark flag and an optional lesson, which may be null.
 */
package com.garbetia.app.core.api.request

data class WordBookmarkSubmitRequest(
    val word: String,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
