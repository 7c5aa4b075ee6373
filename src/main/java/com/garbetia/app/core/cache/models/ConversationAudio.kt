/*
 * Parcelable pair of optional intro audio strings; Conversation reads only localIntro.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationAudio(
        val localIntro: String?,
        val eIntro: String?
) : Parcelable
