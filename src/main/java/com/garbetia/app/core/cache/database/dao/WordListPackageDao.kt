/*
 * Caches word list packages in word_list_package: adding replaces a row with the same key and
 * returns its row id, and get by id returns an empty list when none match.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.WordListPackage

@Dao
interface WordListPackageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addWordListPackage(wordListPackage : WordListPackage) : Long

    @Delete
    fun deleteWordListPackage(wordListPackage : WordListPackage)

    @Query("SELECT * from word_list_package where id = :id")
    fun get(id: String): List<WordListPackage>

}
