/*
 * Parcelable wrapper carrying a single integer status code.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Status(
			val status: Int
) : Parcelable
