/*
 * Declares callbacks for when a lesson component, identified by its index and an optional
 * sub-component name, starts, completes or is cancelled; because it extends Serializable,
 * implementations must be serializable too.
 */
package com.garbetia.app.ui.lesson

import java.io.Serializable

interface LessonComponentListener: Serializable {
    fun onComponentCompleted(
        currentComponentIndex: Int,
        completeComponentAndDontOpenNextComponent: Boolean = false
    )

    fun onComponentStarted(currentComponentIndex: Int, subComponent: String?)
    fun onComponentCancelled(currentComponentIndex: Int, subComponent: String?)
}
