/*
 * Receives the Fuel reply to the pretest-completion check made by uploadDTToPython. A reply with
 * no error and a parsed statusCode of 200 goes to UploadDtToPythonSuccessTask. Anything else posts
 * UploadDtToPythonErrorTask, which shows a network error and closes the dashboard. Both run
 * through runOnUiThread.
 */
package com.garbetia.app.ui.dashboard

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse

class UploadDtToPythonResult(val outer: DashboardActivity): Function3<Request, Response, Result<HasUserCompletedResponse, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<HasUserCompletedResponse, FuelError>) {
        val (value, error) = result
        if (error == null && value!!.statusCode == 200) {
            outer.runOnUiThread(UploadDtToPythonSuccessTask(this,value))
        } else {
            outer.runOnUiThread(UploadDtToPythonErrorTask(this))
        }
    }
}
