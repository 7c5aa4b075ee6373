/*
 * Downloads one media file into the file cache unless it is already there, reporting through the
 * caller's handlers.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask

class MediaFileDownloadTask(networkURL: String) : ITask {

    private val networkURL = networkURL
    private val cacheService = TYFileCacheService()

    override fun name(): String {
        return MediaFileDownloadTask::class.java.simpleName + "   " + networkURL
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        // An empty URL completes as success without touching the cache.
        if (networkURL == "")
            completionHandler(true, null)
        else if(cacheService.cacheURL(networkURL) == null) {
            Log.d("Cache", "Trying to cache the file " + networkURL)
            // downloadFile receives the handlers directly, so it reports both progress and the
            // final result.
            cacheService.downloadFile(networkURL, networkURL, progressHandler, completionHandler)
        }else {
            Log.d("Cache", "URL was already cached " + networkURL)
            completionHandler(true, null)
        }

    }

}
