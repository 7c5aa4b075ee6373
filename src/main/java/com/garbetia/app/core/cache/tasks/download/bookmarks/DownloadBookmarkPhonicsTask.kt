/*
 * Caches the media of the user's phoneme bookmarks. onExecute requests one page of bookmarks from
 * BookmarkServicesNetwork, sorted by bookmark time. It collects the media URLs of each bookmark's
 * sound card and letter card and hands them to a MultipleMediaFileDownloadTask, which reports
 * progress and completion through the caller's handlers.
 */
package com.garbetia.app.core.cache.tasks.download.bookmarks

import android.util.Log

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.download.MultipleMediaFileDownloadTask
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.BookmarkServicesNetwork

class DownloadBookmarkPhonicsTask : ITask {

    var bookmarkServices: BookmarkServicesNetwork = BookmarkServicesNetwork()

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        return DownloadBookmarkPhonicsTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "DownloadBookmarkPhonicsTask started")

        // Offset 0 and limit 1000 request a single page, so bookmarks past that page are not
        // downloaded by this task.
        bookmarkServices.fetchPhonicsFromServer(
                offset = 0,
                limit = 1000,
                sortField = BookmarkServicesCache.PhonemeBookmarkSortField.BOOKMARKED_AT) { response, error ->

            if (error != null || response == null) {
                // A missing response with no error still fails, and the message is then null.
                completionHandler(false, error)
            } else {
                val downloadURLs = arrayListOf<String>()
                // Either card may be null and is then skipped; a bookmark with both cards adds the
                // sound card URLs first.
                response.map {
                    if (it.soundCard != null) {
                        downloadURLs.addAll(it.soundCard!!.mediaURLs())
                    }
                    if (it.letterCard != null) {
                        downloadURLs.addAll(it.letterCard!!.mediaURLs())
                    }
                }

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
