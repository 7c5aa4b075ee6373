/*
 * Downloads remote files into local storage and keeps a database mapping from a caller's file key
 * to the local path, so later lookups can skip the network. downloadFile encodes the URL and
 * reserves a new local file name. It then runs the request through Rx, copies the response stream
 * into that file on a coroutine, and only after the copy inserts the FileURLCache row. cacheURL
 * and remove read the same table. A cached Uri is returned only when both the row and the file on
 * disk exist, and removal deletes the row first, then the file.
 */
package com.garbetia.app.core.cache.file

import android.net.Uri
import android.util.Log
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.FileURLCache
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TYFileCacheService {
    /**
     * Copies the whole stream into the file at path and closes both afterwards; an existing file
     * there is overwritten, not appended to.
     */
    fun InputStream.toFile(path: String) {
        use { input ->
            Log.d("FileDownload", "writing to path $path")
            File(path).outputStream().use { output ->
                input.copyTo(output)
            }
        }

    }

    fun downloadFile(fileKey: String,
                     networkURL: String,
                     progressHandler: ((Double) -> Unit)?,
                     completionHandler: (success: Boolean, errorMessage: String?) -> Unit
    ) {
        var urlString = networkURL
        // The check matches "http" anywhere in the string, so https URLs are rebuilt too, while
        // other strings such as local paths pass through unchanged.
        if (urlString.contains("http")) {
            // Rebuild through URI so that unsafe characters in the URL get encoded
            urlString =  URI(URL(networkURL).protocol, URL(networkURL).userInfo, URL(networkURL).host, URL(networkURL).port, URL(networkURL).path, URL(networkURL).query, URL(networkURL).ref).toURL().toString()
        }
        Log.d("FileDownload", "Downloading the encoded url ${urlString}")
        // The name is reserved before the request starts, so the success branch writes to the same
        // path that is stored in the cache row.
        val newFileName = StorageManager.sharedInstance.getNewFileName()
        val fileDownloader = GarbeTiaAPI.create(
            true,
            { bytesRead, contentLength, done ->
                if (progressHandler != null) {
                    // Reports a fraction of the body read, e.g. 512 bytes of 2048 gives 0.25.
                    progressHandler(bytesRead.toDouble() / contentLength)
                }
            }
        )
        // On success or a write error, completionHandler runs on the main thread. On a request
        // error, it runs on the Rx observing thread.
        fileDownloader.downloadFile(urlString).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe ({
            // The row is added only after the copy returns, so a failed write leaves no cache
            // entry; any exception from the copy or the insert goes to the catch below.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    Log.d("Cache", "Downloaded the file ${urlString} - ${newFileName}")
                    Log.d("Cache", "Downloaded the file ${it.contentLength()}")
                    val responseBody =  it.byteStream()
                    responseBody.toFile(newFileName)
                    val fileURLCache = FileURLCache(fileKey, newFileName)
                    GarbeTiaDatabase.getInstance().fileURLCacheDao().add(fileURLCache)
                    CoroutineScope(Dispatchers.Main).launch {
                        completionHandler(true, null)
                    }
                } catch (e: Exception) {
                    Log.d("Cache", "Error writing the file ${e.message}")
                    CoroutineScope(Dispatchers.Main).launch {
                        completionHandler(false, e.message)
                    }
                }
            }

        }, {
            Log.d("Cache", "Error downloading the file ${it.message}")
            completionHandler(false, it.message)
        })
    }


    /**
     * Returns null both when the key has no row and when the row's file is gone; a stale row is
     * left in the table.
     */
    fun cacheURL(fileKey: String): Uri? {
        val cacheDAO = GarbeTiaDatabase.getInstance().fileURLCacheDao()
        Log.d("Cache", "Checking cache for database" + fileKey)
        // If a key has several rows, only the first is used.
        val fileCache = cacheDAO.getURL(fileKey).firstOrNull()
        if (fileCache != null) {
            Log.d("Cache", "Checking cache for file key ${fileKey} " + fileCache.localPath)
            if (StorageManager.sharedInstance.fileExists(fileCache.localPath)) {
                Log.d("Cache", "Cache file exists" + fileCache.localPath)
                return Uri.parse(fileCache.localPath)
            } else {
                return null
            }
        } else {
            return null
        }
    }

    fun remove() {

    }

    /**
     * An unknown key is a no-op; otherwise the row is deleted before the file, so a failure while
     * removing the file leaves no row pointing at it.
     */
    fun remove(fileKey: String) {
        val cacheDAO = GarbeTiaDatabase.getInstance().fileURLCacheDao()
        val fileCache = cacheDAO.getURL(fileKey).firstOrNull()
        if (fileCache != null) {
            cacheDAO.delete(fileCache)
            StorageManager.sharedInstance.remove(fileCache.localPath)
        }
    }

    /**
     * Keys are removed one at a time in list order; the list built by map is discarded.
     */
    fun remove(fileKeys: List<String>) {
        fileKeys.map {
            remove(it)
        }
    }
}
