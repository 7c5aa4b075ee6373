/*
 * Parcelable category grouping word lists and an optional lesson list, with mutable completion
 * state.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every property, so WordList and Lesson must be types it can parcel.
 */
@Parcelize
data class WordCategory (
    val name: String,
    val localName: String,
    val id: String,
    var is_complete: Boolean = false,
    val wordLists: ArrayList<WordList>,
    var lessonList: ArrayList<Lesson>?
) : Parcelable
