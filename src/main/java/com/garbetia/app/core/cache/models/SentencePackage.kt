/*
 * Room entity for table sentence_package, holding a sentence list under a string id.
 */
package com.garbetia.app.core.cache.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sentence_package")
data class SentencePackage(
			@PrimaryKey var id: String,
			val sentences: ArrayList<Sentence>
)
