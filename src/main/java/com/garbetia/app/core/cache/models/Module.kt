/*
 * Four lesson modules, each carrying its lessonType string, such as "Grammar" for GRAMMAR.
 */
package com.garbetia.app.core.cache.models

enum class Module(val lessonType: String) {
    CONVERSATION("Conversation"),
    VOCABULARY("Vocabulary"),
    GRAMMAR("Grammar"),
    PHONICS("Phonics")
}
