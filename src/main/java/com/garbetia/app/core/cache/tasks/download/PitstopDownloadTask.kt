/*
 * Downloads a pitstop by fetching its word lists, converting them to lessons and running one
 * LessonDownloadTask per lesson through a TaskExecutor that shares the caller's handlers. remove
 * deletes only the stored pitstop package row and does not touch any cached files.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.services.CategoryServices
import com.garbetia.app.core.services.WordListServices

class PitstopDownloadTask(private val pitstopId: String): ITask, ITaskRemover {
    override fun name(): String = PitstopDownloadTask::class.java.simpleName + " " + pitstopId

    private var taskExecutor: TaskExecutor? = null

    private val tasks = mutableListOf<ITask>()

    private val wordListServices =
        WordListServices()

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        Log.d("Cache", "Pitstop Package download started")
        wordListServices.getWordListsForPitstop(pitstopId) { wordList, message ->
            if (message != null || wordList == null) {
                // Failure is reported if the service returns a message or no word list.
                completionHandler(false, message)
            } else {
                val lessons = CategoryServices().convertWordListToLesson(wordList, pitstopId)

                lessons.forEach {
                    tasks.add(LessonDownloadTask(it))
                }

                Log.d("Cache", "Downloading ${lessons.size} word lists")

                // An empty lesson list still goes to the executor, so how the task completes in
                // that case depends on TaskExecutor.
                taskExecutor = TaskExecutor(tasks, progressHandler, completionHandler)
                taskExecutor?.execute()
            }
        }
    }

    override fun remove() {
        // Only the first matching row is deleted; with none, remove does nothing.
        val wordListPackage = GarbeTiaDatabase.getInstance().pitstopPackageDao()
            .get(pitstopId).firstOrNull()

        if (wordListPackage != null) {
            GarbeTiaDatabase.getInstance()
                .pitstopPackageDao().deletePitstopPackage(wordListPackage)
        }
    }
}
