/*
 * Room row in phonics holding an optional sound card and letter card; it gathers their media URLs
 * and reads bookmark state from tracking history under the same id.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "phonics")
data class PhonicsCard constructor(
    @PrimaryKey
    var id: String,
    var soundCard: SoundCard?,
    var letterCard: LetterCard?
) : Parcelable {

    val isSoundCard: Boolean
        get() = soundCard != null

    fun mediaURLs(): List<String> {
        val retVal = arrayListOf<String>()

        // Sound-card URLs come before letter-card URLs; a null card adds nothing, so two nulls
        // give an empty list.
        soundCard?.mediaURLs()?.let { retVal.addAll(it) }
        letterCard?.mediaURLs()?.let { retVal.addAll(it) }

        return retVal
    }

    fun bookmarked(): Boolean {
        val history = GarbeTiaDatabase.getInstance().trackingDao().phonemeCard(id)
        // Only the first history row counts; no row gives false.
        return history.firstOrNull()?.bookmarked ?: false
    }
}
