/*
 * Carries a word list entry with its language and two optional current component fields.
 */
package com.garbetia.app.core.api.request

data class WordListHistorySubmitRequest(
    val word_list: String,
    val language: String,
    val current_component: String?,
    val current_sub_component: String?
)
