/*
 * Remembers the last paused activity and its pause time, so that returning to the same screen
 * after a long absence starts a new session. onPause must run before onResume does anything.
 * onResume compares class simple names only and never clears the stored activity or time.
 */
package com.garbetia.app.v2.utils

import android.app.Activity
import com.garbetia.app.core.services.SessionServices

object SessionSingleton {
    private var endTimeStamp: Long = 0
    private var activityName: Activity? = null

    fun onPause(activityName: Activity) {
        this.activityName = activityName
        endTimeStamp = System.currentTimeMillis()
    }

    fun onResume(activityName: Activity) {
        val startTimeStamp = System.currentTimeMillis()
        if (this.activityName != null && endTimeStamp != 0L) {
            if (this.activityName!!.javaClass.simpleName == activityName.javaClass.simpleName) {
                if (startTimeStamp - endTimeStamp > 5000) {
                    // a new session is only started after more than 2 minutes away from the same screen
                    if (startTimeStamp - endTimeStamp <= 5000 || startTimeStamp - endTimeStamp <= 120000) {
                    } else {
                        // A 150000 ms gap reaches this point, while a 60000 ms gap does not. If
                        // SessionServices reports a positive last session time, the stored start
                        // and tick of that session are uploaded before a new one begins.
                        if (SessionServices.mInstance.getLastSessionTime() > 0) {
                            val lastV2SessionStart = SharedPreferenceUtils.getLong(V2Constants.SP.LAST_SESSION_START)
                            val lastV2SessionTick = SharedPreferenceUtils.getLong(V2Constants.SP.LAST_SESSION_TICK)
                            SessionServices.mInstance.uploadLastSessionData(lastV2SessionStart, lastV2SessionTick)
                        }
                        SessionServices.mInstance.lastSessionStart()
                    }
                }
            }
            return
        }
    }
}
