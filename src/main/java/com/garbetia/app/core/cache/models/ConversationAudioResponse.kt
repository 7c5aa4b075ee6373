/*
 * Parcelable model holding two nullable audio strings, passed whole between Android components.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConversationAudioResponse(
        val audio: String?,
        val localAudio: String?
) : Parcelable
