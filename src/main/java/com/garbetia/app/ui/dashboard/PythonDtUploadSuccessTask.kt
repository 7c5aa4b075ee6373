/*
 * Starts data sync on the UI thread once the pretest upload succeeds.
 */
package com.garbetia.app.ui.dashboard

class PythonDtUploadSuccessTask(val outer: PythonDtUploadCallback) : Runnable {
    override fun run() {
        outer.outer.kickstarDatasync()
    }

}
