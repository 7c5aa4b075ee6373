/*
 * Submits one word's bookmark flag to the server. When the server accepts it, the WordUserHistory
 * is marked synced and written back through the tracking DAO. The success flag and error are then
 * handed to the caller.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.WordUserHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.BookmarkServicesNetwork

class SyncBookmarkWordsTask(private val wordHistory: WordUserHistory) : ITask {

    var bookmarkServices : BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return SyncBookmarkWordsTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        Log.d("Cache", "SyncBookmarkWordsTask started")

        // progressHandler is ignored here; completionHandler carries the only result.
        bookmarkServices.submitWordBookmark(wordHistory.word, wordHistory.bookmarked) { success, error ->
            if (success) {
                // Must precede add so the persisted record is flagged as synced; skipped on
                // failure.
                wordHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(wordHistory)
            }
            // Reached on both outcomes, after any local save.
            completionHandler(success, error)
        }
    }
}
