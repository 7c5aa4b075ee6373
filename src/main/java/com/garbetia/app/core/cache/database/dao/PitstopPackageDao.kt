/*
 * Reads pitstop_package rows singly by id or all at once, with upsert and delete.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.PitstopPackage

@Dao
public interface PitstopPackageDao {
    @Query("SELECT * from pitstop_package where id = :id")
    public fun get(id: String): List<PitstopPackage>

    /**
     * There is no ORDER BY, so the row order is not guaranteed.
     */
    @Query("SELECT * from pitstop_package")
    public fun getAllPitstops(): List<PitstopPackage>

    /**
     * REPLACE makes the insert an upsert instead of failing on a conflicting key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) public fun addPitstopPackage(pitstopPackage: PitstopPackage): Long

    @Delete public fun deletePitstopPackage(pitstopPackage: PitstopPackage)
}
