/*
 * Pushes one locally stored lesson history to the server through LessonServices. On success it
 * sets isSynced and writes the same record back through the tracking DAO, so the stored row now
 * carries the flag. On failure nothing is written, so the record stays unsynced. Either way the
 * server's outcome and message go to completionHandler.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.LessonHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.LessonServices

/**
 * Sends one stored lesson history and marks it synced once the server accepts it.
 */
class SyncLessonHistoryTask(private val lessonHistory: LessonHistory): ITask {
    override fun name(): String {
        return SyncLessonHistoryTask::class.java.simpleName
    }

    /**
     * progressHandler is not used here. completionHandler is called from inside the service
     * callback, after any database write.
     */
    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncLessonHistoryTask started")

        LessonServices().trackLessonHistoryToServer(lessonHistory.lessonId, lessonHistory.currentComponent,
                lessonHistory.currentSubComponent, lessonHistory.isComplete) { isSuccessful, message ->
            if (isSuccessful) {
                lessonHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(lessonHistory)
            }
            completionHandler(isSuccessful, message)
        }
    }
}
