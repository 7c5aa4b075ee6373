/*
 * Records a learner's progress through lesson components and fetches lesson status. Each call
 * chooses between word-list tracking and lesson tracking by lesson.isWordList. A word-list lesson
 * is tracked only as a word list, with no lesson id. An ordinary lesson is always tracked as
 * lesson history and, when it also carries a word list, as word-list history tied to its lesson
 * id. The start and completion paths match, except that completion passes true as a final
 * argument.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.ui.lesson.ComponentInfo

class LessonTrackerService {

    private val lessonServices = LessonServices()
    private val wordListServices = WordListServices()

    /**
     * For a word-list lesson, details, components and wordList must all be non-null, because each
     * !! throws otherwise.
     */
    fun componentStarted(lesson: Lesson, component: ComponentInfo, subComponent: String?) {
        if (lesson.isWordList) {
            wordListServices.trackWordListHistory(null, lesson.details?.components!!.wordList!!, component.name, subComponent)
        } else {

            if (lesson.details?.components != null && lesson.details?.components!!.wordList != null) {
                wordListServices.trackWordListHistory(lesson.lessonId, lesson.details?.components!!.wordList!!, component.name, subComponent)
            }

            lessonServices.trackLessonHistory(lesson.lessonId, component.name, subComponent)
        }
    }

    fun componentCompleted(lesson: Lesson, component: ComponentInfo, subComponent: String?) {
        if (lesson.isWordList) {
            wordListServices.trackWordListHistory(null, lesson.details?.components!!.wordList!!, component.name, subComponent, true)
        } else {

            if (lesson.details?.components != null && lesson.details?.components!!.wordList != null) {
                wordListServices.trackWordListHistory(lesson.lessonId, lesson.details?.components!!.wordList!!, component.name, subComponent, true)
            }

            lessonServices.trackLessonHistory(lesson.lessonId, component.name, subComponent, true)
        }
    }

    fun fetchLessonStatus(lesson: Lesson, completionHandler: (LessonStatus?, String?) -> Unit) {

        if (lesson.isWordList) {
            wordListServices.fetchWordListStatus(lesson.details?.components!!.wordList!!, completionHandler)
        } else {
            lessonServices.fetchLessonStatus(lesson.lessonId, completionHandler)
        }
    }
}
