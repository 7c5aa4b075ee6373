/*
 * Text of one paragraph paired with its audio strings.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Paragraph(
    val audio: List<String>,
    val text: String,
) : Parcelable
