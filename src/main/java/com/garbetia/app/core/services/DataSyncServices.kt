/*
 * Runs a repeating background sync session. After a 3 second delay it executes the sync tasks, and
 * once they finish it schedules the next round 60 seconds later, for as long as the session stays
 * active. The active flag is volatile because timer threads read it while callers change it.
 * endSession stops rescheduling and cancels pending timers. endAndClearDatabase also wipes the
 * local tables, the sync preference flag and stored files.
 */
package com.garbetia.app.core.services

import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.StorageManager
import com.garbetia.app.core.cache.managers.DataSyncManager
import com.garbetia.app.utility.PreferenceHelper
import com.garbetia.app.utility.PreferenceHelper.set
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

class DataSyncServices private constructor() {
    var timer: TimerTask? = null
    private var repeatTimer: Timer? = null
    @Volatile
    private var active = false
    val duration = (60 * 1000).toLong()

    companion object {

        @JvmStatic
        val mInstance: DataSyncServices by lazy { Holder.mInstance }
    }

    private object Holder { val mInstance = DataSyncServices() }

    fun startSession(){
        active = true
        val delayTimer = Timer("initial_delay_time", false)
        delayTimer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside the task lets the one-shot timer's thread end. The active
                // check covers an endSession call that arrives during the delay.
                delayTimer.cancel()
                if (!active) return
                DataSyncManager.sharedInstance.executeTasks({
                }) { success, msg ->
                    if (timer != null){
                        timer?.cancel()
                        timer = null
                    }

                    repeatTimer?.cancel()
                    if (active) {
                        val nextTimer = Timer("UpdateServices", false)
                        repeatTimer = nextTimer
                        timer = nextTimer.schedule(duration) {
                            nextTimer.cancel()
                            // Each round restarts the whole session, so it waits another 3 seconds
                            // before syncing again.
                            startSession()
                        }
                    }
                }
            }
        }, 3000)
    }

    fun endSession(){
        active = false
        if (timer != null){
            timer?.cancel()
        }
        repeatTimer?.cancel()
    }

    fun endAndClearDatabase(){
        endSession()
        GarbeTiaDatabase.instance.clearAllTables()
        val pref = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance)
        pref["DATASYNC_KEY"] = false
        StorageManager.sharedInstance.resetStorage()
    }
}
