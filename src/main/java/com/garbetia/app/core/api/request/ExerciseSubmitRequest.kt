/*
 * Carries an answer with correctness, reattempt and pretest flags; question_package and lesson are
 * nullable.
 */
package com.garbetia.app.core.api.request

data class ExerciseSubmitRequest(
    val question_package: String?,
    val answer: String,
    val lesson: String?,
    val language: String,
    val is_correct: Boolean,
    val is_reattempt: Boolean,
    val is_pretest: Boolean
)
