/*
 * Given the course lessons and a drop point, records history with true for every lesson that
 * allLessonsBeforeTheDropPoint places before it. It then records the drop-point lesson itself with
 * false, and finally runs the shared sync-completion logic. LessonServices does the split; this
 * class only walks the two resulting lists.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.core.cache.models.Lesson

class KickstarDatasyncLessonCallback(val outer: KickstarDatasyncStatusCallback, private val dropPoint : String, private val existingLogic: KickstarDatasyncLogic) : Function2<ArrayList<Lesson>?, String?, Unit> {
    override fun invoke(lessons: ArrayList<Lesson>?, error: String?) {
        val (all,except) = outer.outer.lessonServices.allLessonsBeforeTheDropPoint(dropPoint,lessons)
        for (it in all) {
            outer.outer.lessonServices.trackLessonHistory(it.lessonId,null,null,true)
        }

        // the drop-point lesson is tracked only when exactly one lesson matches it
        var count = 0
        var droppedLesson : Lesson? = null
        // Example: if two lessons in except are named dropPoint, droppedLesson ends null and no
        // history is recorded for the drop point.
        for (it in except) {
            if (it.displayName == dropPoint) {
                if (count != 0) {
                    droppedLesson = null
                    break
                }
                droppedLesson = it
                count++
            }
        }
        droppedLesson?.let { it ->
            outer.outer.lessonServices.trackLessonHistory(it.lessonId,null,null,false)
        }
        // Runs whether or not a drop-point lesson was recorded.
        existingLogic.run()
    }


}
