/*
 * Runs a list of ITask objects one after another, starting each one only after the previous task
 * reports success. Each task's progress is folded into one overall fraction across the whole list.
 * The run ends through the completion handler: true once every task succeeds, or false with the
 * failing task's message, after which no later task is started.
 */
package com.garbetia.app.core.cache.tasks

import android.util.Log

class TaskExecutor(
    private var tasks:List<ITask>,
    progressHandler:((Double) -> Unit)?,
    completionHandler:(Boolean, String?) -> Unit
) {
    var progressHandler:((Double) -> Unit)? = null
    var completionHandler:(Boolean,String?) -> Unit = { _, _ -> }

    var currentIndex = 0
    var currentTaskProgress = 0.0

    init {
        this.completionHandler = completionHandler
        this.progressHandler = progressHandler
    }

    fun execute(){
        runTask()
    }

    fun runTask(){
        if(currentIndex < tasks.count()){

            Log.d("Cache","Executing task ==> ${tasks[currentIndex].name()}")
            val task = tasks[currentIndex]
            task.onExecute(
                progressHandler = {
                    this.currentTaskProgress = it
                    if(this.progressHandler != null){
                        // Finished tasks count as whole units, so with 4 tasks, index 1 at 0.5
                        // gives (1 + 0.5) / 4 = 0.375.
                        val p = (this.currentIndex + currentTaskProgress)/this.tasks.count()
                        this.progressHandler?.invoke(p)
                    }
                },
                completionHandler = { ok, err ->
                    if(ok){
                        Log.d(
                            "Cache","task completed successfully  ==> ${tasks[currentIndex].name()}"
                        )
                        // The index must advance before the recursive call so that runTask picks
                        // the next task.
                        this.currentIndex += 1
                        this.runTask()
                    }else{
                        Log.d("Cache","task ${tasks[currentIndex].name()}  error ==> $err")
                        completionHandler.invoke(false,err)
                    }
                }
            )
        }else{
            Log.d("Cache","All tasks complete")
            // An empty list reaches this branch on the first call and reports success immediately.
            completionHandler.invoke(true, null)
        }
    }
}
