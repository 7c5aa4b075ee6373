/*
 * Receives the Fuel reply to the pretest-completion request made by dashboardServiceCall. A reply
 * with no error and a statusCode of 200 in the parsed body goes to
 * DashboardServiceCallSuccessTask. Any other outcome posts DashboardServiceCallErrorTask. Both run
 * through the activity's runOnUiThread.
 */
package com.garbetia.app.ui.dashboard

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse

class DashboardServiceCallResult(val outer: DashboardActivity) : Function3<Request, Response, Result<HasUserCompletedResponse, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<HasUserCompletedResponse, FuelError>) {
        val (value, error) = result
        if (error == null && value!!.statusCode == 200) {
            outer.runOnUiThread(DashboardServiceCallSuccessTask(this,value))
        } else {
            outer.runOnUiThread(DashboardServiceCallErrorTask(this))
        }
    }

}
