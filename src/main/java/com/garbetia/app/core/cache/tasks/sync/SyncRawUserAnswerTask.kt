/*
 * Uploads a single stored answer row through ExerciseServices and reports the outcome to the
 * completion handler. The local row is removed only after the server confirms it, so an answer
 * that fails to send stays queued for a later sync.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.RawUserAnswerHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.ExerciseServices

class SyncRawUserAnswerTask(private val rawUserAnswerHistory: RawUserAnswerHistory
): ITask {
    override fun name(): String {
        return SyncRawUserAnswerTask::class.java.simpleName
    }

    /**
     * Declared var, so a different ExerciseServices instance can be assigned before onExecute
     * runs.
     */
    var exerciseServices: ExerciseServices = ExerciseServices()

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncRawUserAnswerHistory started")

        exerciseServices.submitAnswerToServer(
                rawUserAnswerHistory.answer,
                rawUserAnswerHistory.lesson,
                rawUserAnswerHistory.isCorrect,
                rawUserAnswerHistory.isRepeatQuestion,
                rawUserAnswerHistory.isPretest,
                rawUserAnswerHistory.question_package
        ) { isSuccessful, message ->
            if (isSuccessful == true) {
                // Only an explicit true deletes the row; false or null leaves it in place to be
                // retried.
                GarbeTiaDatabase.instance.trackingDao().delete(rawUserAnswerHistory)
            }
            // A null success flag is reported as false, so the handler always receives a non-null
            // result.
            completionHandler(isSuccessful ?: false, message)
        }
    }
}
