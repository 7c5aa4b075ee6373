/*
 * Loads every unsynced phoneme card record from the tracking DAO and creates one
 * SyncBookmarkPhonemeCardsTask per record. All of them run through a single TaskExecutor that
 * reports to the caller's handlers.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class SyncBookmarksPhonemeCardsTask : ITask {

    /**
     * Replaced on every run with the executor built for that run.
     */
    var taskExecutor: TaskExecutor? = null

    override fun name(): String {
        return SyncBookmarksPhonemeCardsTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        Log.d("Cache", "SyncBookmarkPhonemeCardsTask started")

        val taskList = mutableListOf<ITask>()

        // The query is read once at start; cards stored later wait for another run.
        for (phonemeCardHistory in GarbeTiaDatabase.instance.trackingDao().unsyncedPhonemeCards()) {
            taskList.add(SyncBookmarkPhonemeCardsTask(phonemeCardHistory))
        }

        // The caller's handlers go straight to the executor, which reports this task's progress
        // and result.
        taskExecutor = TaskExecutor(taskList, progressHandler, completionHandler)
        taskExecutor?.execute()
    }
}
