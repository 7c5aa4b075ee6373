/*
 * Settles the pretest state once the server answers. A completed pretest not marked all_wrong and
 * not at level low is saved as JSON under v2UserDTResponse and passed to completeLessons with
 * phonics off. Any other answer marks the learner a beginner, clears the pending pretest, sets
 * v2FirstTime and loads the path directly.
 */
package com.garbetia.app.ui.dashboard

import com.garbetia.app.v2.model.fuel.HasUserCompletedResponse
import com.garbetia.app.v2.utils.SharedPreferenceUtils

class DashboardServiceCallSuccessTask(val outer: DashboardServiceCallResult,private val value: HasUserCompletedResponse) : Runnable {
    override fun run() {
        if (value.completed && (value.by != "all_wrong" && value.selectedLevel != "low")) {
            val resultData = value.convertToJson()
            SharedPreferenceUtils.update("v2UserDTResponse",resultData)
            outer.outer.completeLessons(value,false)
        } else {
            SharedPreferenceUtils.update("v2BEGINNER",true)
            SharedPreferenceUtils.update("v2ShouldTakePretest",false)
            SharedPreferenceUtils.update("v2FirstTime",true)
            outer.outer.oldCodeDashboardServiceCall()
        }
    }

}
