/*
 * Submits one phonics story's bookmark flag to the server. On success it marks the
 * PhonicsStoriesHistory as synced and re-saves it through the tracking DAO. The completion handler
 * then receives the server's success flag and error unchanged.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.BookmarkServicesNetwork

class SyncBookmarkStoryTask(private val storyHistory: PhonicsStoriesHistory) : ITask {

    var bookmarkServices : BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return SyncBookmarkStoryTask::class.java.simpleName
    }

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {

        Log.d("Cache", "SyncBookmarkWordsTask started")

        // No progress is reported; only the completion callback signals the end of the task.
        bookmarkServices.submitStoryBookmark(storyHistory.story, storyHistory.bookmarked) { success, error ->
            if (success) {
                // Updated before add so the stored record reflects the sync; failure leaves it as
                // it was.
                storyHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(storyHistory)
            }
            // Runs after the optional save, on both success and failure.
            completionHandler(success, error)
        }
    }
}
