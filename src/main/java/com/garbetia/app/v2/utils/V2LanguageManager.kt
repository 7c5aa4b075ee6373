/*
 * Holds the current language as a short id and a matching long id, which are set together from
 * either form. It picks the enum value and fonts from the short id. Either setter must run before
 * any getter, font or selection call. Any value other than the two handled ones throws.
 */
package com.garbetia.app.v2.utils

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.garbetia.app.R
import com.garbetia.app.v2.V2GarbeTiaApp

object V2LanguageManager {
    /**
     * The renamed JVM getters keep the property getters from clashing with the explicit
     * getLangMongoId and getLanguageId functions. Reading either property before it is set throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("languageIdValue")
    lateinit var languageId: String
    @get:JvmName("langMongoIdValue")
    lateinit var langMongoId: String

    /**
     * All four fonts load when the object is first accessed. The object fails to initialise if any
     * font comes back null.
     */
    private val tamilFont =
        ResourcesCompat.getFont(V2GarbeTiaApp.getGlobalContext(), R.font.tamil_sangam_mn)!!
    private val tamilBoldFont =
        ResourcesCompat.getFont(V2GarbeTiaApp.getGlobalContext(), R.font.tamil_sangam_mn_bold)!!
    private val hindiBoldFont =
        ResourcesCompat.getFont(V2GarbeTiaApp.getGlobalContext(), R.font.tamil_sangam_mn_bold)!!
    private val hindiFont =
        ResourcesCompat.getFont(V2GarbeTiaApp.getGlobalContext(), R.font.tamil_sangam_mn)!!

    /**
     * An unknown id throws before any assignment, so the earlier values stay in place.
     */
    @Throws(Throwable::class)
    fun setLanguage(mongoId: String) {
        when (mongoId) {
            "5bd8647a4033e87c2f90aebe" -> {
                languageId = "en"
                langMongoId = mongoId
            }
            "5bd8647a4033e87c2f90aebf" -> {
                languageId = "hi"
                langMongoId = mongoId
            }
            else -> {
                throw Exception("Language not initialised")
            }
        }
    }

    fun setLanguageFromAndroidLocale(androidLocaleString: String) {
        when (androidLocaleString) {
            "en" -> {
                langMongoId = "5bd8647a4033e87c2f90aebe"
                languageId = androidLocaleString
            }
            "hi" -> {
                langMongoId = "5bd8647a4033e87c2f90aebf"
                languageId = androidLocaleString
            }
            else -> {
                throw Exception("Language not initialised")
            }
        }
    }

    fun getLangMongoId(): String {
        return this.langMongoId
    }

    fun getLanguageId(): String {
        return this.languageId
    }

    /**
     * Every id other than "en" falls to the else branch.
     */
    fun langRegularFont(): Typeface {
        return when (languageId) {
            "en" -> tamilFont
            else -> hindiFont
        }

    }

    fun getSelectedLanguage(): SelectedLanguage {
        return when (languageId) {
            "en" -> SelectedLanguage.TAMIL
            else -> SelectedLanguage.HINDI
        }
    }

    fun langBoldFont(): Typeface {
        return when (languageId) {
            "en" -> tamilBoldFont
            else -> hindiBoldFont
        }
    }
}
