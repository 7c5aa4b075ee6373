/*
 * Caches a video file for a video id. onExecute returns at once if the cache already has it.
 * Otherwise VideoServices maps yakVideoId to a Vimeo video id, VimeoClient fetches that video's
 * details, the smallest download file is picked, and TYFileCacheService downloads it under
 * yakVideoId while forwarding progress and completion. Every failure along the way ends in
 * completionHandler(false, ...) with the error text.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.vimeo.networking.VimeoClient
import com.vimeo.networking.callbacks.ModelCallback
import com.vimeo.networking.model.Video
import com.vimeo.networking.model.error.VimeoError
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.VideoServices

class VideoDownloadTask(val yakVideoId: String): ITask {
    override fun name(): String = VideoDownloadTask::class.java.simpleName + " " + yakVideoId

    val cacheService = TYFileCacheService()

    private val videoServices = VideoServices()

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        // The cache is keyed by yakVideoId, not by the network URL.
        val cachedUrl = cacheService.cacheURL(yakVideoId)
        if (cachedUrl != null) {
            completionHandler(true, null)
            return
        }

        videoServices.getVideoId(
            yakVideoId)  {
                videoId, error ->

            if (error != null || videoId == null) {
                // A null videoId without an error also fails, with a null message.
                completionHandler(false, error?.toString())
                return@getVideoId
            }

            Log.d("Cache", "Fetching details for $yakVideoId")
            VimeoClient.getInstance().fetchNetworkContent(
                "/videos/$videoId",
                object : ModelCallback<Video>(Video::class.java) {
                    override fun success(model: Video?) {

                        var networkUrl = ""
                        // Keeps the file with the smallest size, because each file smaller than
                        // the current minimum replaces it. With no model or no download list,
                        // networkUrl stays empty and is still passed to downloadFile.
                        if (model != null && model.download != null) {
                            var minSize = 1474784894949494;
                            for (file in model.download!!) {
                                if (minSize > file.size) {
                                    minSize = file.size
                                    networkUrl = file.link
                                }
                            }
                        }
                        Log.d("Cache", "Got the network URL $networkUrl")

                        // The cache is checked again because it may have been filled while the
                        // network calls were running.
                        val cached = cacheService.cacheURL(yakVideoId)
                        if (cached == null) {
                            Log.d("Cache", "Trying to cache the file $networkUrl");
                            cacheService.downloadFile(
                                yakVideoId,
                                networkUrl,
                                progressHandler,
                                completionHandler
                            )
                        } else {
                            Log.d("Cache", "URL was already cached $networkUrl")
                            completionHandler(true, null)
                        }
                    }

                    override fun failure(error: VimeoError?) {
                        completionHandler(false, error?.toString())
                    }
                })
        }
    }
}
