/*
 * Groups an optional name with two optional titles into one parcelable template.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationTemplate (
    val firstTitle:ConversationTitle?,
    val secondTitle:ConversationTitle?,
    val name:String?
): Parcelable
