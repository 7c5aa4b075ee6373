/*
 * Parcelable card joining a symbol, one audio entry, grouped words and a template.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import com.garbetia.app.core.cache.database.GarbeTiaDatabase

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SoundCard(val id: String,
                     val symbol: String,
                     val audio: String,
                     val words: ArrayList<SoundCardWords>,
                     val template: Template) : Parcelable {
	/**
	 * Wraps the symbol in square brackets, so "a" becomes "[a]".
	 */
	val soundSymbol: String
		get() = "[$symbol]"

	/**
	 * Returns a one-element list holding only the audio value.
	 */
	fun mediaURLs(): List<String> {
		val urls = ArrayList<String>()
		urls.add(audio)
		return urls
	}

	fun bookmarked(): Boolean {
		// Queries the database on every call; yields false when the lookup returns no row.
		return GarbeTiaDatabase.getInstance().trackingDao().phonemeCard(id).firstOrNull()?.bookmarked ?: false
	}
}
