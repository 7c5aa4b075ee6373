/*
 * Stores session start and last-activity times as millisecond timestamps in shared preferences,
 * derives the session length from them, and uploads a start/end pair to the API. The single shared
 * instance is reached through mInstance.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.SessionTrackingRequestNew
import com.garbetia.app.v2.utils.SharedPreferenceUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SessionServices private constructor() {

    companion object {
        @JvmStatic
        val mInstance: SessionServices by lazy {
            Holder.mInstance
        }
    }

    fun lastSessionStart() {
        SharedPreferenceUtils.update("v2lastSessionStart", System.currentTimeMillis())
    }

    fun lastSessionTick() {
        SharedPreferenceUtils.update("v2lastSessionTick", System.currentTimeMillis())
    }

    /**
     * Length is tick minus start in milliseconds, e.g. start 1000 and tick 61000 give 60000; a
     * zero for either key, or a tick not after the start, gives 0.
     */
    fun getLastSessionTime(): Long {
        val starttime = SharedPreferenceUtils.getLong("v2lastSessionStart")
        val endtime = SharedPreferenceUtils.getLong("v2lastSessionTick")

        if (starttime != 0L && endtime != 0L) {
            val ellapsed: Long = endtime.minus(starttime)
            if (ellapsed > 0) {
                return ellapsed
            }
        }

        return 0
    }

    fun uploadLastSessionData(start_timestamp: Long, end_timestamp: Long) {
        // Milliseconds become whole seconds before narrowing to Int, e.g. 61500 becomes 61.
        val start = (start_timestamp / 1000).toInt()
        val end = (end_timestamp / 1000).toInt()

        val strn = SessionTrackingRequestNew(start_timestamp = start, end_timestamp = end)

        // The call runs on the IO scheduler, and its response or error is only printed, so callers
        // never learn the outcome.
        GarbeTiaAPI.create().submitSessionTrackingNew(strn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                print(response)
            }, { error ->
                print(error)
            })
    }

    private object Holder {
        val mInstance = SessionServices()
    }
}
