/*
 * Caches the media of a grammar review package. onExecute fetches the review and passes its media
 * URLs, with the caller's handlers, to a MultipleMediaFileDownloadTask. remove deletes the stored
 * review row and removes its media from the file cache. Completion is reported once, either by
 * this task or by the nested download.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.GrammarServices

class GrammarReviewDownloadTask(packageId: String): ITask, ITaskRemover {

    private val packageId = packageId
    private val grammarServices = GrammarServices()
    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        return GrammarReviewDownloadTask::class.java.simpleName + " " + packageId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "Exercise Package download started")
        grammarServices.fetchGrammarReviews(packageId){ grammarReview, error ->
            if (error == null && grammarReview != null) {
                val mediaURLs = grammarReview.mediaURLs()
                if (mediaURLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls " + mediaURLs)
                    multipleMediaDownloadTask = MultipleMediaFileDownloadTask(mediaURLs)
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                    // From here completion is left to the nested task.
                    return@fetchGrammarReviews
                }
            } else {
                completionHandler(false, error)
                return@fetchGrammarReviews
            }
            // Reached when the review has no media. Error is null here, so this reports success.
            completionHandler(true, error)
        }
    }

    override fun remove() {
        val service = TYFileCacheService()
        // Only the first matching row is used, and if there is none, nothing is removed.
        val grp = GarbeTiaDatabase.instance.grammarReviewDao().get(packageId).firstOrNull()
        if (grp != null) {
            GarbeTiaDatabase.instance.grammarReviewDao().deleteGrammarReviewPackage(grp)
            // The files to remove are found from the review in the row just deleted.
            service.remove(grp.review.mediaURLs())
        }
    }
}
