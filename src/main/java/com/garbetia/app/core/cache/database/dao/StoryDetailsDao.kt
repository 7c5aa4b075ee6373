/*
 * Reads, upserts and deletes cached StoryDetailResponse rows in the story_detail table, looked up
 * by id.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.StoryDetailResponse

@Dao
public interface StoryDetailsDao {
    /**
     * Returns an empty list when no story has this id.
     */
    @Query("SELECT * from story_detail  where id = :id")
    public fun get(id: String): List<StoryDetailResponse>

    /**
     * REPLACE turns the insert into an upsert, and the Long returned is the SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun addStoryDetailResponse(storyDetailResponse: StoryDetailResponse): Long

    @Delete public fun deleteStory(storyDetailResponse: StoryDetailResponse)
}
