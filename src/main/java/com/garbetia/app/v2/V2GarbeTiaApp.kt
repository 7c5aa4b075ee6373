/*
 * Holds one process-wide Context set by initialize; getGlobalContext throws a NullPointerException
 * if it is called before initialize.
 */
package com.garbetia.app.v2

import android.annotation.SuppressLint
import android.content.Context

class V2GarbeTiaApp {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        fun initialize(context: Context) {
            Companion.context = context
        }

        fun getGlobalContext(): Context = context!!
    }
}
