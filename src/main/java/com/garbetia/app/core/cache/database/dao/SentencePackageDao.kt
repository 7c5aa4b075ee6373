/*
 * Reads, upserts and deletes cached SentencePackage rows in sentence_package, looked up by id.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.SentencePackage

@Dao
public interface SentencePackageDao {
    /**
     * An unknown id returns an empty list.
     */
    @Query("SELECT * from sentence_package  where id = :id")
    public fun get(id: String): List<SentencePackage>

    /**
     * REPLACE overwrites a conflicting row, and the Long returned is the SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun addSentencePackage(sentencePackage: SentencePackage): Long

    @Delete public fun deleteSentencePackage(sentencePackage: SentencePackage)
}
