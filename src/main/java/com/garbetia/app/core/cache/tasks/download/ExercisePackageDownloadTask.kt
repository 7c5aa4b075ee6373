/*
 * Caches the media of an exercise package. onExecute fetches the package's question packages,
 * pools the media URLs of all of them and passes them, with the caller's handlers, to a single
 * MultipleMediaFileDownloadTask. remove deletes the stored package row. It then removes from the
 * file cache only the media of question packages that are not in mastery.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.ExerciseServices

class ExercisePackageDownloadTask(packageId: String): ITask, ITaskRemover {

    private val packageId = packageId
    private val exerciseServices = ExerciseServices()
    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        return ExercisePackageDownloadTask::class.java.simpleName + " " + packageId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "Exercise Package download started")
        exerciseServices.fetchExercise(packageId, false, null) { exercisePackage, error ->
            if (error != null) {
                // A fetch error fails the task with the service's message, and no download starts.
                completionHandler(false, error)
                return@fetchExercise
            } else {
                // URLs from every question package go into one list. For example, three questions
                // with two files each yield six URLs and one download task.
                var mediaURLs = arrayListOf<String>()
                if (exercisePackage != null) {
                    for (qp in exercisePackage) {
                        mediaURLs.addAll(qp.mediaURLs())
                    }
                }
                if (mediaURLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls " + mediaURLs)
                    multipleMediaDownloadTask = MultipleMediaFileDownloadTask(mediaURLs)
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                    // Returning here leaves completion to the nested task, so the handler is not
                    // called twice.
                    return@fetchExercise
                }
            }
            // Reached only when no media was found, including when the package is null. Error is
            // null here, so this reports success.
            completionHandler(true, error)
        }
    }

    override fun remove() {
        val service = TYFileCacheService()
        val ep = GarbeTiaDatabase.instance.exercisePackageDao().get(packageId).firstOrNull()
        if (ep != null) {
            GarbeTiaDatabase.instance.exercisePackageDao().deleteExercisePackage(ep)
            val mediaURLs = arrayListOf<String>()
            for (qp in ep.questionPackages) {
                // Media of question packages in mastery stay in the file cache, and the rest are
                // removed.
                if (!qp.inMastery()) {
                    mediaURLs.addAll(qp.mediaURLs())
                }
            }
            service.remove(mediaURLs)
        }
    }
}
