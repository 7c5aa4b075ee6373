/*
 * Wraps a single result string, unlike the Boolean result in SubmitAnswerResponse.
 */
package com.garbetia.app.core.api.response

data class SubmitAudioAnswerResponse(
    val result: String
)
