/*
 * Reloads the lessons of the current course from the server. It then reports completion and asks
 * the dashboard path listener, if one is set, to update its path.
 */
package com.garbetia.app.core.cache.tasks.sync

import android.util.Log

import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.services.CourseServices
import com.garbetia.app.ui.dashboard.DashboardActivity

class FetchTodoCourses : ITask {

    private var courseServices = CourseServices()

    override fun name(): String {
        return FetchTodoCourses::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {
        Log.d("Cache", "FetchTodoCourses started")

        // The first completion argument is always true, so a failed fetch shows up only as a
        // non-null error message.
        courseServices.fetchLessonsFromServer(courseId = GarbeTiaManager.sharedInstance.currentCourse,
            module = null) { _, error ->
            completionHandler(true, error)
            // Runs after the completion handler; the safe call skips this when no listener is
            // registered.
            DashboardActivity.dashboardPathListener?.updatePath()
        }
    }
}
