/*
 * Runs on the UI thread after a failed pretest check and shows a network error whose OK button
 * closes the dashboard.
 */
package com.garbetia.app.ui.dashboard

class DashboardServiceCallErrorTask(val outer: DashboardServiceCallResult) : Runnable{
    override fun run() {
        outer.outer.showAlertDialogInt("Error","Error connecting to the network",true)
    }

}
