/*
 * Downloads and removes the cached content of lessons. download turns a lesson into package tasks,
 * either a single pitstop task or a pre-test task plus one task per recognised component name, and
 * runs them through a TaskExecutor. Progress goes out on RxBus as LessonDownloadEvent: 0.0 at the
 * start, the executor's values while tasks run, and 1.0 at the end. downloadProgress holds the ids
 * of lessons being downloaded and blocks a second start for the same lesson. remove walks the same
 * component names, builds the matching remover for each and clears the lesson's cache status; the
 * module overload does this for each cached lesson in the database.
 */
package com.garbetia.app.core.cache.managers

import android.util.Log
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.ITaskRemover
import com.garbetia.app.core.cache.tasks.RxBus
import com.garbetia.app.core.cache.tasks.RxEvent
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.cache.tasks.download.ConversationPackageDownloadTask
import com.garbetia.app.core.cache.tasks.download.ExercisePackageDownloadTask
import com.garbetia.app.core.cache.tasks.download.GrammarReviewDownloadTask
import com.garbetia.app.core.cache.tasks.download.PhonicsReviewDownloadTask
import com.garbetia.app.core.cache.tasks.download.PitstopDownloadTask
import com.garbetia.app.core.cache.tasks.download.SentencePackageDownloadTask
import com.garbetia.app.core.cache.tasks.download.StoriesByLessonPackageDownloadTask
import com.garbetia.app.core.cache.tasks.download.WordExercisePackageDownloadTasK
import com.garbetia.app.core.cache.tasks.download.WordListPackageDownloadTask
import com.garbetia.app.core.services.LessonServices
import com.garbetia.app.ui.lesson.ComponentInfo
import com.garbetia.app.ui.lesson.LessonComponentHelper

class LessonDownloadManager {

    companion object {
        private var instance: LessonDownloadManager? = null;

        /**
         * Renaming the property getter keeps it from clashing with the explicit getSharedInstance
         * function, which Kotlin would otherwise also compile to a method of that name.
         */
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: LessonDownloadManager
            get() {
                if (instance == null) {
                    instance = LessonDownloadManager()
                }
                return instance ?: throw NullPointerException()
            }
        fun getSharedInstance() = sharedInstance
    }

    /**
     * Keys are ids of lessons with a download in progress; only key presence is read, and each
     * value is set to 0.0 and never changed here.
     */
    private var downloadProgress: MutableMap<String, Double> = mutableMapOf()

    /**
     * Every download call replaces this with the executor for the newest lesson.
     */
    var taskExecutor: TaskExecutor? = null

    var lessonServices = LessonServices()

    fun isDownloading(lesson: Lesson): Boolean {
        return downloadProgress.containsKey(lesson.lessonId)
    }

    /**
     * Names must match exactly. Several names share a task type: "sentenceList",
     * "compulsoryBonus", "speechRecSentence" and "recommendedBonusSentences" all give
     * SentencePackageDownloadTask, and "wordList" and "wordReview" both give
     * WordListPackageDownloadTask; any other name gives null.
     */
    private fun getTask(componentInfo: ComponentInfo) : ITask? {

        if (componentInfo.name == "sentenceList") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "compulsoryBonus") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "exercise") {
            return ExercisePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "conversation") {
            return ConversationPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "speechRecSentence") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordList") {
            return WordListPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordReview") {
            return WordListPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordExercise") {
            return WordExercisePackageDownloadTasK(componentInfo.id)
        } else if (componentInfo.name == "recommendedBonusSentences") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "grammarReview") {
            return GrammarReviewDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "phonicsReview") {
            return PhonicsReviewDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "recommendedStories") {
            return StoriesByLessonPackageDownloadTask(componentInfo.id)
        }

        return null
    }

    private fun getTasks(lesson: Lesson): ArrayList<ITask> {

        val tasks = arrayListOf<ITask>()

        // Pitstop lessons that are not word lists download only their pitstop package, and
        // pitstopId must be non-null here or the !! throws.
        if (lesson.isPitstop && !lesson.isWordList()) {
            val pitstopId = lesson.pitstopId!!
            tasks.add(PitstopDownloadTask(pitstopId = pitstopId))
            return tasks
        }

        // Without details the executor receives an empty task list.
        if (lesson.details == null) {
            return arrayListOf()
        }

        // The pre-test exercise package is added before any component task.
        if (lesson.details?.components?.preTest != null) {
            var preTest = lesson.details!!.components!!.preTest!!
            tasks.add(ExercisePackageDownloadTask(packageId = preTest))
        }

        // Each name is trimmed before lookup, and names with no component info or no task are
        // dropped. For example, ["wordList", " exercise"] gives a WordListPackageDownloadTask and
        // then an ExercisePackageDownloadTask, provided both names resolve to component info.
        for (item in lesson.details!!.componentNames) {
            val componentInfo = LessonComponentHelper.getComponentId(item.trim(), lesson)
            if (componentInfo != null) {
                val task = getTask(componentInfo) ?: continue
                tasks.add(task)
            }
        }

        return tasks
    }

    fun download(lesson: Lesson) {

        Log.d("Cache", "Started lesson download for ${lesson.lessonId} ${lesson.module}")

        // A repeat call for a lesson still in progress returns before any database write or event.
        if (isDownloading(lesson)) {
            Log.d("Cache", "lesson download in-progress ${lesson.lessonId}")
            return
        }

        // The lesson is inserted only when no row with its id exists, and this happens before any
        // task runs.
        val l = GarbeTiaDatabase.instance.courseDao().getLesson(lesson.lessonId).firstOrNull()

        if (l == null) {
            GarbeTiaDatabase.instance.courseDao().add(lesson)
        }

        // Marked in progress before the tasks are built, so calls made during the run return
        // early.
        downloadProgress[lesson.lessonId] = 0.0

        RxBus.publish(RxEvent.LessonDownloadEvent(lessonId = lesson.lessonId, taskName = null, progress = 0.0))

        val tasks = getTasks(lesson)

        // Executor progress is forwarded under this lesson's id, and taskName is always null.
        taskExecutor = TaskExecutor(tasks = tasks, { p ->

            RxBus.publish(RxEvent.LessonDownloadEvent(lessonId = lesson.lessonId, taskName = null, progress = p))
        }, { result, _ ->

            Log.d("Cache", "Completed All download tasks for ${lesson.lessonId} --- $result")

            // Cleared before the final event so a listener may start this lesson again. Only
            // success marks the lesson cached; 1.0 is published whatever result is reported.
            downloadProgress.remove(lesson.lessonId)

            if (result) lessonServices.updateCacheStatus(lessonId = lesson.lessonId, status = true)

            RxBus.publish(RxEvent.LessonDownloadEvent(lessonId = lesson.lessonId, taskName = null, progress = 1.0))
        })

        taskExecutor?.execute()
    }


    /**
     * Uses the same name-to-class table as getTask. A name added to only one of the two would be
     * downloaded but never removed, or the reverse.
     */
    private fun getTaskRemover(componentInfo: ComponentInfo) : ITaskRemover? {

        if (componentInfo.name == "sentenceList") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "compulsoryBonus") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "exercise") {
            return ExercisePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "conversation") {
            return ConversationPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "speechRecSentence") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordList") {
            return WordListPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordReview") {
            return WordListPackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "wordExercise") {
            return WordExercisePackageDownloadTasK(componentInfo.id)
        } else if (componentInfo.name == "recommendedBonusSentences") {
            return SentencePackageDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "grammarReview") {
            return GrammarReviewDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "phonicsReview") {
            return PhonicsReviewDownloadTask(componentInfo.id)
        } else if (componentInfo.name == "recommendedStories") {
            return StoriesByLessonPackageDownloadTask(componentInfo.id)
        }

        return null
    }

    /**
     * Runs every component's remover and then marks the lesson as not cached.
     */
    fun remove(lesson: Lesson) {

        // Without details there is nothing to walk, so only the cache status is cleared.
        if (lesson.details == null) {
            lessonServices.updateCacheStatus(lessonId = lesson.lessonId, status = false)
            return
        }

        for (item in lesson.details!!.componentNames) {

            val componentInfo = LessonComponentHelper.getComponentId(item.trim(), lesson)

            if (componentInfo != null) {

                val task = getTaskRemover(componentInfo)
                // Names with no remover are skipped without any error.
                task?.remove()
            }
        }

        // The status is set to false whether or not any remover ran.
        lessonServices.updateCacheStatus(lessonId = lesson.lessonId, status = false)
    }


    /**
     * Only lessons the database reports as cached for this module are removed, one at a time
     * through remove(lesson).
     */
    fun remove(module: String) {

        val cachedLessons = GarbeTiaDatabase.instance.courseDao().getCachedLessons(module = module)

        for (l in cachedLessons) {
            remove(lesson = l)
        }
    }
}
