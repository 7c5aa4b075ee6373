/*
 * Groups questions under one shared template so they can be parceled, queried for media, checked
 * against mastery history and copied.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable

import com.garbetia.app.core.cache.database.GarbeTiaDatabase

import kotlinx.android.parcel.Parcelize

@Parcelize
data class QuestionPackage(
        val id: String,
        var lessonId: String?,
        val tyId: String,
        var questions: ArrayList<Question>,
        val template: QuestionTemplate) : Parcelable {

    /**
     * Stamps the package template onto the first question; throws if the list is empty.
     */
    fun question(): Question? {
        return this.questions.first().apply {
            this.template = this@QuestionPackage.template
        }
    }

    /**
     * Sets each question's template before asking it for media URLs.
     */
    fun mediaURLs(): List<String> {
        val array = mutableListOf<String>()
        for (question in questions) {
            question.template = template
            array += question.mediaURLs()
        }
        return array
    }


    /**
     * Scans all mastery history rows, with no practical limit, for this package's id.
     */
    fun inMastery() : Boolean {
        return GarbeTiaDatabase.getInstance().trackingDao().userMasteryQuestionHistory(0, Int.MAX_VALUE).any { it.question_package.id == id }
    }

    /**
     * copy() keeps the same list, so questions are rebuilt to leave the original untouched.
     */
    fun deepCopy() : QuestionPackage {
        val qp = this.copy()
        val qs = ArrayList<Question>()
        questions.forEach {
            qs.add(it.deepCopy())
        }

        qp.questions = qs
        return qp
    }
}
