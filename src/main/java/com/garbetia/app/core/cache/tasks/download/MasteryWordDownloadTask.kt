/*
 * Caches word mastery exercises. onExecute fetches word mastery responses and makes one
 * WordExercisePackageDownloadTasK per response, keyed by its word list ID. It gives those tasks,
 * with the caller's handlers, to a TaskExecutor, which then reports progress and the result.
 */
package com.garbetia.app.core.cache.tasks.download

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.services.WordListServices

class MasteryWordDownloadTask: ITask {

    private var taskExecutor: TaskExecutor? = null
    private val tasks = arrayListOf<ITask>()
    private val wordListServices = WordListServices()

    override fun name(): String {
        return MasteryWordDownloadTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        wordListServices.fetchWordMasteryExercisesFromServer(0, 50) { masteryWordResponses, error ->
            if (error != null) {
                // A fetch error fails the task, and no executor is created.
                completionHandler(false, error)
            } else {
                if (masteryWordResponses != null) {
                    for (response in masteryWordResponses) {
                        tasks.add(WordExercisePackageDownloadTasK(response.wordExercise.wordListId))
                    }
                }
                // The executor is built even when no task was added, so a null or empty response
                // still passes the handlers to it.
                taskExecutor = TaskExecutor(tasks, progressHandler = progressHandler, completionHandler = completionHandler)
                taskExecutor?.execute()
            }
        }
    }

}
