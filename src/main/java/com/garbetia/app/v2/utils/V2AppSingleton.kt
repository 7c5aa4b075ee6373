package com.garbetia.app.v2.utils

/**
 * The lessons of each module that stay in the learner's path whatever the pretest results; each
 * list is empty until set.
 */
object V2AppSingleton {
    var mandatoryPhonicsLessons: List<String> = ArrayList()
    var mandatoryVocabLessons: List<String> = ArrayList()
    var mandatoryConversationLessons: List<String> = ArrayList()
    var mandatoryGrammarLessons: List<String> = ArrayList()
}
