package com.garbetia.app.core.cache.models

/***

 *Model for non entity data
 */
data class UserScore(
    val stars: Float? = null,
    val points: Int = 0,
    val totalPoints: Int,
    val completedLessons: Int,
    val totalStars: Float? = null,
    val totalLessons: Float? = null,
    val streak: Int,
    val modules: ModuleScoreSummary
)
