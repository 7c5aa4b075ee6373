/*
 * Wraps a single Boolean result as an API response model.
 */
package com.garbetia.app.core.api.response

data class SubmitAnswerResponse(
    val result: Boolean
)
