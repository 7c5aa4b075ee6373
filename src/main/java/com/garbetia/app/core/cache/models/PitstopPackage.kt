/*
 * Room row in the pitstop_package table that pairs a mutable id with a list of word lists.
 */
package com.garbetia.app.core.cache.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.ArrayList

@Entity(tableName = "pitstop_package")
data class PitstopPackage(
    @PrimaryKey
    var id: String,
    val wordLists: ArrayList<WordList>
)
