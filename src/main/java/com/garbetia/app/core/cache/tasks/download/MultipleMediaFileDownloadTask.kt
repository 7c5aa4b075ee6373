/*
 * Turns a list of media URLs into one MediaFileDownloadTask each and runs them together through a
 * TaskExecutor, which receives the caller's progress and completion handlers, so the caller sees
 * them as a single task.
 */
package com.garbetia.app.core.cache.tasks.download

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class MultipleMediaFileDownloadTask(private val networkURLs: List<String>): ITask {
    override fun name(): String = MultipleMediaFileDownloadTask::class.java.simpleName

    private var tasks: MutableList<ITask> = mutableListOf()

    private var taskExecutor: TaskExecutor? = null

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        // Tasks keep the order of networkURLs, and duplicate URLs give duplicate tasks.
        networkURLs.forEach {
            val task = MediaFileDownloadTask(it)
            tasks.add(task)
        }

        taskExecutor = TaskExecutor(tasks, progressHandler, completionHandler)
        taskExecutor?.execute()
    }
}
