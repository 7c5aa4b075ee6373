/*
 * Describes a parcelable sentence with English and localized text, notes, words, blank details and
 * audio; helpers join the localized text, gather non-null audio paths and look up bookmark state
 * in the tracking history.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Sentence(
    var id: String,
    var eSentence: String,
    var localSentence: ArrayList<String>?,
    var eLocalNote: String?,
    var localNote: String?,
    var isBlanked: Boolean,
    var sentenceWords: ArrayList<Word>?,
    var module: String?,
    var blank: BlankDetails?,
    var audio: String?,
    var localAudio: String?
) : Parcelable {

    /**
     * Audio fields start as empty strings, not null, so mediaURLs on this instance returns two
     * empty strings.
     */
    constructor() : this(
        "",
        "",
        null,
        "",
        "",
        false,
        null,
        null,
        null,
        "",
        ""
    )

    //Speech Recognition Lexical Words
    fun infoSpeechRec(): String? = this.localNote

    //Localized Lexical Words
    fun infoLocalWord(): String? = this.localSentence?.joinToString()

    fun mediaURLs(): List<String> {
        val temp: ArrayList<String> = arrayListOf()
        this.audio?.let {
            temp.add(it)
        }
        this.localAudio?.let {
            temp.add(it)
        }
        return temp
    }

    fun bookmarked(): Boolean {
        // Only the first history row for this id counts; no row means not bookmarked.
        val entry = GarbeTiaDatabase.getInstance().trackingDao().phraseHistory((this.id)).firstOrNull()
        return (entry?.bookmarked == true)
    }
}
