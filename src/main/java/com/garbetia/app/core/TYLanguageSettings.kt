package com.garbetia.app.core

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.utility.PreferenceHelper
import java.util.Locale

/**
 * The app's chosen language. It is kept in the preferences under CURRENT_LANGUAGE as its Android
 * locale string: "en" stands for Tamil (the default resources) and "hi" for Hindi.
 */
class TYLanguageSettings private constructor() {

    /**
     * id is the language id the API takes; androidLocale is the locale the resources load in.
     */
    enum class Language(val id: String, val displayName: String, val androidLocale: String) {
        TAMIL("5bd8647a4033e87c2f90aebe", "Tamil", LANG_DEFAULT),
        HINDI("5bd8647a4033e87c2f90aebf", "Hindi", LANG_HINDI)
    }

    /** Any stored value other than "hi" is Tamil. */
    @get:JvmName("currentLanguageValue")
    val currentLanguage: Language
        get() = if (Companion.currentLanguage == LANG_HINDI) Language.HINDI else Language.TAMIL

    fun getCurrentLanguage(): Language = currentLanguage

    /** Set by updateResources from the stored language. */
    var androidLocaleLanguage: String = LANG_DEFAULT
        private set

    /** Applies the stored language's locale as the default and to the context's resources. */
    fun updateResources(context: Context) {
        androidLocaleLanguage = currentLanguage.androidLocale
        val locale = Locale(androidLocaleLanguage)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    fun langRegularFont(): Typeface? = langRegularFont(currentLanguage.androidLocale)

    /** lang is an Android locale string: "en" gives the Tamil font, anything else the Hindi one. */
    fun langRegularFont(lang: String): Typeface? =
        font(if (lang == LANG_DEFAULT) R.font.tamil_sangam_mn else R.font.ty_sofia_pro_regular)

    fun langBoldFont(): Typeface? =
        font(if (currentLanguage == Language.TAMIL) R.font.tamil_sangam_mn_bold else R.font.ty_sofia_pro_semi_bold)

    private fun font(fontRes: Int): Typeface? = ResourcesCompat.getFont(GarbeTiaApp.instance, fontRes)

    companion object {
        private const val CURRENT_LANGUAGE = "CURRENT_LANGUAGE"
        private const val LANG_DEFAULT = "en"
        private const val LANG_HINDI = "hi"

        @get:JvmName("sharedInstanceValue")
        val sharedInstance = TYLanguageSettings()

        fun getSharedInstance(): TYLanguageSettings = sharedInstance

        /** The stored language, or null when none was stored in the current preferences file. */
        val exactCurrentLanguage: String?
            get() = PreferenceHelper.defaultPrefs(GarbeTiaApp.instance).getString(CURRENT_LANGUAGE, null)

        /** The stored language, "en" when none was stored. */
        var currentLanguage: String
            get() = exactCurrentLanguage ?: LANG_DEFAULT
            set(value) = PreferenceHelper.set(PreferenceHelper.defaultPrefs(GarbeTiaApp.instance), CURRENT_LANGUAGE, value)

        /** Updates the context's resources to the stored language and returns the context. */
        fun setLocale(context: Context): Context {
            sharedInstance.updateResources(context)
            return context
        }
    }
}
