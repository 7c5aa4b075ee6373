/*
 * Turns the server's pretest answer into an upload. A completed pretest sends its own drop point,
 * concepts and level; otherwise the upload sends drop point P1, an empty concept list and level
 * low.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse

class UploadDtToPythonSuccessTask(val outer: UploadDtToPythonResult,private val value: HasUserCompletedResponse) : Runnable {
    override fun run() {
        if (value.completed) {
            outer.outer.pythonDTUploadAPICall(value.dropPoint, value.conceptsToLearn, value.selectedLevel)

        } else {

            outer.outer.pythonDTUploadAPICall("P1", arrayListOf(), "low")
        }

    }

}
