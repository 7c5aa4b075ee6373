/*
 * Room entity in the word_list_package table that holds a ListOfWords under a mutable id primary
 * key.
 */
package com.garbetia.app.core.cache.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "word_list_package")
data class WordListPackage(
    @PrimaryKey
    var id: String,
    val listOfWords: ListOfWords
) {
}
