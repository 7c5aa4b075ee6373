/*
 * Keeps two fixed task lists, one of sync tasks for answers, bookmarks and completion and one of
 * download tasks for mastery and bookmark data, and runs each list through a TaskExecutor with the
 * caller's progress and completion handlers. downloadAllLists runs the download list only while a
 * boolean preference is unset, so after one successful run later calls report success at once
 * without running any task. executeTasks runs the sync list on every call. A single shared manager
 * is reached through sharedInstance.
 */
package com.garbetia.app.core.cache.managers

import android.util.Log
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.cache.tasks.download.MasteryDownloadTask
import com.garbetia.app.core.cache.tasks.download.MasteryWordDownloadTask
import com.garbetia.app.core.cache.tasks.download.bookmarks.DownloadBookmarkPhonicsTask
import com.garbetia.app.core.cache.tasks.download.bookmarks.DownloadBookmarkSentencesTask
import com.garbetia.app.core.cache.tasks.download.bookmarks.DownloadBookmarkStoriesTask
import com.garbetia.app.core.cache.tasks.download.bookmarks.DownloadBookmarkWordTask
import com.garbetia.app.core.cache.tasks.sync.SyncAnswersTask
import com.garbetia.app.core.cache.tasks.sync.SyncBookmarksPhonemeCardsTask
import com.garbetia.app.core.cache.tasks.sync.SyncBookmarksSentencesTask
import com.garbetia.app.core.cache.tasks.sync.SyncBookmarksStoriesTask
import com.garbetia.app.core.cache.tasks.sync.SyncBookmarksWordsTask
import com.garbetia.app.core.cache.tasks.sync.SyncCompletionTask
import com.garbetia.app.utility.PreferenceHelper

class DataSyncManager {

    /**
     * Both lists are built once per manager and handed to every executor in the order written
     * here.
     */
    private val syncTasksList: List<ITask> = listOf(SyncAnswersTask(),
        SyncBookmarksSentencesTask(), SyncBookmarksStoriesTask(), SyncBookmarksPhonemeCardsTask(),
        SyncBookmarksWordsTask(), SyncCompletionTask())

    private val downloadTasksList: List<ITask> = listOf(MasteryWordDownloadTask(), MasteryDownloadTask(), DownloadBookmarkPhonicsTask(),
        DownloadBookmarkSentencesTask(), DownloadBookmarkStoriesTask(), DownloadBookmarkWordTask())

    /**
     * Each executeTasks call replaces this reference, so it holds only the most recent sync run.
     */
    var syncTaskExecutor : TaskExecutor? = null
    var downloadTaskExecutor: TaskExecutor? = null

    companion object {

        private var instance: DataSyncManager? = null;

        /**
         * Builds the manager on first read and returns that same object on every later read.
         */
        val sharedInstance: DataSyncManager
            get() {
                if (instance == null) {
                    instance = DataSyncManager()
                }
                return instance ?: throw NullPointerException()
            }
    }


    /**
     * The progress handler may be null; the completion handler gets a success flag and an optional
     * error message.
     */
    fun downloadAllLists(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        val preferences = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)

        // The preference defaults to false, so a fresh install always takes the download branch.
        if (!preferences.getBoolean(DATA_SYNC_SHARED_PREF_KEY, false)){
            Log.d("Cache", "Downloading all the lists")
            // The flag is written only on a successful result, and before the caller's handler runs.
            downloadTaskExecutor = TaskExecutor (tasks = downloadTasksList, progressHandler, { result, error ->
                if (result) PreferenceHelper[preferences, DATA_SYNC_SHARED_PREF_KEY] = true
                completionHandler.invoke(result, error)
            })
            downloadTaskExecutor?.execute()
        }else{
            // Already downloaded: success with no error is reported, and the progress handler is
            // never called.
            completionHandler.invoke(true, null)
        }
    }



    /**
     * Unlike downloadAllLists, no preference is checked; both handlers go to the executor
     * unchanged.
     */
    fun executeTasks(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        syncTaskExecutor = TaskExecutor(tasks = syncTasksList, progressHandler, completionHandler)
        syncTaskExecutor?.execute()
    }

}
