/*
 * Single callback through which an implementer receives the lesson that was clicked.
 */
package com.garbetia.app.ui.recommended

import com.garbetia.app.core.cache.models.Lesson

interface LessonTableListener {


    fun lessonItemClicked(lesson: Lesson)
}
