/*
 * Finds phonics story history rows not yet synced and wraps each one in a SyncBookmarkStoryTask.
 * It then passes the whole batch to a TaskExecutor that relays the caller's progress and
 * completion handlers. Because the executor is kept in a field, it outlives the onExecute call
 * that starts it.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class SyncBookmarksStoriesTask: ITask {
    override fun name(): String {
        return SyncBookmarksStoriesTask::class.java.simpleName
    }

    var taskExecutor: TaskExecutor? = null

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncBookmarkWordsTask started")
        val taskQueue = mutableListOf<ITask>()

        val phonicsStoryHistoryNotSynced = GarbeTiaDatabase.instance.trackingDao().unsyncedPhonicsStoriesHistory();

        phonicsStoryHistoryNotSynced.forEach {
            taskQueue.add(SyncBookmarkStoryTask(it))

        }
        // Each call replaces any executor left from an earlier run of this task.
        taskExecutor = TaskExecutor(
                tasks = taskQueue,
                progressHandler,
                completionHandler
        )

        taskExecutor?.execute()
    }
}
