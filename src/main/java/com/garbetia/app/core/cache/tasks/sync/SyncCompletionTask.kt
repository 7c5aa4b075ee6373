package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

/**
 * Runs a TaskExecutor over an empty task list, so both handlers are driven by the executor alone.
 */
class SyncCompletionTask: ITask {
    override fun name(): String {
        return SyncCompletionTask::class.java.simpleName
    }

    var taskExecutor: TaskExecutor? = null

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncCompletionTask started")
        val taskQueue = mutableListOf<ITask>()
        taskExecutor = TaskExecutor(
                tasks = taskQueue,
                progressHandler,
                completionHandler
        )

        taskExecutor?.execute()
    }
}
