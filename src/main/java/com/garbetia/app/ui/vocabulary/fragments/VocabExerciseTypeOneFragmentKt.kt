/*
 * String key constants; FROM_MASTERY is public, the others private to this file.
 */
package com.garbetia.app.ui.vocabulary.fragments

private const val WORD_EXERCISE = "wordExercise"
private const val LESSON = "lesson"
private const val WORD_LIST_ID = "wordListId"
private const val IS_REATTEMPT = "is_reattempt"
const val FROM_MASTERY = "fromMastery"
