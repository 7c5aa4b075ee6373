/*
 * Stores a Conversation in the Room table conversation_package under a string primary key, and is
 * Parcelable so it can be passed whole.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "conversation_package")
data class ConversationPackage (
    @PrimaryKey
    val id: String,
    val conversation: Conversation
) : Parcelable
