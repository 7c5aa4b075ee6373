/*
 * Turns lesson component lifecycle calls into analytics calls on the shared LessonComponentEvents
 * instance. On start and completion, the component name picks one of five event kinds: word list,
 * review, bonus, speech or conversation. Names outside these groups send nothing. Cancellation
 * forwards every component to closeLesson whatever its name. Lesson completion and the
 * all-components event are passed straight through.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.clevertap.LessonComponentEvents
import com.garbetia.app.ui.lesson.ComponentInfo

class LessonEventsService {
    fun componentStarted(lesson: Lesson, component: ComponentInfo, subComponent: String?) {
        // The word list event needs the lesson's wordList details, so a wordList component whose
        // lesson lacks them sends no event, and the !! below rely on this check.
        if (component.name == "wordList" && lesson.details?.components?.wordList != null) {
            LessonComponentEvents.sharedInstance.startWordlist(
                lesson.details!!.components!!.wordList!!,
                lesson.eName ?: "",
                !lesson.isWordList,
                lesson.isPartOfPitstop(),
                lesson.isWordList
            )
        }

        // The name groups do not overlap, so at most one branch fires per call; for example
        // "grammarReview" triggers only startReview.
        if (listOf("wordReview", "grammarReview", "phonicsReview", "sentenceList").contains(component.name)) {
            LessonComponentEvents.sharedInstance.startReview(component.id, lesson)
        }

        if (listOf("recommendedBonusSentences", "compulsoryBonus").contains(component.name)) {
            LessonComponentEvents.sharedInstance.startBonus(component.id, lesson)
        }

        if (listOf("speechRecSentence", "speechRecWord").contains(component.name)) {
            LessonComponentEvents.sharedInstance.startSpeech(component.id, lesson)
        }

        if (component.name == "conversation") {
            LessonComponentEvents.sharedInstance.startConversation(component.id, lesson)
        }

    }

    /**
     * Unlike start and completion, no name filtering applies here; any component, even an
     * unrecognised one, produces a closeLesson event.
     */
    fun componentCancelled(lesson: Lesson, component: ComponentInfo, subComponent: String?) {
        LessonComponentEvents.sharedInstance.closeLesson(component.name, component.id, lesson)
    }

    /**
     * Mirrors componentStarted branch for branch, sending the matching end event with the same
     * arguments.
     */
    fun componentCompleted(lesson: Lesson, component: ComponentInfo, subComponent: String?) {

        if (component.name == "wordList" && lesson.details?.components?.wordList != null) {
            LessonComponentEvents.sharedInstance.endWordlist(
                lesson.details!!.components!!.wordList!!,
                lesson.eName ?: "",
                !lesson.isWordList,
                lesson.isPartOfPitstop(),
                lesson.isWordList
            )
        }

        if (listOf("wordReview", "grammarReview", "phonicsReview", "sentenceList").contains(component.name)) {
            LessonComponentEvents.sharedInstance.endReview(component.id, lesson)
        }

        if (listOf("recommendedBonusSentences", "compulsoryBonus").contains(component.name)) {
            LessonComponentEvents.sharedInstance.endBonus(component.id, lesson)
        }

        if (listOf("speechRecSentence", "speechRecWord").contains(component.name)) {
            LessonComponentEvents.sharedInstance.endSpeech(component.id, lesson)
        }

        if (component.name == "conversation") {
            LessonComponentEvents.sharedInstance.endConversation(component.id, lesson)
        }
    }

    fun completeLesson(status: LessonStatus, lesson: Lesson) {
        // A status with no stars is reported as 0 stars instead of being skipped.
        LessonComponentEvents.sharedInstance.completeLesson(status.stars ?: 0f, lesson)
    }

    fun completeAllComponents(lesson: Lesson) {
        LessonComponentEvents.sharedInstance.completeAllComponentsLesson(lesson)
    }
}
