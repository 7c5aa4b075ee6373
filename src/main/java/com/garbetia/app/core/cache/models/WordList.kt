/*
 * Parcelable model of a word list with a mutable, nullable status; unlockStatus defaults to true.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordList(
    val name: String,
    val localName: String,
    val id: String,
    var status: WordListStatus?,
    val unlockStatus: Boolean = true
) : Parcelable {

}
