/*
 * Holds one quiz item, made of question stocks, answer lists and a template, and moves as a
 * Parcelable. Helpers pick a text or audio variant from the template's language settings: "local"
 * selects the local field, and any other value or a null template selects the default one. Blank
 * positions are stored as the first string of a list, such as "[1,4,7]", and parsed into integer
 * lists on demand. mediaURLs gathers every question and answer media string into one ordered list.
 */
package com.garbetia.app.core.cache.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Question (
        val id: String,
        val questions: ArrayList<QuestionStock>?,
        val blankedLetters: ArrayList<String>?,
        val blankedWords: ArrayList<String>?,
        val clumpBlanks: ArrayList<String>?,
        val answers: ArrayList<QuestionStockAnswer>?,
        val finalAnswer: ArrayList<QuestionStockAnswer>?,
        val wrongAnswers: ArrayList<QuestionStockAnswer>?,
        val wrongAnswers2: ArrayList<QuestionStockAnswer>?,
        val wrongAnswers3: ArrayList<QuestionStockAnswer>?,
        val wrongAnswers4: ArrayList<QuestionStockAnswer>?,
        var template: QuestionTemplate?
) : Parcelable {
    /**
     * Only the question stock and answer lists get new list instances, with copy() called on each
     * element. The blank lists and the template stay shared with the original, and a null list
     * stays null.
     */
    fun deepCopy(): Question = Question (
            id = id,
            questions = questions?.map { it.copy() }?.let { ArrayList(it) },
            blankedLetters = blankedLetters,
            blankedWords = blankedWords,
            clumpBlanks = clumpBlanks,
            answers = answers?.map { it.copy() }?.let { ArrayList(it) },
            finalAnswer = finalAnswer?.map { it.copy() }?.let { ArrayList(it) },
            wrongAnswers = wrongAnswers?.map { it.copy() }?.let { ArrayList(it) },
            wrongAnswers2 = wrongAnswers2?.map { it.copy() }?.let { ArrayList(it) },
            wrongAnswers3 = wrongAnswers3?.map { it.copy() }?.let { ArrayList(it) },
            wrongAnswers4 = wrongAnswers4?.map { it.copy() }?.let { ArrayList(it) },
            template = template
    )

    /**
     * questions must be non-null and index within its bounds, or this throws.
     */
    fun question(index: Int = 0): QuestionStock? = questions!![index]

    private fun blankedWords() = blankedWords?.first()
    fun blankedLetters() = blankedLetters?.first()
    /**
     * Only the first string is read, and every comma-separated entry must be a plain integer with
     * no spaces, or toInt throws.
     */
    fun clumpBlanksArray(): List<Int> {
        if (clumpBlanks == null || clumpBlanks.size == 0)
            return listOf()
        return clumpBlanks.first().removeSurrounding("[", "]").split(",").map { it.toInt() }
    }
    fun blankedLettersArray(): List<Int> = blankedLetters()?.removeSurrounding("[", "]")?.split(",")?.map { it.toInt() } ?: emptyList()
    fun blankedWordsArray(): List<Int> = blankedWords()?.removeSurrounding("[", "]")?.split(",")?.map { it.toInt() } ?: emptyList()
    /**
     * Yields 0 until answers.size, for example [0, 1, 2] for three answers, and empty when answers
     * is null.
     */
    fun answersIndexArray() = answers?.mapIndexed { index, answer -> index } ?: emptyList()
    /**
     * Within each clump only its first index stays blanked: clumps "[2,3,4]" and blanked words
     * "[1,2,3,4,5]" give [1, 2, 5].
     */
    fun revisedBlankedWordsArray(): List<Int> {
        val clumps = clumpBlanksArray().drop(1)
        return blankedWordsArray().filter { !clumps.contains(it) }
    }
    /**
     * Checks only the first question and is true when either its main audio or its intro audio is
     * non-empty.
     */
    fun isQuestionAudioAvailable() = !(questionAudio().isNullOrEmpty() && questionIntroAudio().isNullOrEmpty())
    fun questionAudio(index: Int = 0): String? = if (template?.questionAudioLanguage == "local") { question(index)?.localAudio?.audio } else { question(index)?.audio?.audio }
    fun questionIntroAudio(index: Int = 0): String? = if (template?.questionIntroLanguage == "local") { question(index)?.localAudio?.intro } else { question(index)?.audio?.intro }
    fun questionText(): String? = if (template?.questionTextLanguage == "local") { question()?.localQuestionText } else { question()?.questionText }
    fun answer(index: Int = 0): QuestionStockAnswer? = answers!![index]
    fun finalAnswer() = finalAnswer?.first()

    /**
     * Adds nothing unless a template exists with isAnswerAudio set. In that case the image is
     * added only after the audio, so images are skipped when answer audio is off.
     */
    private fun mediaURL(answerStock: QuestionStockAnswer): List<String> {
        val mediaUrls = mutableListOf<String>()
        template?.also {
            if (it.isAnswerAudio) {
                val answerAudio = if(it.answerLanguage == "local") { answerStock.localAudio } else { answerStock.audio }
                answerAudio?.let { url -> mediaUrls.add(url) }
                answerStock.answerImage?.let { mediaUrls.add(it) }
            }
        }
        return mediaUrls
    }

    /**
     * Order is each question's audio, intro and image, then answers and the four wrong-answer
     * lists. finalAnswer is not included and duplicates are kept.
     */
    fun mediaURLs(): List<String> {
        val mediaUrls = mutableListOf<String>()

        // questions must be non-null here, and index i keeps each question's audio choice aligned
        // with its own stock.
        questions!!.forEachIndexed { i, question ->
            val audio = questionAudio(i)
            val intro = questionIntroAudio(i)
            if (audio != null) mediaUrls.add(audio)
            if (intro != null) mediaUrls.add(intro)
            if (question.questionImage != null) mediaUrls.add(question.questionImage)
        }

        mediaUrls.addAll(answers.orEmpty().flatMap { mediaURL(it) })
        mediaUrls.addAll(wrongAnswers.orEmpty().flatMap { mediaURL(it) })
        mediaUrls.addAll(wrongAnswers2.orEmpty().flatMap { mediaURL(it) })
        mediaUrls.addAll(wrongAnswers3.orEmpty().flatMap { mediaURL(it) })
        mediaUrls.addAll(wrongAnswers4.orEmpty().flatMap { mediaURL(it) })

        return mediaUrls
    }

}
