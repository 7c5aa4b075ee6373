/*
 * Downloads and removes the cached media of one word list package. onExecute fetches the word list
 * from WordListServices, collects the media URLs of its words and runs a single
 * MultipleMediaFileDownloadTask. The progress and completion handlers are passed through
 * unchanged, so that task's outcome ends this one. remove reads the package from the local
 * database, deletes its row and removes the media files of all its words from the file cache.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.WordListServices

class WordListPackageDownloadTask(private val packageId: String): ITask, ITaskRemover {

    private val wordListServices = WordListServices()

    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        return WordListPackageDownloadTask::class.java.simpleName + " " + this.packageId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "Word List Package download started")
        wordListServices.fetchWordList(wordList = this.packageId) { listOfWords, error ->
            if (error != null) {
                completionHandler(false, error)
            } else {
                val downloadURLs = arrayListOf<String>()
                // A null list or null words leave the URL list empty, which ends in success
                // without any download.
                listOfWords?.words?.map {
                    downloadURLs.addAll(it.mediaURLs())
                }
                if (downloadURLs.isNotEmpty()) {
                    Log.d("Cache", "Download URls $downloadURLs")
                    multipleMediaDownloadTask =
                        MultipleMediaFileDownloadTask(networkURLs = downloadURLs)
                    multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
                } else
                    completionHandler(true, error)
            }
        }
    }

    /**
     * Unlike the exercise package, no word's media is kept back here, and nothing happens if the
     * package id has no stored row.
     */
    override fun remove() {
        val fileCacheService = TYFileCacheService()
        val wordListPackage = GarbeTiaDatabase.getInstance().wordListPackageDao().get(this.packageId).firstOrNull()
        if (wordListPackage != null) {
            GarbeTiaDatabase.getInstance().wordListPackageDao().deleteWordListPackage(wordListPackage)
            val filesToDelete: ArrayList<String> = arrayListOf()

            wordListPackage.listOfWords.words.map {
                filesToDelete.addAll(it.mediaURLs())
            }
            fileCacheService.remove(filesToDelete)
        }
    }
}
