/*
 * Fetches the first page of bookmarked-word records from the server, collects every media URL of
 * their words, and downloads them through a MultipleMediaFileDownloadTask. The caller's progress
 * and completion handlers are passed to that download task, so its result becomes the result of
 * this task. When there is nothing to download, the task completes with success.
 */
package com.garbetia.app.core.cache.tasks.download.bookmarks

import android.util.Log

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.download.MultipleMediaFileDownloadTask
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.BookmarkServicesNetwork

class DownloadBookmarkWordTask : ITask {

    /**
     * Holds the download task created by the most recent run; each run that finds URLs replaces
     * it.
     */
    private var multipleMediaDownloadTask : MultipleMediaFileDownloadTask ?= null
    var bookmarkServices : BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return DownloadBookmarkWordTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "DownloadBookmarkWordTask started")

        // Only offset 0 with limit 1000 is requested, so records beyond the first 1000 are not
        // scanned here.
        bookmarkServices.fetchWordsFromServer(offset = 0, limit = 1000, BookmarkServicesCache.WordSortField.WORD) { wordUserHistories, error ->
            if (error != null || wordUserHistories == null) {
                // Both a reported error and a null list are treated as failure.
                completionHandler(false, error)
            } else {
                val mediaUrls = mutableListOf<String>()
                for (wordUser in wordUserHistories) {
                    mediaUrls.addAll(wordUser.word.mediaURLs())
                }
                if (mediaUrls.isNotEmpty()) {
                    Log.d("Cache", "Download URls $mediaUrls" )
                    multipleMediaDownloadTask = MultipleMediaFileDownloadTask(mediaUrls)
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                } else {
                    // The first check rules out a non-null error, so error is always null here and
                    // this reports (true, null).
                    completionHandler(true, error)
                }
            }
        }
    }
}
