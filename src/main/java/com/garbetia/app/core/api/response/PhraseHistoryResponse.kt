/*
 * Pairs a Sentence with read-only bookmark fields, where the bookmark time and lesson id may be
 * null.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.Sentence
import java.util.Date

data class PhraseHistoryResponse(
    val phrase: Sentence,
    val bookmarked: Boolean,
    val bookmarkedAt: Date?,
    val lessonId: String?)
