/*
 * Carries one result string for a phoneme bookmark submission.
 */
package com.garbetia.app.core.api.response

data class PhonemeBookmarkSubmitResponse(
    val result: String
)
