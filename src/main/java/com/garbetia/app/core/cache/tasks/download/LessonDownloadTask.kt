/*
 * Wraps a lesson download run by LessonDownloadManager as a task. onExecute subscribes to lesson
 * download events on RxBus and then asks the shared manager to download the lesson. Events for
 * this lesson forward their progress to the caller until one reports completion. That event ends
 * the subscription and reports whether the lesson is now cached.
 */
package com.garbetia.app.core.cache.tasks.download

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.managers.LessonDownloadManager
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import io.reactivex.disposables.Disposable

class LessonDownloadTask(lesson: Lesson): ITask, ITaskRemover {
    var lesson = lesson
    /**
     * Held so the subscription can be disposed once this lesson completes.
     */
    private var lessonProgress: Disposable? = null

    override fun name(): String {
        return LessonDownloadTask::class.java.simpleName + " " + lesson.lessonId
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        // The listener subscribes before the download starts, so events published after the
        // manager begins can reach it.
        lessonProgress = RxBus.listen(RxEvent.LessonDownloadEvent::class.java)
                .subscribe { lessonDownloadEvent ->
                    Log.d("Cache", "lesson progress " + lessonDownloadEvent.progress * 100)
                    // The bus is shared by all lessons, so events carrying another lesson ID are
                    // ignored.
                    if (lessonDownloadEvent.lessonId == lesson.lessonId) {
                        // Only a progress of exactly 1.0 completes, as a success only if the
                        // manager marked the lesson cached; disposing first stops later events
                        // from reaching these handlers.
                        if (lessonDownloadEvent.progress == 1.0) {
                            lessonProgress?.dispose()
                            completionHandler(GarbeTiaDatabase.instance.courseDao().getCacheStatus(lesson.lessonId).isNotEmpty(), null)
                        } else {
                            // For example, a progress of 0.5 is passed on unchanged and was logged
                            // above as 50.
                            progressHandler?.invoke(lessonDownloadEvent.progress)
                        }
                    }
                }
        // The manager's own events drive completion, so the caller is notified only through the
        // subscription above.
        LessonDownloadManager.sharedInstance.download(lesson)
    }

    override fun remove() {
        TODO("not implemented")
    }
}
