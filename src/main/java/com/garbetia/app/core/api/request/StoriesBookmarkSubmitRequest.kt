/*
 * Carries a story and language with a bookmarked flag; lesson may be null.
 */
package com.garbetia.app.core.api.request

data class StoriesBookmarkSubmitRequest(
    val story: String,
    val language: String,
    val bookmarked: Boolean,
    val lesson: String?
)
