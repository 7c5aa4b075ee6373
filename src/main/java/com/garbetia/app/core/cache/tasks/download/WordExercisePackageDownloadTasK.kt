/*
 * Downloads the media of one word exercise package and removes it again. onExecute asks
 * WordListServices for the package's exercises, gathers the media URLs they report into one list
 * and hands that list to a MultipleMediaFileDownloadTask. Both handlers are passed straight
 * through, so the nested task's progress and result become this task's. remove works from the
 * local database instead: it deletes the stored package row and then the cached files of its
 * exercises.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.WordListServices

class WordExercisePackageDownloadTasK(private val packageId: String): ITask, ITaskRemover {

    private val wordListServices = WordListServices()

    /**
     * Set only when onExecute has URLs to fetch, and kept so the nested download stays referenced
     * after onExecute returns.
     */
    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null

    override fun name(): String {
        // The package id gives tasks for different packages distinct names.
        return WordExercisePackageDownloadTasK::class.java.simpleName + " " + this.packageId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "Word Exercise Package download started")
        // Only exercises fetched with isMastery = false contribute URLs, so media of mastery
        // exercises is not downloaded here.
        wordListServices.fetchWordExercises(wordList = this.packageId, isMastery = false) { exercises, error ->
            if (error != null) {
                completionHandler(false, error)
            } else {
                val downloadURLs = arrayListOf<String>()
                // URLs are appended in exercise order and duplicates are not removed, so exercises
                // with 2 and 3 URLs give one list of 5.
                exercises?.map {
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

    override fun remove() {
        val fileCacheService = TYFileCacheService()
        val wordExercisePackage = GarbeTiaDatabase.getInstance().wordExercisePackageDao().get(this.packageId).firstOrNull()
        if (wordExercisePackage != null) {
            GarbeTiaDatabase.getInstance().wordExercisePackageDao().deleteWordExercisePackage(wordExercisePackage)
            val filesToDelete: ArrayList<String> = arrayListOf()

            // Media of exercises in mastery stays cached
            wordExercisePackage.exercises.map {
                if (!it.inMastery()) {
                    filesToDelete.addAll(it.mediaURLs())
                }
            }
            fileCacheService.remove(filesToDelete)
        }
    }
}
