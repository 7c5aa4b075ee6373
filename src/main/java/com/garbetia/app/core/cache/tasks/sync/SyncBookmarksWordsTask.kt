/*
 * Wraps each unsynced word user history row in a SyncBookmarkWordsTask and runs the batch through
 * a TaskExecutor. The caller's progress and completion handlers are passed straight through to
 * that executor. The executor sits in a field, so it stays referenced while the child tasks
 * finish.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class SyncBookmarksWordsTask: ITask {
    override fun name(): String {
        return SyncBookmarksWordsTask::class.java.simpleName
    }

    var taskExecutor: TaskExecutor? = null

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncBookmarkWordsTask started")
        val taskQueue = mutableListOf<ITask>()

        val wordHistorysNotSynced = GarbeTiaDatabase.instance.trackingDao().unsyncedWordUserHistory();

        wordHistorysNotSynced.forEach {
            taskQueue.add(SyncBookmarkWordsTask(it))

        }
        // An empty DAO result still creates and starts an executor.
        taskExecutor = TaskExecutor(
                tasks = taskQueue,
                progressHandler,
                completionHandler
        )

        taskExecutor?.execute()
    }
}
