/*
 * Pairs a required text with an optional local text, bundled as a Parcelable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationTitle(
    val text: String,
    val localText:String?
): Parcelable
