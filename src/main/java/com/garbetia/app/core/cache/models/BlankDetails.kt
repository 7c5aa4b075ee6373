/*
 * Parcelable blank data: a type, nested word lists and local notes.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BlankDetails(
    val blankType: String?,
    val words: ArrayList<ArrayList<Word>>?,
    val localBlankNote: ArrayList<String>?
): Parcelable
