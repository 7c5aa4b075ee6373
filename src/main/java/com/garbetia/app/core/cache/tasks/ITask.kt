/*
 * Named unit of work that can report optional progress, then completes with a success flag and
 * message.
 */
package com.garbetia.app.core.cache.tasks

interface ITask {

    fun name(): String

    fun onExecute(
        progressHandler:((Double) -> Unit)?,
        completionHandler:(Boolean,String?) -> Unit
    )
}
