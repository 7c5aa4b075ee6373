/*
 * Steps through a list of coach mark items one at a time, with the cursor held in a single lazily
 * created shared instance.
 */
package com.garbetia.app.core.manager

import com.garbetia.app.core.models.CoachmarkItem

class CoachMarkConfigurator {
    private var coachMarkList: List<CoachmarkItem>? = null
    private var index = 0

    companion object {
        private var instance: CoachMarkConfigurator? = null
        @get:JvmName("sharedInstanceValue")
        val sharedInstance: CoachMarkConfigurator
            get() {
                if (instance == null)
                    instance =
                        CoachMarkConfigurator()
                return instance!!
            }
        fun getSharedInstance() = sharedInstance
    }

    fun setCoachMarkList(coachMarkList: List<CoachmarkItem>) {
        index = 0
        this.coachMarkList = coachMarkList
    }

    fun resetIndex() {
        index = 0
    }

    /**
     * Returns the item at the cursor and moves it on, or null once all are used; setCoachMarkList
     * must come first, as the list starts null.
     */
    fun getNextCoachMarkIfAvailable() : CoachmarkItem? {
        if (index < coachMarkList!!.count()) {
            val item = coachMarkList?.get(index)
            index++
            return item
        }
        return null
    }
}
