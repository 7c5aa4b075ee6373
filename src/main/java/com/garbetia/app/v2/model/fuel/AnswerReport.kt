/*
 * Immutable record of one answered question: whether it was correct, the expected answer, concept
 * indexes and lessons to relearn, time taken, interaction counts, and a drop point.
 */
package com.garbetia.app.v2.model.fuel

import java.util.ArrayList

data class AnswerReport(
    val questionId: String,
    val question: String,
    val isCorrect: Boolean,
    val actualAnswer: String,
    val wrongConceptCheckerIndexes: ArrayList<Int>,
    val lessonsToRelearn: ArrayList<String>,
    val timeTakenInMs: Int,
    val numberOfTimesTheWordsWasCleared: Int,
    val numberOfTimesTheOptionsWasTapped: Int,
    val numberOfTimesTheAudioWasPlayed: Int,
    val numberOfTimesTheAudioWasStopped: Int,
    val dropPoint: String
)
