/*
 * Pairs a mutable text, empty by default, with a prompt flag, false by default.
 */
package com.garbetia.app.core.cache.models

data class ConversationPrompt (
    var text: String = "",
    var isPrompt:Boolean = false
)
