/*
 * Fetches a lesson's story list through PhonicsServices and reports success or failure, with no
 * media download step; remove deletes the stored stories package row if one exists.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.services.PhonicsServices

class StoriesByLessonPackageDownloadTask(private val packageId: String): ITask, ITaskRemover {
    override fun name(): String  = StoriesByLessonPackageDownloadTask::class.java.simpleName + " " + packageId

    private var phonicsServices = PhonicsServices()

    override fun onExecute(
        progressHandler: ((Double) -> Unit)?,
        completionHandler: (Boolean, String?) -> Unit
    ) {
        Log.d("Cache", "Sentence Package download started")
        // The returned config is not used here; only whether message is null decides the result,
        // and success passes a null message.
        phonicsServices.fetchStoriesListByLesson(packageId) { config, message ->
            if (message != null) {
                completionHandler(false, message)
            } else {
                completionHandler(true, message)
            }
        }
    }

    override fun remove() {
        // Only the first row found for packageId is deleted.
        val storiesPackage = GarbeTiaDatabase.getInstance().storiesByLessonDao()
            .get(packageId).firstOrNull()

        if (storiesPackage != null) {
            GarbeTiaDatabase.getInstance()
                .storiesByLessonDao()
                .deleteStoriesPackage(storiesPackage)
        }
    }
}
