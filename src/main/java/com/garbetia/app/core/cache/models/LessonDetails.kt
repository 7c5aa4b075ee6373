/*
 * Groups a lesson's names, overviews and components into one parcelable value for passing between
 * Android components.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * isBonus defaults to false, but because it is nullable a caller can still pass null explicitly.
 */
@Parcelize
data class LessonDetails(
    val eName: String,
    val localName: String?,
    val eAfterCompletionName: String?,
    val localAfterCompletionName: String?,
    val eOverview: String?,
    val localOverview: String?,
    val lessonEndComponent: String?,
    val isBonus: Boolean? = false,
    var componentNames: ArrayList<String>,
    val components: LessonComponents,
    val lessonId: String?
) : Parcelable {
}
