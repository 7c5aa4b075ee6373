/*
 * Caches the media of a conversation package. onExecute fetches the conversation for the package
 * ID, collects its media URLs and passes them, with the caller's handlers, to a
 * MultipleMediaFileDownloadTask. That nested task then reports progress and the final result.
 * remove deletes the stored package row and removes its media from the file cache.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.TYFileCacheService
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.ConversationServices

class ConversationPackageDownloadTask(conversationPackageId: String): ITask, ITaskRemover {

    private val packageId = conversationPackageId
    private val conversationServices =
        ConversationServices()
    /**
     * Set only when the conversation has media to download, and null otherwise.
     */
    private var multipleMediaDownloadTask: MultipleMediaFileDownloadTask? = null


    override fun name(): String {
        return ConversationPackageDownloadTask::class.java.simpleName + " " + packageId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "ConversationPackageDownloadTask started")

        conversationServices.fetchConversation(packageId){ conversation, error ->
            if (error != null) {
                // A fetch error ends the task as failed with the service's message, and no
                // download starts.
                completionHandler(false, error)
                return@fetchConversation
            }
            val mediaURLs = conversation!!.mediaURLs()
            if (mediaURLs.isNotEmpty()) {
                Log.d("Cache", "Download URls " + mediaURLs)
                multipleMediaDownloadTask = MultipleMediaFileDownloadTask(mediaURLs)
                multipleMediaDownloadTask?.onExecute(progressHandler, completionHandler)
            } else {
                // With no media there is nothing to cache, so the task succeeds at once.
                completionHandler(true, null)
            }
        }
    }

    override fun remove() {
        val service = TYFileCacheService()
        // Only the first matching row is used, and if there is none, remove does nothing.
        val cp = GarbeTiaDatabase.instance.conversationPackageDao().get(packageId).firstOrNull()
        if (cp != null) {
            GarbeTiaDatabase.instance.conversationPackageDao().deleteConversationPackage(cp)
            // The files to remove are found from the URLs of the conversation in the row just
            // deleted.
            service.remove(cp.conversation.mediaURLs())
        }
    }
}
