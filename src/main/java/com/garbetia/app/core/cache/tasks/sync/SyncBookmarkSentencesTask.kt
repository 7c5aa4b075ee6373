/*
 * Submits one phrase's bookmark flag to the server. On success it flags the PhraseHistory as
 * synced and stores it again through the tracking DAO. The server's result is then passed to the
 * completion handler.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.PhraseHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.BookmarkServicesNetwork

class SyncBookmarkSentencesTask(private val phraseHistory: PhraseHistory) : ITask {

    var bookmarkServices : BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return SyncBookmarkSentencesTask::class.java.simpleName
    }

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {

        Log.d("Cache", "SyncBookmarkSentencesTask started")

        // The progress handler is unused; a single completion call is the only signal.
        bookmarkServices.submitPhraseBookmark(phraseHistory.phrase, phraseHistory.bookmarked) { success, error ->
            if (success) {
                // Set before add so the saved copy records the sync; a failed submit leaves the
                // record unchanged.
                phraseHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(phraseHistory)
            }
            // Forwarded whether or not the submit succeeded.
            completionHandler(success, error)
        }
    }
}
