/*
 * Describes one phoneme card history entry with optional sound and letter cards; the sound card is
 * fixed, while the letter card, bookmark flag, bookmark time and lesson id can change after
 * construction.
 */
package com.garbetia.app.core.api.response

import com.garbetia.app.core.cache.models.LetterCard
import com.garbetia.app.core.cache.models.SoundCard
import java.util.Date

data class PhonemeCardHistoryResponse(
    val soundCard: SoundCard?,
    var letterCard: LetterCard?,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String?
)
