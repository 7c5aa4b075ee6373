/*
 * Reads three kinds of unsynced answer records from the tracking DAO: plain, audio and vocab. It
 * wraps each record in its own sync task and hands the whole list, with the caller's handlers, to
 * one TaskExecutor. The list holds all plain answers first, then audio answers, then vocab
 * answers.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor

class SyncAnswersTask :  ITask {

    /**
     * Holds the executor of the latest run; each call to onExecute replaces it.
     */
    var taskExecutor: TaskExecutor? = null

    override fun name(): String {
        return SyncAnswersTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        Log.d("Cache", "SyncUserAnswersTask started")

        val taskList = mutableListOf<ITask>()

        // Each query is read once when the task starts, so answers stored later are not part of
        // this run.
        for (rawUserAnswerHistory in GarbeTiaDatabase.instance.trackingDao().unsyncdRawUserAnswer()) {
            taskList.add(SyncRawUserAnswerTask(rawUserAnswerHistory))
        }

        for (rawUserAudioAnswerHistory in GarbeTiaDatabase.instance.trackingDao().unsyncdRawUserAudioAnswer()) {
            taskList.add(SyncRawUserAudioAnswerTask(rawUserAudioAnswerHistory))
        }

        for (rawUserVocabAnswerHistory in GarbeTiaDatabase.instance.trackingDao().unsyncdRawUserVocabAnswerHistory()) {
            taskList.add(SyncRawUserVocabAnswerTask(rawUserVocabAnswerHistory))
        }

        // Progress and completion are passed through unchanged, so this task finishes when the
        // executor reports.
        taskExecutor = TaskExecutor(taskList, progressHandler, completionHandler)
        taskExecutor?.execute()
    }
}
