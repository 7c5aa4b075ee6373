/*
 * Holds one named word list: its Word entries, categories, QuestionTemplate settings,
 * reviewsPerPage and teachBreaks, plus an optional teachBreakTemplate.
 */
package com.garbetia.app.core.cache.models

data class ListOfWords(
    val words: ArrayList<Word>,
    val name: String,
    val reviewsPerPage: Int,
    val teachBreaks: ArrayList<Int>,
    val exerciseProperties: ArrayList<QuestionTemplate>,
    val categories: ArrayList<WordCategory>,
    val teachBreakTemplate: QuestionTemplate?
)
