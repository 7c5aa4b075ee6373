package com.garbetia.app.ui.dashboard

class UploadDtToPythonErrorTask(val outer: UploadDtToPythonResult) : Runnable {
    override fun run() {
        // once call to backend fails -> show error dialog
        outer.outer.showAlertDialogInt("Error", "Error connecting to the network", true)
    }

}
