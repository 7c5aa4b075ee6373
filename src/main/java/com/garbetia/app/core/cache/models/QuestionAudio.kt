/*
 * Parcelable bundle of one required audio reference plus optional hint, story and intro.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class QuestionAudio(
    val audio: String,
    val hint: String?,
    val story: String?,
    val intro: String?
) : Parcelable
