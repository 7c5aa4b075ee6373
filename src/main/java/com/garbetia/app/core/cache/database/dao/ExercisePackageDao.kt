/*
 * Reads, upserts and deletes cached ExercisePackage rows in exercise_package, looked up by id.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.ExercisePackage

@Dao
public interface ExercisePackageDao {
    /**
     * A miss returns an empty list, not null.
     */
    @Query("SELECT * from exercise_package  where id = :id")
    public fun get(id: String): List<ExercisePackage>

    /**
     * With REPLACE, a conflicting row is replaced rather than making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun addExercisePackage(exercisePackage: ExercisePackage): Long

    @Delete public fun deleteExercisePackage(exercisePackage: ExercisePackage)
}
