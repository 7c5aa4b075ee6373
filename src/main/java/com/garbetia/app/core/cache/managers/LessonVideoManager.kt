/*
 * Caches the videos of lessons and announces download progress. download marks a lesson as in
 * progress, publishes progress events on RxBus, builds one VideoDownloadTask per video id and runs
 * them through a TaskExecutor. The executor's callbacks forward progress and, at the end, clear
 * the mark, flag the lesson as cached on success and publish 1.0. remove deletes a lesson's videos
 * from the file cache and clears the flag, for one lesson or a module's lessons.
 */
package com.garbetia.app.core.cache.managers

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.cache.tasks.download.VideoDownloadTask
import com.garbetia.app.core.services.LessonServices

class LessonVideoManager {

    /**
     * Keys are lesson ids only while a download runs; only the keys are read.
     */
    private var downloadProgress = mutableMapOf<String, Double>()
    /**
     * Holds the executor from the latest download call.
     */
    var taskExecutor: TaskExecutor? = null

    var lessonServices = LessonServices()

    companion object {
        private var instance: LessonVideoManager? = null
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: LessonVideoManager
            get() {
                // Created on first access and reused afterwards.
                if (instance == null)
                    instance = LessonVideoManager()
                return instance!!
            }
        fun getSharedInstance() = sharedInstance
    }

    fun isDownloading(lesson: Lesson) = downloadProgress.containsKey(lesson.lessonId)

    fun download(lesson: Lesson) {
        Log.d("Cache", "Started video download for ${lesson.lessonId}")
        // A lesson already in the map returns early, preventing a second executor for it.
        if (isDownloading(lesson)) {
            Log.d("Cache", "Video download in-progress ${lesson.lessonId}")
            return
        }

        downloadProgress[lesson.lessonId] = 0.0
        RxBus.publish(RxEvent.LessonVideoDownloadEvent(lesson.lessonId, 0.0))

        val tasks = mutableListOf<VideoDownloadTask>()
        // If details, components or the video list is null, no tasks are created.
        lesson.details?.components?.video?.forEach {
            Log.d("Cache", "Creating tasks ${lesson.lessonId} - Video Id $it")
            tasks.add(VideoDownloadTask(it))
        }

        taskExecutor = TaskExecutor(tasks,
                { progress: Double ->
                    RxBus.publish(RxEvent.LessonVideoDownloadEvent(lesson.lessonId, progress))
                },
                { success: Boolean, error: String? ->
                    Log.d("Cache", "Completed All download tasks for ${lesson.lessonId} --- $success")
                    // Cleared before the success check, so a failed lesson can be downloaded
                    // again.
                    downloadProgress.remove(lesson.lessonId)
                    if (success) lessonServices.updateVideoCacheStatus(lesson.lessonId, true)
                    // 1.0 is published even on failure, so it signals the end, not success.
                    RxBus.publish(RxEvent.LessonVideoDownloadEvent(lesson.lessonId, 1.0))
                })
        taskExecutor?.execute()
    }

    fun remove(lesson: Lesson) {
        val fileCache = TYFileCacheService()
        lesson.details?.components?.video?.forEach { fileCache.remove(it) }
        lessonServices.updateVideoCacheStatus(lesson.lessonId, false)
    }

    fun remove(module: String) {
        var lessons = GarbeTiaDatabase.getInstance().courseDao().getLessons(module)
        lessons.forEach {
            remove(it)
        }
    }
}
