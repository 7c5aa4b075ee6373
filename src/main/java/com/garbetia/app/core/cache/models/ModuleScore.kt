/*
 * One module's earned and total points and stars, plus lesson counts; points defaults to 0.
 */
package com.garbetia.app.core.cache.models

data class ModuleScore(
    val points: Int = 0,
    val totalPoints: Int,
    val stars: Float,
    val totalStars: Float,
    val totalLessons: Int,
    val completedLessons: Int
)
