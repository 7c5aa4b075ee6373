/*
 * Queries and updates lessons, their per-lesson cache status and their completion status. The
 * lesson lists treat rows whose wordListType is null or 0 as lessons and sort them by lessonOrder.
 * The cached variants join lessons with lesson_cache_status and keep lessons where the video or
 * content cache flag is 1. A status row must be added with add(LessonCacheStatus) before the two
 * UPDATE methods can change it.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonCacheStatus
import com.garbetia.app.core.cache.models.LessonCompletionStatus

@Dao
public interface CourseDao {
    /**
     * Both null and 0 count as a plain lesson, so a row with wordListType 2 is left out.
     */
    @Query("SELECT * from lessons where (wordListType is null or wordListType = 0) ORDER BY lessonOrder")
    public fun getLessons(): List<Lesson>

    @Query("SELECT * from lessons where (wordListType is null or wordListType = 0) and module = :module order by lessonOrder")
    public fun getLessons(module: String): List<Lesson>

    @Query("SELECT * from lessons where pitstopId = :pitstopId ")
    public fun getPitstop(pitstopId: String): List<Lesson>

    /**
     * The comma join is an inner join, so a lesson without a status row never appears. Unlike the
     * module variant below, rows with isPitstop = 1 are excluded here.
     */
    @Query(
        "SELECT * from lessons a, lesson_cache_status b where a.lessonId = b.lessonId and (videoCacheStatus = 1 or cacheStatus = 1) and isPitstop = 0 ORDER BY lessonOrder"
    )
    public fun getCachedLessons(): List<Lesson>

    @Query(
        "SELECT * from lessons a, lesson_cache_status b where a.lessonId = b.lessonId and module = :module and (videoCacheStatus = 1 or cacheStatus = 1) ORDER BY lessonOrder"
    )
    public fun getCachedLessons(module: String): List<Lesson>

    /**
     * An empty list means the lesson has no status row or has neither flag set to 1, so a
     * non-empty result means the lesson is cached.
     */
    @Query("SELECT * from lesson_cache_status where (videoCacheStatus = 1 or cacheStatus = 1) and lessonId = :id")
    public fun getCacheStatus(id: String): List<LessonCacheStatus>

    @Insert(onConflict = OnConflictStrategy.REPLACE) public fun add(lesson: Lesson): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun add(lessons: List<Lesson>): List<Long>

    @Delete public fun delete(lesson: Lesson)

    /**
     * The Int is the number of rows changed. A result of 0 means no status row exists for
     * lessonId, and nothing is inserted in that case.
     */
    @Query("UPDATE lesson_cache_status SET cacheStatus = :status WHERE lessonId = :lessonId")
    public fun updateCacheStatus(lessonId: String, status: Int): Int

    @Query(
        "UPDATE lesson_cache_status SET videoCacheStatus = :status WHERE lessonId = :lessonId"
    )
    public fun updateVideoCacheStatus(lessonId: String, status: Int): Int

    /**
     * Only the lessons table is cleared; lesson_cache_status and lessons_completion_status rows
     * stay.
     */
    @Query("DELETE FROM lessons") public fun deleteAllLessons()

    @Query("SELECT * from lessons where lessonId = :lessonId ")
    public fun getLesson(lessonId: String): List<Lesson>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun add(lessonCacheStatus: LessonCacheStatus): Long

    /**
     * Returns null when no completion row exists for lessonId.
     */
    @Query("SELECT * from lessons_completion_status where lessonId = :lessonId")
    public fun getLessonCompletionStatus(lessonId: String): LessonCompletionStatus?

    @Insert public fun addLessonCompletionStatus(lessonCompletionStatus: LessonCompletionStatus)

    @Update public fun updateLessonCompletionStatus(lessonCompletionStatus: LessonCompletionStatus)
}
