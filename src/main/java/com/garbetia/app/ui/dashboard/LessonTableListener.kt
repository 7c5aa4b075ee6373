/*
 * Reports a tapped lesson. DashboardActivity implements it and passes itself to
 * DashboardLevelAdapter.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.core.cache.models.Lesson

interface LessonTableListener {
    fun lessonItemClicked(lesson: Lesson)

}
