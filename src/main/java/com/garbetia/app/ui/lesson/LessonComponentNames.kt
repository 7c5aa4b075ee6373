/*
 * Collects the string keys that name lesson components. The adapter compares a lesson's component
 * names and completion records against these keys, sometimes by exact equality and sometimes by
 * substring with contains.
 */
package com.garbetia.app.ui.lesson

class LessonComponentNames {
    companion object {
        const val SPEECH_REC_WORD = "speechRecWord"
        /**
         * The text "masteryWord" contains "mastery", so a contains check against MASTERY also
         * matches any name containing MASTERY_WORD.
         */
        const val MASTERY = "mastery"
        const val MASTERY_WORD = "masteryWord"
        const val CONVERSATION = "conversation"
        const val COMPULSORY_BONUS = "compulsoryBonus"
        const val PHONICS_REVIEW = "phonicsReview"
        const val WORD_REVIEW = "wordReview"
        const val SPEECH_REC_SENTENCE = "speechRecSentence"
        const val GRAMMAR_REVIEW = "grammarReview"
        const val SENTENCE_LIST = "sentenceList"
        const val WORD_LIST = "wordList"
        const val WORD_EXERCISE = "wordExercise"
        const val EXERCISE = "exercise"
        const val VIDEO = "video"
        const val RECOMMENDED_BONUS_SENTENCES = "recommendedBonusSentences"
        const val RECOMMENDED_STORIES = "recommendedStories"
    }
}
