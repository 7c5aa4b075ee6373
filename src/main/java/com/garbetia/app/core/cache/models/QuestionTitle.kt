/*
 * Pairs a required title text with an optional localText, carried through Android parcels.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class QuestionTitle(
    val text: String,
    val localText: String?
) : Parcelable
