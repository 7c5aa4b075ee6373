/*
 * Room row in phoneme_card_history keyed by id, holding optional sound and letter cards with
 * bookmark flag, bookmark time and lesson id; isSynced defaults to true.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "phoneme_card_history")
data class PhonemeCardHistory constructor(
    @PrimaryKey val id: String,
    val soundCard: SoundCard?,
    var letterCard: LetterCard?,
    var bookmarked: Boolean,
    var bookmarkedAt: Date?,
    var lessonId: String?,
    var isSynced: Boolean = true
) : Parcelable
