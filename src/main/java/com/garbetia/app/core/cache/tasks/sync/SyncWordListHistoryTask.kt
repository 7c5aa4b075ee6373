/*
 * Pushes one locally stored word-list history, identified by both its lessonId and wordListId, to
 * the server through WordListServices. On success it sets isSynced and saves the same record
 * through the tracking DAO. On failure the stored record is left unsynced. In both cases the
 * success flag and the server message are handed to completionHandler.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.WordListHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.WordListServices

/**
 * Sends one stored word-list history and marks it synced once the server accepts it.
 */
class SyncWordListHistoryTask(private val wordListHistory: WordListHistory): ITask {
    override fun name(): String {
        return SyncWordListHistoryTask::class.java.simpleName
    }

    /**
     * progressHandler is not used. completionHandler runs inside the service callback, so a
     * successful write has already been issued when it is called.
     */
    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncWordListHistoryTask started")

        WordListServices().trackWordListHistoryToServer(wordListHistory.lessonId, wordListHistory.wordListId,
                wordListHistory.currentComponent, wordListHistory.currentSubComponent, wordListHistory.isComplete) { isSuccessful, message ->
            if (isSuccessful) {
                wordListHistory.isSynced = true
                GarbeTiaDatabase.instance.trackingDao().add(wordListHistory)
            }
            completionHandler(isSuccessful, message)
        }
    }
}
