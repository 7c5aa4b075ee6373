/*
 * Holds a phrase bookmark flag; only the lesson may be null.
 */
package com.garbetia.app.core.api.request

data class PhraseBookmarkSubmitRequest(
    val phrase: String,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
