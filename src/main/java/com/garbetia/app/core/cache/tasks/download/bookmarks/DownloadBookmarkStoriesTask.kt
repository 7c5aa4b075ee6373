/*
 * Caches the details of bookmarked stories by creating one DownloadBookmarkStoryDetailsTask per
 * story bookmark. onExecute fetches a page of story bookmarks, builds those tasks and runs them
 * through a TaskExecutor. The executor receives the caller's progress and completion handlers, so
 * it decides when this task ends.
 */
package com.garbetia.app.core.cache.tasks.download.bookmarks

import com.garbetia.app.core.cache.tasks.ITask
import com.garbetia.app.core.cache.tasks.TaskExecutor
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.core.services.BookmarkServicesNetwork

class DownloadBookmarkStoriesTask : ITask {

    /**
     * Created in onExecute and held so the executor stays referenced while its tasks run.
     */
    private var taskExecutor: TaskExecutor? = null

    var bookmarkServices: BookmarkServicesNetwork = BookmarkServicesNetwork()

    override fun name(): String {
        return DownloadBookmarkStoriesTask::class.java.simpleName
    }

    override fun onExecute(progressHandler: ((Double) -> Unit)?, completionHandler: (Boolean, String?) -> Unit) {

        bookmarkServices.fetchStoriesFromServer(offset = 0, limit = 1000, sortField = BookmarkServicesCache.StoriesBookmarkSortField.BOOKMARKED_AT) { response, error ->
            if (error != null || response == null) {
                completionHandler(false, error)
            } else {
                // Tasks follow the response order, so three bookmarks give three tasks for their
                // story ids.
                val task = response.map {
                    DownloadBookmarkStoryDetailsTask(storyId = it.story.id)
                }

                val arrayListOfTasks = arrayListOf<ITask>()
                arrayListOfTasks.addAll(task)

                this.taskExecutor = TaskExecutor(tasks = arrayListOfTasks, progressHandler = progressHandler, completionHandler = completionHandler)
                this.taskExecutor?.execute()
            }
        }

    }
}
