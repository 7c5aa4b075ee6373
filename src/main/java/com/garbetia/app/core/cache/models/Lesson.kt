/*
 * Room entity for one row of the "lessons" table, keyed by lessonId and passed between components
 * as a Parcelable, with helpers that derive pretest, word-list and pitstop flags. Most helpers
 * read only the row's own fields, but videoCacheStatus and isPartOfPitstop query the database
 * singleton and isPretestEligible reads shared preferences, so those do I/O on each call. The
 * JvmName-renamed properties expose the same checks as values.
 */
package com.garbetia.app.core.cache.models

import android.content.Context
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.file.UserSharedPreferences

import kotlinx.android.parcel.Parcelize

@Entity(tableName = "lessons")
@Parcelize
data class Lesson(
    var status: LessonStatus,
    var unlockStatus: Boolean,
    var lessonOrder: Int,
    val isBonus: Boolean,
    val displayName: String?,
    val displayNumber: Int,
    val eAfterCompletionName: String?,
    val localAfterCompletionName: String?,
    val isPitstop: Boolean,
    val pitstopId: String?,
    var module: String,
    val isPreTestMandatory: Int,
    @PrimaryKey
    var lessonId: String,
    val eName: String?,
    val localName: String?,
    var details: LessonDetails?,
    var wordListType: Boolean = false,
    var showInPath: Boolean = false,
    var isRecommended: Boolean = false,
    var preReq: String = ""
) : Parcelable {
    companion object {
        /**
         * Eligibility ends once the module's stored failure count reaches this value: 3 failures
         * is still eligible, 4 is not.
         */
        const val CONTINOUS_FAILURE_COUNT = 4
    }

    /**
     * Null names become empty strings. For word lists, isPitstop comes from the pitstop query
     * rather than the stored flag, so this call reads the database.
     */
    fun asCTParamers(): HashMap<String, Any> {
        var map = HashMap<String, Any>()
        map["eName"] = eName ?: ""
        map["localName"] = localName ?: ""
        map["module"] = module
        map["lessonId"] = lessonId
        map["isWordList"] = isWordList()
        if (isWordList()) {
            map["isPitstop"] = isPartOfPitstop()
        } else {
            map["isPitstop"] = isPitstop
        }
        return map
    }

    fun isThisMastery() : Boolean {
        // True only when both names equal the empty string; a null name makes equals false, so
        // null names do not count.
        return eName.equals("") && localName.equals("")
    }

    fun shortDisplayName() : String {
        return displayName ?: ""
    }

    fun lessonDisplayName(context: Context) : String {
        // Compares module against each Module's lessonType in turn; any unmatched module falls
        // back to the generic lesson string.
        return if (module == Module.CONVERSATION.lessonType) {
            context.getString(R.string.lang_conversation_lesson_display)
        } else if (module == Module.VOCABULARY.lessonType) {
            context.getString(R.string.lang_vocabulary_lesson_display)
        } else if (module == Module.GRAMMAR.lessonType) {
            context.getString(R.string.lang_grammar_lesson_display)
        } else if (module == Module.PHONICS.lessonType) {
            context.getString(R.string.lang_phonics_lesson_display)
        } else {
            context.getString(R.string.lang_lesson)
        }
    }

    fun videoCacheStatus() : Boolean {
        // Uses the first cache-status row for this lesson; no row yields false.
        return GarbeTiaDatabase.instance.courseDao().getCacheStatus(lessonId).firstOrNull()?.videoCacheStatus ?: false
    }

    fun isPretestAvailable() : Boolean {
        // Any nonzero isPreTestMandatory together with a preTest id counts as available, while
        // only 2 also marks it mandatory: a value of 1 with a preTest is available but not
        // mandatory.
        return isPreTestMandatory != 0 && details?.components?.preTest != null
    }
    @get:JvmName("isPretestAvailableValue")
    val isPretestAvailable: Boolean get() = isPretestAvailable()

    fun pretestId() : String {
        return (details?.components?.preTest ?: "")
    }

    fun isPretestMandatory() : Boolean {
        return isPreTestMandatory == 2
    }
    @get:JvmName("isPretestMandatoryValue")
    val isPretestMandatory: Boolean get() = isPretestMandatory()

    fun isPretestEligible() : Boolean {
        return UserSharedPreferences.pretestFailureCount(module) < CONTINOUS_FAILURE_COUNT
    }
    @get:JvmName("isPretestEligibleValue")
    val isPretestEligible: Boolean get() = isPretestEligible()

    fun isPartOfPitstop() : Boolean {
        if (isWordList()) {
            var isPartOfPitstop = false
            val pitstops = GarbeTiaDatabase.instance.pitstopPackageDao().getAllPitstops()
            for (pitstop in pitstops) {
                pitstop.wordLists.forEach {
                    // Checks every word list of every pitstop; the flag stays true once any id
                    // matches this lesson's word-list id.
                    if (it.id == details?.components?.wordList!!) {
                        isPartOfPitstop = true
                    }
                }
            }
            return isPartOfPitstop
        } else {
            return false
        }
    }

    fun isWordList() : Boolean {
        // Word-list status comes only from wordListType, not from details.
        return wordListType
    }
    @get:JvmName("isWordListValue")
    val isWordList: Boolean get() = isWordList()
}
