/*
 * Holds one ModuleScore per lesson module, with property names spelled like the Module lessonType
 * strings.
 */
package com.garbetia.app.core.cache.models

data class ModuleScoreSummary(
    val Conversation: ModuleScore,
    val Grammar: ModuleScore,
    val Phonics: ModuleScore,
    val Vocabulary: ModuleScore,
) {
    /**
     * Adds the four modules' totalStars, so 3 + 3 + 2 + 4 gives 12.
     */
    fun totalStars(): Float {
        return Conversation.totalStars + Grammar.totalStars + Phonics.totalStars + Vocabulary.totalStars
    }
}
