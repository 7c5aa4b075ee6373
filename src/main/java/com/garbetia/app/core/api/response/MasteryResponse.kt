/*
 * Bundles a lesson's question package with its module, mastered flag and correct and incorrect
 * totals; only the question package can be reassigned after construction.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.QuestionPackage

data class MasteryResponse(
    var questionPackage: QuestionPackage,
    val module: String,
    val lessonId: String,
    val isMastered: Boolean,
    val totalCorrect: Int,
    val totalIncorrect: Int
)
