/*
 * Sends one stored vocabulary answer, with its lesson, word list, word, template and pitstop,
 * through ExerciseServices. The local row is removed only once the server call reports success.
 * The result then goes to the completion handler, which is called exactly once from the service
 * callback.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.ExerciseServices

class SyncRawUserVocabAnswerTask(private val rawUserAnswerHistory: RawUserVocabAnswerHistory
): ITask {
    override fun name(): String {
        return SyncRawUserVocabAnswerTask::class.java.simpleName
    }

    /**
     * Declared var, so another ExerciseServices instance can be assigned before onExecute runs.
     */
    var exerciseServices: ExerciseServices = ExerciseServices()

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "SyncUserVocabAnswersTask started")

        exerciseServices.submitVocabAnswerToServer(
                lesson = rawUserAnswerHistory.lesson,
                wordList = rawUserAnswerHistory.wordList,
                word = rawUserAnswerHistory.word,
                template = rawUserAnswerHistory.template,
                answer = rawUserAnswerHistory.answer,
                isCorrect = rawUserAnswerHistory.isCorrect,
                isRepeatQuestion = rawUserAnswerHistory.isRepeatQuestion,
                pitstopId = rawUserAnswerHistory.pitstopId
        ) { isSuccessful, message ->
            if (isSuccessful == true) {
                // Deletion needs isSuccessful to be exactly true; a false or null flag keeps the
                // row for a later sync.
                GarbeTiaDatabase.instance.trackingDao().delete(rawUserAnswerHistory)
            }
            // A null flag becomes false, so the completion handler never receives null for
            // success.
            completionHandler(isSuccessful ?: false, message)
        }
    }
}
