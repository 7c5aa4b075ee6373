/*
 * Parcelable data holder for a group, with names and a serial number but no behavior.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Group(
    val localName: String,
    val name: String,
    val serialNumber: Int
) : Parcelable
