/*
 * Room row for the stories_package table that keys a Stories value by id and is also Parcelable.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import kotlinx.android.parcel.Parcelize

@Entity(tableName = "stories_package")
@Parcelize
data class StoriesPackage(
    @PrimaryKey
    val id: String,
    val stories: Stories
) : Parcelable
