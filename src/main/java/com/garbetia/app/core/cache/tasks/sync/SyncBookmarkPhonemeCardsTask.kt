/*
 * Sends one phoneme card's bookmark state (sound card, letter card and flag) to the server. Only
 * on success does it mark the record as synced and write it back through the DAO. The server's
 * success flag and error are forwarded in every case.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.PhonemeCardHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.BookmarkServicesNetwork

class SyncBookmarkPhonemeCardsTask(private val phonemeCardHistory: PhonemeCardHistory) : ITask {

    var bookmarkServices : BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return SyncBookmarkPhonemeCardsTask::class.java.simpleName
    }

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {

        Log.d("Cache", "SyncBookmarkPhonemeCardsTask started")

        // progressHandler is never invoked; the outcome is reported only through
        // completionHandler.
        bookmarkServices.submitPhonemeBookmark(phonemeCardHistory.soundCard,
            phonemeCardHistory.letterCard, phonemeCardHistory.bookmarked) { success, error ->
            if (success) {
                // The flag is set before add, so the stored row carries isSynced = true. On
                // failure the record is left untouched.
                phonemeCardHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(phonemeCardHistory)
            }
            // Called after the save, so a success result means the local write has already been
            // issued.
            completionHandler(success, error)
        }
    }
}
