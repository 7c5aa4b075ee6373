package com.garbetia.app.core.cache.models

import android.os.Parcelable
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import kotlinx.android.parcel.Parcelize

/**
 * One word in one of its forms: form holds a WORD_FORM name ("ePlural", ...) and wordFormId the
 * id of that word form, while eWord is the base word. audio and localAudio belong to that form.
 * The var flags isSelected and isAnswerCorrect are parcelled, and they also change equals and
 * hashCode.
 */
@Parcelize
data class Word(
    var id: String,
    var eWord: String,
    var localWord: String,
    var localNote: String?,
    var localPluralNote: String?,
    var form: String,
    var ePOS: String?,
    var sForm: String?,
    var progressive: String?,
    var past: String?,
    var future: String?,
    var plural: String?,
    var comparative: String?,
    var superlative: String?,
    var image: String?,
    var audio: String?,
    var localAudio: String?,
    var wordFormId: String?,
    var isSelected: Boolean = false,
    var isAnswerCorrect: Boolean = false
) : Parcelable {

    /**
     * A form that names no WORD_FORM counts as the base word.
     */
    fun formType(): WORD_FORM = WORD_FORM.values().firstOrNull { it.name == form } ?: WORD_FORM.eWord

    /**
     * The text of this word's form; the base word when that form has no text (ePerfect has none).
     */
    fun wordByForm(): String {
        val text = when (formType()) {
            WORD_FORM.eSForm -> sForm
            WORD_FORM.eProgressive -> progressive
            WORD_FORM.ePast -> past
            WORD_FORM.eFuture -> future
            WORD_FORM.ePlural -> plural
            WORD_FORM.eComparative -> comparative
            WORD_FORM.eSuperlative -> superlative
            else -> eWord
        }
        return if (text.isNullOrEmpty()) eWord else text
    }

    /**
     * There is one local word for every form.
     */
    fun localWordByForm(): String = localWord

    fun wordByFormAudio(): String? = audio

    fun wordByFormLocalAudio(): String? = localAudio

    /**
     * Image, then audio, then localAudio; null and empty values are skipped.
     */
    fun mediaURLs(): List<String> {
        val urls = arrayListOf<String>()
        listOf(image, audio, localAudio).forEach {
            if (!it.isNullOrEmpty()) {
                urls.add(it)
            }
        }
        return urls
    }

    /**
     * Queries the database on every call; false when no history row exists for id.
     */
    fun bookmarked(): Boolean {
        val history = GarbeTiaDatabase.getInstance().trackingDao().wordUserHistory(id)
        return history.firstOrNull()?.bookmarked ?: false
    }
}
