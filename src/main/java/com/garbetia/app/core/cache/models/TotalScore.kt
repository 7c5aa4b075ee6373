/*
 * Holds points and totalPoints pairs for nouns, words, sentences and phonics; each defaults to 0
 * except totalWordPoints, which defaults to 200, so TotalScore() starts with only that total set.
 */
package com.garbetia.app.core.cache.models

data class TotalScore(
    val nounPoints: Int = 0,
    val totalNounPoints: Int = 0,
    val wordPoints: Int = 0,
    val totalWordPoints: Int = 200,
    val sentencePoints: Int = 0,
    val totalSentencePoints: Int = 0,
    val phonicsPoints: Int = 0,
    val totalPhonicsPoints: Int = 0
)
