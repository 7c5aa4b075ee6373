/*
 * Holds an audio answer result: an integer status, a correctness flag, a score and a transcript.
 */
package com.garbetia.app.core.api.response

data class AudioAnswerResponse(
    val status: Int,
    val isCorrect: Boolean,
    val score: Int,
    val transcript: String
)
