/*
 * Room row in phonics_review storing one PhonicsReview under an id; its media URLs come straight
 * from that review.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "phonics_review")
data class PhonicsReviewPackage constructor(
    @PrimaryKey
    val id: String,
    val review: PhonicsReview
) : Parcelable {

    fun mediaURLs(): List<String> {
        return review.mediaURLs()
    }
}
