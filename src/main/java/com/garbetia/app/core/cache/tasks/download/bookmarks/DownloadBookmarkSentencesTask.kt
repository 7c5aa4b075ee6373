/*
 * Caches the media of the user's bookmarked phrases. onExecute fetches one page of phrase
 * bookmarks sorted by phrase and gathers the media URLs of each bookmark's phrase. It downloads
 * them through a single MultipleMediaFileDownloadTask whose progress and completion go straight to
 * the caller's handlers.
 */
package com.garbetia.app.core.cache.tasks.download.bookmarks

import android.util.Log

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.download.MultipleMediaFileDownloadTask
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.BookmarkServicesNetwork

class DownloadBookmarkSentencesTask : ITask {

    var bookmarkServices: BookmarkServicesNetwork = BookmarkServicesNetwork()

    /**
     * Kept so the nested download stays referenced after onExecute returns.
     */
    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        return DownloadBookmarkSentencesTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "DownloadBookmarkSentencesTask started")

        // Only the first page of up to 1000 bookmarks is requested; further bookmarks are not
        // downloaded here.
        bookmarkServices.fetchPhrasesFromServer(
                offset = 0,
                limit = 1000,
                sortField = BookmarkServicesCache.PhraseSortField.PHRASE) { response, error ->

            if (error != null || response == null) {
                completionHandler(false, error)
            } else {

                val downloadURLs = arrayListOf<String>()
                response.map {
                    downloadURLs.addAll(it.phrase.mediaURLs())
                }
                // With no URLs the task succeeds at once and the nested task is never created.
                if (downloadURLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls $downloadURLs")
                    this.multipleMediaDownloadTask = MultipleMediaFileDownloadTask(networkURLs = downloadURLs)
                    this.multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                } else
                    completionHandler(true, error)
            }
        }
    }
}
