/*
 * Immutable value holding one vocabulary search result's id, language, localWord and word.
 */
package com.garbetia.app.core.cache.models

data class VocabSearchResponse(
    val id: String,
    val language: String,
    val localWord: String,
    val word: String
)
