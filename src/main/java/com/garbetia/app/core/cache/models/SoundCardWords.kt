/*
 * Parcelable pairing a letters string with its list of words.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SoundCardWords(val letters: String, val words: ArrayList<String>) : Parcelable
