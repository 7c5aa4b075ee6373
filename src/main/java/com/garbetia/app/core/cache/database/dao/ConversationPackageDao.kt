/*
 * Reads, upserts and deletes cached ConversationPackage rows in conversation_package, looked up by
 * id.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.ConversationPackage

@Dao
public interface ConversationPackageDao {
    /**
     * The result is a list, so a miss gives an empty list rather than null.
     */
    @Query("SELECT * from conversation_package  where id = :id")
    public fun get(id: String): List<ConversationPackage>

    /**
     * REPLACE turns the insert into an upsert: a conflicting row is removed and the new one is
     * written. The Long returned is the SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun addConversationPackage(conversationPackage: ConversationPackage): Long

    @Delete public fun deleteConversationPackage(conversationPackage: ConversationPackage)
}
