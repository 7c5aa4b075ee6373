/*
 * Parcelable exercise built from one answer Word and several wrong Words, with media gathering and
 * a mastery check.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordExercise (
    val answer: Word,
    val wrongAnswers: ArrayList<Word>,
    var wordListId: String,
    val template: QuestionTemplate
) : Parcelable{

    /**
     * Answer URLs come first, then each wrong answer's in list order; duplicates stay.
     */
    fun mediaURLs(): List<String>{
        val mediaUrls = ArrayList<String>()

        mediaUrls.addAll(this.answer.mediaURLs())
        this.wrongAnswers.forEach { mediaUrls.addAll(it.mediaURLs()) }

        return mediaUrls
    }

    /**
     * True once the tracking history holds any row for the answer id.
     */
    fun inMastery(): Boolean{
        return GarbeTiaDatabase.instance.trackingDao().userVocabQuestionHistory(this.answer.id).firstOrNull() != null
    }
}
