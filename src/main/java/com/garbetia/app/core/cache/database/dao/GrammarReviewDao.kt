/*
 * Reads, upserts and deletes GrammarReviewPackage rows in the grammar_review table, looked up by
 * id.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.GrammarReviewPackage

@Dao
public interface GrammarReviewDao {
    /**
     * Returns an empty list when no row has this id.
     */
    @Query("SELECT * from grammar_review where id = :id")
    public fun get(id: String): List<GrammarReviewPackage>

    /**
     * REPLACE turns the insert into an upsert, and the Long returned is the SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun addGrammarReviewPackage(grammarReviewPackage: GrammarReviewPackage): Long

    @Delete public fun deleteGrammarReviewPackage(grammarReviewPackage: GrammarReviewPackage)
}
