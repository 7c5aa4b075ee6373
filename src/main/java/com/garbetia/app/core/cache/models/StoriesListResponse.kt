/*
 * Parcelable record tying a lesson's stories to its display number, order, status and unlock flag.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class StoriesListResponse(
    val displayNumber: Int,
    val lessonId: String,
    val order: Int,
    val status: Status,
    val stories: Stories,
    val storiesId: String,
    val unlockStatus: Boolean
) : Parcelable
