/*
 * Pairs a lesson with an optional bonus lesson.
 */
package com.garbetia.app.core.cache.models

data class AggregateLesson (var lesson:Lesson,var bonusLesson:Lesson?)
