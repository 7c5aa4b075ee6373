/*
 * Holds one boolean status flag as the only field of this response.
 */
package com.garbetia.app.core.api.response

data class LessonHistorySubmitResponse(
    val status: Boolean
)
