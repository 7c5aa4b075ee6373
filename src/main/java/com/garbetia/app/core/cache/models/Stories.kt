/*
 * Parcelable bundle of one Group together with a list of Story items.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Stories(
	val group: Group,
	val stories: List<Story>
) : Parcelable
