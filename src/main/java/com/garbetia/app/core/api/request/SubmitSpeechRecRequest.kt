/*
 * Holds a url and required form_type, with sentence and word both nullable.
 */
package com.garbetia.app.core.api.request

data class SubmitSpeechRecRequest(
    val url: String,
    val sentence: String?,
    val word: String?,
    val form_type: String
)
