/*
 * Downloads the media of one story. onExecute asks PhonicsServices for the story's details and
 * takes the media URLs those details report. When there are any, it fetches them through a
 * MultipleMediaFileDownloadTask that is given the caller's progress and completion handlers.
 */
package com.garbetia.app.core.cache.tasks.download.bookmarks

import android.util.Log

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.download.MultipleMediaFileDownloadTask
import com.garbetia.app.core.services.PhonicsServices

class DownloadBookmarkStoryDetailsTask(private val storyId: String) : ITask {

    private val phonicsServices = PhonicsServices()

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        // The story id is not part of the name, so every instance returns the same name.
        return DownloadBookmarkStoryDetailsTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "DownloadBookmarkStoryDetailsTask started")

        phonicsServices.fetchStoryDetails(storyId) { response, error ->

            if (error != null) {
                completionHandler(false, error)
            } else {
                val urLs = response?.mediaURLs()

                // No details end the task with failure; a story without media finishes with
                // success and no download.
                if (urLs == null)
                    completionHandler(false, null)
                else if (urLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls $urLs")
                    multipleMediaDownloadTask =
                            MultipleMediaFileDownloadTask(networkURLs = urLs)
                    // The nested task calls completionHandler itself, so this task does not call
                    // it again on this path.
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                } else
                    completionHandler(true, error)
            }
        }


    }

}
