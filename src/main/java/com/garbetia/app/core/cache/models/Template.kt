/*
 * Parcelable holder of a template's note and name, each with a local counterpart, all nullable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Template(
    val note: String?,
    val name: String?,
    val localNote: String?,
    val localName: String?
) : Parcelable
