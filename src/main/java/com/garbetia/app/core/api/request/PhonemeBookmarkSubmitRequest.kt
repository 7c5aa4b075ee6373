/*
 * Holds a bookmark flag with nullable sound card, letter card and lesson.
 */
package com.garbetia.app.core.api.request

data class PhonemeBookmarkSubmitRequest(
    val sound_card: String?,
    val letter_card: String?,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
