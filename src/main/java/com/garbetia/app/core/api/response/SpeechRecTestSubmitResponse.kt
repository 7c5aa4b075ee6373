/*
 * Wraps a single non-null speechRec string as an API response model.
 */
package com.garbetia.app.core.api.response

data class SpeechRecTestSubmitResponse(
    val speechRec: String
)
