/*
 * Downloads and removes a sentence package's media. onExecute fetches the sentences through
 * SentenceServices, collects each sentence's media URLs and passes them to a
 * MultipleMediaFileDownloadTask that reports through the caller's handlers. remove looks up the
 * stored package, deletes its database row, then removes the cached files for every sentence's
 * media.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.SentenceServices

class SentencePackageDownloadTask(private val sentencePackageId: String): ITask, ITaskRemover {
    override fun name(): String = SentencePackageDownloadTask::class.java.simpleName + " " + sentencePackageId

    private var sentenceServices =
        SentenceServices()

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        Log.d("Cache", "Sentence Package download started")
        sentenceServices.fetchSentences(sentencePackageId) { sentences, message ->
            if (message != null) {
                // Only a message means failure; a null sentence list with no message is treated as
                // an empty package.
                completionHandler(false, message)
            } else {
                val urls: MutableList<String> = mutableListOf()
                if (sentences != null) {
                    sentences.forEach {
                        urls.addAll(it.mediaURLs())
                    }
                }

                // Covers both a null list and sentences without media: the task succeeds
                // immediately with a null message.
                if (urls.isEmpty()) {
                    completionHandler(true, message)
                } else {
                    Log.d("Cache", "Download URls $urls")
                    multipleMediaDownloadTask = MultipleMediaFileDownloadTask(
                        urls
                    )
                    // From here the child task owns completion, so completionHandler is not called
                    // again in this method.
                    multipleMediaDownloadTask?.onExecute(
                        progressHandler,
                        completionHandler
                    )
                }
            }
        }
    }

    override fun remove() {
        val cacheService =
            TYFileCacheService()
        val sentencePackage = GarbeTiaDatabase.getInstance().sentencePackageDao()
            .get(sentencePackageId).firstOrNull()

        if (sentencePackage != null) {
            GarbeTiaDatabase.getInstance()
                .sentencePackageDao()
                .deleteSentencePackage(sentencePackage)
            val urls: MutableList<String> = mutableListOf()

            // URLs come from the in-memory package, which stays usable after its row is deleted.
            sentencePackage.sentences.forEach {
                urls.addAll(it.mediaURLs())
            }

            cacheService.remove(urls)
        }
    }
}
