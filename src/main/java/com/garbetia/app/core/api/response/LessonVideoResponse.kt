/*
 * Holds a single video string as the only field of this response.
 */
package com.garbetia.app.core.api.response

data class LessonVideoResponse(
    val video: String
)
