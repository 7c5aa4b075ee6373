/*
 * Caches the media of mastery exercises. onExecute fetches mastery responses from the server and
 * pools the media URLs of each response's question package. It passes them, with the caller's
 * handlers, to one MultipleMediaFileDownloadTask, which then reports progress and the result.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.ExerciseServices

class MasteryDownloadTask: ITask{

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null
    private val exerciseService = ExerciseServices()

    override fun name(): String {
        return MasteryDownloadTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        exerciseService.fetchMasteryExerciseFromServer(null, 0, 5000) { masteryResponses, error ->
            if (error != null)
                // A fetch error fails the task with the service's message, and no download starts.
                completionHandler(false, error)
            else {
                var mediaURLs = arrayListOf<String>()
                if (masteryResponses != null) {
                    for (mr in masteryResponses) {
                        // Each response adds every media URL of its question package, and
                        // duplicates are kept.
                        mediaURLs.addAll(mr.questionPackage.mediaURLs())
                    }
                }
                if (mediaURLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls " + mediaURLs)
                    multipleMediaDownloadTask = MultipleMediaFileDownloadTask(mediaURLs)
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                } else {
                    // No media, or a null response list, completes as success, since error is null
                    // in this branch.
                    completionHandler(true, error)
                }
            }
        }
    }
}
