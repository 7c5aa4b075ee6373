/*
 * Room entity keeping a list of exercises under a string key.
 */
package com.garbetia.app.core.cache.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The exercises list column needs a Room type converter.
 */
@Entity(tableName = "word_exercise_package")
data class WordExercisePackage (
    @PrimaryKey var id: String,
    var exercises: ArrayList<WordExercise>
)
