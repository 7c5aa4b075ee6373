/*
 * Downloads remote files into per-folder caches under app-internal storage and maps pretest
 * question audio URLs back to those cached paths. Each cached file is named by the URL-safe,
 * unwrapped Base64 of its URL, so downloading and lookup must use the same folder for a file to be
 * found. All paths hang off one shared instance whose root directory is set on first access.
 * Download progress goes back through a callback until everything is present or the first error is
 * reported.
 */
package com.garbetia.app.v2.utils

import android.net.Uri
import android.util.Base64
import com.github.kittinunf.fuel.Fuel
import com.snatik.storage.Storage
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.v2.model.fuel.PretestQuestion
import java.io.File
import kotlin.math.roundToInt

class V2StorageManager {

    private lateinit var storage: Storage
    private lateinit var storageDirectory: String

    /**
     * Reads the companion's folderName only once, so changing it after the first sharedInstance
     * access does not move the root.
     */
    private fun setup() {
        // Get Access to Internal Storage through GarbeTia App Instance
        storage = Storage(GarbeTiaApp.instance)

        storageDirectory = storage.getInternalFilesDirectory() + File.separator + folderName
        storage.createDirectory(storageDirectory)
    }

    /**
     * Creates the subfolder on demand and returns the path without checking whether the file
     * itself exists.
     */
    internal fun getInternalStoragePath(folderName: String, fileName: String): String {
        val path = storageDirectory + File.separator + folderName

        if (!File(path).exists()) {
            storage.createDirectory(storageDirectory + File.separator + folderName)
        }
        return storageDirectory + File.separator + folderName + File.separator + fileName
    }

    /**
     * Calls completion with (percent done, all done, error message); an empty list triggers no
     * call at all, and duplicate URLs share one map entry.
     */
    fun downloadAndSaveFilesFromURL(urls: ArrayList<String>, folderName: String, completion: (Int, Boolean, String?) -> Unit) {
        var downloadStatus = HashMap<String, Boolean>()

        fun getProgress(): Int {
            // Rounds the share of finished URLs; for example, 2 of 3 done gives 66.67, reported as
            // 67.
            return (downloadStatus.entries.sumByDouble { if (it.value) 1.0 else 0.0 } / downloadStatus.entries.sumByDouble { 1.0 }*100).roundToInt()
        }

        fun checkIfAllDownloaded(): Boolean {
            return downloadStatus.entries.all { it.value }
        }

        // Set once an error was reported or everything is downloaded; no further callbacks after that
        var errorCompleteThrown = false

        // Every URL is marked pending before any result arrives, so an early cache hit cannot
        // report 100 while later URLs are still unseen.
        for (url in urls) {
            downloadStatus[url] = false
        }

        for (url in urls) {
            // NO_WRAP leaves out line breaks and URL_SAFE avoids '/', so the encoded URL works as
            // a single file name.
            val encodedUrl = Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
            val destinationPath = sharedInstance.getInternalStoragePath(folderName, encodedUrl)
            val destination = File(destinationPath)

            // File.length() is 0 both for a missing file and an empty one, so either case is
            // downloaded again.
            if (destination.length() == 0L) {
                Fuel.download(url)
                    .fileDestination { _, _ ->
                        val cachedFile = File(sharedInstance.getInternalStoragePath(folderName, encodedUrl))
                        cachedFile.createNewFile()
                        cachedFile
                    }
                    .timeout(40000)
                    .response { result ->
                        result.fold(success = {
                            downloadStatus[url] = true
                            if (!errorCompleteThrown) {
                                completion(getProgress(), checkIfAllDownloaded(), null)
                                if (checkIfAllDownloaded()) {
                                    errorCompleteThrown = true
                                }
                            }
                        }, failure = {
                            destination.delete()
                            if (!errorCompleteThrown) {
                                completion(0, false, it.message)
                                errorCompleteThrown = true
                            }
                        })
                    }
            } else {
                downloadStatus[url] = true
                if (!errorCompleteThrown) {
                    completion(getProgress(), checkIfAllDownloaded(), null)
                    // Locks out later callbacks once the final cached file completes the set.
                    if (checkIfAllDownloaded()) errorCompleteThrown = true
                }
            }
        }
    }
    /**
     * Builds the instance lazily and runs setup() before the first use, because the lateinit
     * fields depend on it.
     */
    companion object {
        private var instance: V2StorageManager? = null
        val sharedInstance: V2StorageManager
            get() {
                if (instance == null) {
                    instance = V2StorageManager()
                    instance!!.setup()
                }
                return instance!!
            }

        const val PRETEST_FOLDER = "PreTest"
        var folderName: String = "TYV2Cache"
    }

    /**
     * Returns the instruction audio first and the question audio second, each only if it has an
     * entry for the current language, so the list may hold zero, one or two URIs.
     */
    fun getUrisForPretestQuestion(currentPretestQuestion: PretestQuestion): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        fun cachedFileUri(url: String): Uri {
            val encodedUrl = Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
            return Uri.parse(getInternalStoragePath(PRETEST_FOLDER, encodedUrl))
        }
        val langMongoId = V2LanguageManager.langMongoId

        val instructionAudio = currentPretestQuestion.instructionLocalAudio
        if (instructionAudio != null && instructionAudio.containsKey(langMongoId)) {
            uris.add(cachedFileUri(instructionAudio[langMongoId]!!))
        }

        if (currentPretestQuestion.questionLocalAudio.containsKey(langMongoId)) {
            uris.add(cachedFileUri(currentPretestQuestion.questionLocalAudio[langMongoId]!!))
        }

        return uris
    }
}
