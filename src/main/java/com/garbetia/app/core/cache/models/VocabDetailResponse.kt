/*
 * Bundles one word with two lists of word lists returned together.
 */
package com.garbetia.app.core.cache.models

import java.util.ArrayList

data class VocabDetailResponse (
    val word: Word,
    val wordListByName: ArrayList<WordList>,
    val wordListContains: ArrayList<WordList>
)
