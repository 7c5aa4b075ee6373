/*
 * Holds lesson progress values; only pitstop has a default (null), so every other field must be
 * passed.
 */
package com.garbetia.app.core.api.request

data class LessonHistorySubmitRequest(
    val pitstop : String? = null,
    val lesson: String?,
    val language : String,
    val current_component: String?,
    val current_sub_component: String?,
    val is_complete: Boolean?,
)
