/*
 * Pairs one word exercise with its mastery flag and totals; the lesson id may be null and no field
 * is reassignable.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.WordExercise

data class MasteryWordResponse(
    val wordExercise: WordExercise,
    val lessonId: String?,
    val isMastered: Boolean,
    val totalCorrect: Int,
    val totalIncorrect: Int
)
