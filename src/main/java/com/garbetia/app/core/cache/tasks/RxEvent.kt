/*
 * Groups event payloads that carry a lesson id and a progress value; one of them also names a
 * task.
 */
package com.garbetia.app.core.cache.tasks

class RxEvent {

    data class LessonVideoDownloadEvent(val lessonId:String, val progress:Double)

    data class LessonDownloadEvent(val lessonId:String, val taskName:String?, val progress:Double)

}
