/*
 * Downloads and removes a phonics review package. onExecute asks PhonicsServices for the package's
 * cards, gathers every media URL from them and hands the list to a MultipleMediaFileDownloadTask
 * that reports through the same handlers. remove reads the stored package from the database,
 * deletes it and removes the cached files of its sound and letter cards.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.PhonicsServices

class PhonicsReviewDownloadTask(private val packageId: String): ITask, ITaskRemover {
    override fun name(): String  = PhonicsReviewDownloadTask::class.java.simpleName + " " + packageId

    private var phonicsServices = PhonicsServices()

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        Log.d("Cache", "Exercise Package download started")
        phonicsServices.fetchPhonicsReviews(packageId) { cards, message ->
            if (message != null || cards == null) {
                // A message or a missing card list counts as failure, even when the other one is
                // present.
                completionHandler(false, message)
            } else {

                val urls: MutableList<String> = mutableListOf()
                cards.forEach {
                    urls.addAll(it.mediaURLs())
                }

                // With no media to fetch, the package is complete at once; message is null here,
                // so success carries no text.
                if (urls.isEmpty()) {
                    completionHandler(true, message)
                } else {
                    Log.d("Cache", "Download URls $urls")
                    multipleMediaDownloadTask =
                        MultipleMediaFileDownloadTask(urls)
                    // From here the child task reports completion, so this method does not call
                    // completionHandler again.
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
        // Only the first row for packageId is used; with none, nothing is deleted.
        val exercisePackage = GarbeTiaDatabase.getInstance().phonicsReviewDao().get(packageId).firstOrNull()

        if (exercisePackage != null) {
            // The row is deleted before the URLs are collected, but the package object is still
            // held in memory, so its cards stay readable.
            GarbeTiaDatabase.getInstance().phonicsReviewDao()
                .deletePhonicsReviewPackage(exercisePackage)
            val urls: MutableList<String> = mutableListOf()

            exercisePackage.review.soundCards.forEach {
                urls.addAll(it.mediaURLs())
            }

            exercisePackage.review.letterCards.forEach {
                urls.addAll(it.mediaURLs())
            }

            cacheService.remove(urls)
        }
    }
}
