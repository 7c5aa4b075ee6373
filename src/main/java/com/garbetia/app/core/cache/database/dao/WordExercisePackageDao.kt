/*
 * Caches word exercise packages in word_exercise_package: adding replaces a row with the same key,
 * get returns an empty list when the id is absent, and delete matches on the primary key.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.WordExercisePackage

@Dao
interface WordExercisePackageDao {

    @Query("SELECT * from word_exercise_package " +
            " where id = :id")
    fun get(id : String) : List<WordExercisePackage>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addWordExercisePackage(wordExercisePackage: WordExercisePackage) : Long

    @Delete
    fun deleteWordExercisePackage(exercisePackage: WordExercisePackage)

}
