/*
 * Links a cached Word to a mutable, nullable bookmark flag, bookmark time and lesson id.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.Word
import java.util.Date

data class WordUserHistoryResponse (
    val word: Word,
    var bookmarked: Boolean?,
    var bookmarkedAt: Date?,
    var lessonId: String?
)
