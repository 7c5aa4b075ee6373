/*
 * Has the same four fields as PhraseBookmarkSubmitRequest, with only lesson nullable.
 */
package com.garbetia.app.core.api.request

data class PhraseHistorySubmitRequest(
    val phrase: String,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
