/*
 * Returns true when any stored answer has the given word's localWord and its wordByForm() equals
 * the selected text.
 */
package com.garbetia.app.ui.vocabulary.fragments

import com.garbetia.app.core.cache.models.Word

internal class VocabExerciseTypeFourAnswerMatcher(private val answers: ArrayList<Word>) : (String, Word?) -> Boolean {

    override fun invoke(selectedAnswer: String, word: Word?): Boolean {
        return answers.any { word?.localWord == it.localWord && selectedAnswer == it.wordByForm() }
    }
}
