/*
 * Maps a fileKey to its cached FileURLCache rows in file_url_cache, with upsert and delete.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.FileURLCache

@Dao
interface FileURLCacheDao {
    /**
     * An unknown fileKey yields an empty list.
     */
    @Query("SELECT * from file_url_cache  where fileKey = :fileKey")
    public fun getURL(fileKey: String): List<FileURLCache>

    /**
     * REPLACE overwrites a conflicting entry, so re-adding a key refreshes it instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) fun add(fileURLCache: FileURLCache): Long

    @Delete public fun delete(fileURLCache: FileURLCache)
}
