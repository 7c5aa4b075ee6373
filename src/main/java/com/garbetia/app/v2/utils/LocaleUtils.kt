/*
 * Keeps one chosen locale for the process. setLocale stores it and makes it the JVM default.
 * updateConfig then copies a configuration with that locale into the resources of both the given
 * context and the application.
 */
package com.garbetia.app.v2.utils

import android.content.Context
import android.content.res.Configuration
import com.garbetia.app.GarbeTiaApp
import java.util.Locale

object LocaleUtils {
    private var sLocale: Locale? = null

    fun setLocale(locale: Locale) {
        sLocale = locale
        if (sLocale != null) Locale.setDefault(sLocale!!)
    }

    fun updateConfig(context: Context, configuration: Configuration) {
        val newConfig = Configuration(configuration)
        newConfig.locale = sLocale
        context.resources.updateConfiguration(newConfig, context.resources.displayMetrics)
        val application = GarbeTiaApp.instance.applicationContext
        application.resources.updateConfiguration(newConfig, context.resources.displayMetrics)
    }
}
