/*
 * Parcelable pair of completed and total counts for word lists.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordListCount(
    val completedCount: Int,
    val totalCount: Int
) : Parcelable
