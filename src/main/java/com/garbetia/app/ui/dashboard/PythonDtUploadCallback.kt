/*
 * Handles the reply to the pretest-result upload. Only a true status records
 * pythonDtUploadComplete, so later launches skip the upload; it then clears the upload-related
 * preference keys and starts data sync on the UI thread. A null or false status shows an error
 * dialog that closes the dashboard.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.v2.utils.SharedPreferenceUtils

class PythonDtUploadCallback(val outer: DashboardActivity) : Function2<Boolean?, String?, Unit> {
    override fun invoke(status: Boolean?, error: String?) {
        if (status != null && status) {
            SharedPreferenceUtils.update("pythonDtUploadComplete", true)
            SharedPreferenceUtils.clearKeysBeforePythonDtUpload()
            outer.runOnUiThread(PythonDtUploadSuccessTask(this))
        } else {
            // show error dialog
            outer.showAlertDialog("Error", "Try after some time", true)
        }
    }
}
