/*
 * Uploads one stored audio answer through ExerciseServices. The local row is deleted only when the
 * server returns a stream URL. The outcome is then passed to the completion handler. Question and
 * template go out as empty strings, isPretest is fixed to false, and the stored question package
 * fills both package arguments.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.ExerciseServices

class SyncRawUserAudioAnswerTask(private val rawUserAudioAnswerHistory: RawUserAudioAnswerHistory
): ITask {
    override fun name(): String {
        return SyncRawUserAudioAnswerTask::class.java.simpleName
    }

    /**
     * Declared var, so another ExerciseServices instance can be assigned before onExecute runs.
     */
    var exerciseServices: ExerciseServices = ExerciseServices()

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncRawUserAudioAnswerHistory started")

        exerciseServices.submitAudioAnswer(
                question = "",
                template = "",
                answer = rawUserAudioAnswerHistory.answer,
                lesson = rawUserAudioAnswerHistory.lesson,
                audioFile = rawUserAudioAnswerHistory.audioFile,
                isRepeatQuestion = rawUserAudioAnswerHistory.isRepeatQuestion,
                isPretest = false,
                questionPackage = rawUserAudioAnswerHistory.question_package,
                question_package = rawUserAudioAnswerHistory.question_package
        ) { _, audioStreamURL, _ ->
            // Only a returned stream URL marks the upload as stored on the server
            if (audioStreamURL != null) {
                GarbeTiaDatabase.instance.trackingDao().delete(rawUserAudioAnswerHistory)
            }

            // Success is always reported as true, with the stream URL (null when none came back)
            // as the message. Because of this, the caller sees success even when the row was kept.
            completionHandler(true, audioStreamURL)

        }
    }
}
