/*
 * Parcelable status that holds an Int code; completion defaults to false, while stars and both
 * component positions default to null.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordListStatus(
    val status: Int,
    val isComplete: Boolean = false,
    val stars: Float? = null,
    var currentComponent: String? = null,
    var currentSubComponent: String? = null,
) : Parcelable
