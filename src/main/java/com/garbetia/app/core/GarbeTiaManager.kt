package com.garbetia.app.core

import com.garbetia.app.core.cache.models.User

/**
 * Holds the signed-in user for the running app.
 */
class GarbeTiaManager private constructor() {
    var currentUser: User? = null
        @JvmName("assignCurrentUser") set

    /** The current user's course, empty with no user. */
    val currentCourse: String
        get() = currentUser?.course ?: ""

    fun setCurrentUser(user: User?) {
        currentUser = user
    }

    companion object {
        @get:JvmName("sharedInstanceValue")
        val sharedInstance = GarbeTiaManager()

        fun getSharedInstance(): GarbeTiaManager = sharedInstance
    }
}
