/*
 * Turns each phrase history row that the tracking DAO reports as unsynced into its own
 * SyncBookmarkSentencesTask child task. It queues those child tasks, then hands them to a new
 * TaskExecutor together with the caller's progress and completion handlers. The executor is stored
 * in a field, so it stays referenced after onExecute returns.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class SyncBookmarksSentencesTask: ITask {
    override fun name(): String {
        return SyncBookmarksSentencesTask::class.java.simpleName
    }

    var taskExecutor: TaskExecutor? = null

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncBookmarkSentencesTask started")
        val taskQueue = mutableListOf<ITask>()

        val phrasesHistoryNotSynced = GarbeTiaDatabase.instance.trackingDao().unsyncedPhrasesHistory();

        phrasesHistoryNotSynced.forEach {
            taskQueue.add(SyncBookmarkSentencesTask(it))

        }
        // With no unsynced rows, the executor gets an empty list, and what is reported then is up
        // to TaskExecutor.
        taskExecutor = TaskExecutor(
                tasks = taskQueue,
                progressHandler,
                completionHandler
        )

        taskExecutor?.execute()
    }
}
