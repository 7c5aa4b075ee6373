/*
 * Records an answer with is_correct and is_reattempt flags; only pitstop has a default, null.
 */
package com.garbetia.app.core.api.request

data class VocabExerciseSubmitRequest(
    val lesson: String?,
    val word_list: String?,
    val word_form: String,
    val template: String,
    val language: String,
    val answer: String,
    val is_correct: Boolean,
    val is_reattempt: Boolean,
    val pitstop: String? = null
)
