/*
 * Room entity storing one grammar review by id; its media URLs are the review's own, images then
 * audio.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "grammar_review")
@Parcelize
data class GrammarReviewPackage(
    @PrimaryKey val id : String,
    val review : GrammarReview
) : Parcelable{

    fun mediaURLs() : List<String>{

       return review.mediaURLs()

    }
}
