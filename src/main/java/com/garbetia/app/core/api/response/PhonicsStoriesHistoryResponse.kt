/*
 * Pairs a Story with mutable bookmark state, an optional bookmark time and a required lesson id.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.Story
import java.util.Date

data class PhonicsStoriesHistoryResponse(
    val story: Story,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String)
