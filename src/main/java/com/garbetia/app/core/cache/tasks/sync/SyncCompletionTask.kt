/*
 * Gathers unsynced lesson histories and word-list histories into one queue of child sync tasks. It
 * runs that queue through a single TaskExecutor, so the caller gets one progress stream and one
 * completion callback for both kinds of history.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

/**
 * Builds one child task per unsynced lesson and word-list history, as SyncAnswersTask does for answers.
 */
class SyncCompletionTask: ITask {
    override fun name(): String {
        return SyncCompletionTask::class.java.simpleName
    }

    var taskExecutor: TaskExecutor? = null

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncCompletionTask started")
        val taskQueue = mutableListOf<ITask>()
        // Lesson histories are queued ahead of word-list histories, and the executor receives them
        // in that order.
        for (lessonHistory in GarbeTiaDatabase.instance.trackingDao().unsyncdLessonHistory()) {
            taskQueue.add(SyncLessonHistoryTask(lessonHistory))
        }
        for (wordListHistory in GarbeTiaDatabase.instance.trackingDao().unsyncdWordListHistory()) {
            taskQueue.add(SyncWordListHistoryTask(wordListHistory))
        }
        // The executor is held in a field, so it stays referenced after this method returns.
        taskExecutor = TaskExecutor(
                tasks = taskQueue,
                progressHandler,
                completionHandler
        )

        taskExecutor?.execute()
    }
}
