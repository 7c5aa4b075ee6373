/*
 * Parcelable pairing of a count with a list of Word values.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordsHistory(
    val count: Int,
    val words: ArrayList<Word>,
) : Parcelable
