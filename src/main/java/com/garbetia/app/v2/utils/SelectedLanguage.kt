/*
 * The two language choices that V2LanguageManager.getSelectedLanguage maps language ids to.
 */
package com.garbetia.app.v2.utils

enum class SelectedLanguage {
    TAMIL,
    HINDI
}
