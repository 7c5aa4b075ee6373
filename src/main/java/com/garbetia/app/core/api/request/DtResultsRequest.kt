/*
 * Holds five strings: language, course, drop_point, concept_checkers and selected_level.
 */
package com.garbetia.app.core.api.request

data class DtResultsRequest(
    val language: String,
    val course: String,
    val drop_point: String,
    val concept_checkers: String,
    val selected_level: String
)
