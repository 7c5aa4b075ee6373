/*
 * Parcelable record of a lesson's progress: status code, completion flag, optional stars and
 * current component; status and position fields are mutable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LessonStatus (
    var status: Int,
    val isComplete: Boolean = false,
    val stars: Float? = null,
    var currentComponent: String? = null,
    var currentSubComponent: String? = null,
    var belowDropPoint: Boolean = false
) : Parcelable
