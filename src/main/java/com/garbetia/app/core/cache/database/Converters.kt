/*
 * Room type converters that store the cache's model objects, lists of models, dates and string
 * lists in single text columns and read them back. Most pairs serialize with Gson to JSON and
 * parse it again, building a new Gson instance on each call. Single-object converters written with
 * an explicit null check use an empty string for a null value and return null for a null or empty
 * column. The expression-bodied converters hand null straight to Gson instead. String lists use a
 * "###" delimiter rather than JSON.
 */
package com.garbetia.app.core.cache.database

import android.text.TextUtils
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbetia.app.core.cache.models.ComponentCompletion
import com.garbetia.app.core.cache.models.Conversation
import com.garbetia.app.core.cache.models.GrammarReview
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.LetterCard
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.Paragraph
import com.garbetia.app.core.cache.models.PhonicsReview
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.cache.models.Stories
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.cache.models.WordList
import java.util.ArrayList
import java.util.Date

/**
 * Room matches each method to a field by its parameter and return types, so every stored type
 * needs exactly one to-text method and one matching from-text method here.
 */
class Converters {
    /**
     * A null list is passed to Gson, which writes the text "null" rather than an empty string.
     */
    @TypeConverter
    fun wordListsToJson(value: ArrayList<WordList>?): String = Gson().toJson(value)

    /**
     * The anonymous TypeToken subclass keeps the WordList element type at runtime, so Gson builds
     * WordList objects instead of generic maps; reading "null" gives back a null list.
     */
    @TypeConverter
    fun jsonToWordLists(value: String): ArrayList<WordList>? =
        Gson().fromJson(value, object : TypeToken<ArrayList<WordList>>() {}.type)

    /**
     * A null Sentence is stored as "", which jsonToSentence treats as "no value".
     */
    @TypeConverter
    fun sentenceToJson(sentence: Sentence?): String {
        return if (sentence != null) {
            Gson().toJson(sentence)
        } else {
            ""
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either column value reads back as null
     * without reaching Gson.
     */
    @TypeConverter
    fun jsonToSentence(value: String?): Sentence? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<Sentence>() {}.type)
        } else {
            null
        }
    }

    @TypeConverter
    fun wordToJson(word: Word?): String {
        return if (word != null) {
            Gson().toJson(word)
        } else {
            ""
        }
    }

    @TypeConverter
    fun jsonToWord(value: String?): Word? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<Word>() {}.type)
        } else {
            null
        }
    }

    @TypeConverter
    fun storyToJson(story: Story?): String {
        return if (story != null) {
            Gson().toJson(story)
        } else {
            ""
        }
    }

    @TypeConverter
    fun jsonToStory(value: String?): Story? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<Story>() {}.type)
        } else {
            null
        }
    }

    @TypeConverter
    fun lessonToJson(l: Lesson?): String {
        return if (l != null) {
            Gson().toJson(l)
        } else {
            ""
        }
    }

    @TypeConverter
    fun jsonToLesson(value: String?): Lesson? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<Lesson>() {}.type)
        } else {
            null
        }
    }

    @TypeConverter
    fun questionPackageToJson(qp: QuestionPackage?): String {
        return if (qp != null) {
            Gson().toJson(qp)
        } else {
            ""
        }
    }

    @TypeConverter
    fun jsonToQuestionPackage(value: String?): QuestionPackage? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<QuestionPackage>() {}.type)
        } else {
            null
        }
    }

    @TypeConverter
    fun wordExerciseToJson(we: WordExercise?): String {
        return if (we != null) {
            Gson().toJson(we)
        } else {
            ""
        }
    }

    @TypeConverter
    fun jsonToWordExercise(value: String?): WordExercise? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<WordExercise>() {}.type)
        } else {
            null
        }
    }

    /**
     * The Date is written in Gson's default date adapter format as a quoted JSON string, not as
     * epoch milliseconds, so jsonToDate must parse it with an equally configured Gson.
     */
    @TypeConverter
    fun dateToJson(date: Date?): String {
        return if (date != null) {
            Gson().toJson(date)
        } else {
            ""
        }
    }

    /**
     * Reading relies on the same default Gson date format that dateToJson wrote, since both calls
     * use a fresh Gson with no custom settings.
     */
    @TypeConverter
    fun jsonToDate(value: String?): Date? {
        return if (!TextUtils.isEmpty(value)) {
            Gson().fromJson(value, object : TypeToken<Date>() {}.type)
        } else {
            null
        }
    }

    // convert a list of String into a single string to store directly into a text field
    @TypeConverter
    fun fromArrayToListString(strings: List<String>): String {
        // Every element, including the last, is followed by "###", so ["a","b"] becomes "a###b###"
        // and an empty list becomes "".
        var combinedString: String = ""
        // Each pass builds a new string, so the cost grows with the square of the total length for
        // long lists.
        for (s in strings) combinedString = combinedString + s + "###"
        return combinedString
    }

    // convert a string to a list of string
    @TypeConverter
    fun listStringtoArray(str: String): List<String> {
        val list = ArrayList<String>()
        // Splitting on the trailing "###" leaves an extra empty string at the end, which is dropped,
        // so "a###b###" reads back as ["a","b"] and "" as []. An element that itself contains "###" comes
        // back as several elements.
        for (c in  str.split("###").dropLast(1)) {
            list.add(c)
        }
        return list
    }

    /**
     * Same empty-string convention as the converters above, with the branches written in the
     * opposite order.
     */
    @TypeConverter
    fun soundCardsToJson(value: SoundCard?): String {
        return if (value == null) {
            ""
        } else {
            Gson().toJson(value)
        }
    }

    @TypeConverter
    fun jsonToSoundCard(value: String?): SoundCard? {
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            Gson().fromJson(value, object : TypeToken<SoundCard>() {}.type)
        }
    }

    @TypeConverter
    fun letterCardToJson(value: LetterCard?): String {
        return if (value == null) {
            ""
        } else {
            Gson().toJson(value)
        }
    }

    @TypeConverter
    fun jsonToLetterCard(value: String?): LetterCard? {
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            Gson().fromJson(value, object : TypeToken<LetterCard>() {}.type)
        }
    }

    @TypeConverter
    fun lessonDetailsToJson(value: LessonDetails?): String {
        return if (value == null) {
            ""
        } else {
            Gson().toJson(value)
        }
    }

    @TypeConverter
    fun jsonToLessonDetails(value: String?): LessonDetails? {
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            Gson().fromJson(value, object : TypeToken<LessonDetails>() {}.type)
        }
    }

    @TypeConverter
    fun lessonStatusToJson(value: LessonStatus?): String {
        return if (value == null) {
            ""
        } else {
            Gson().toJson(value)
        }
    }

    @TypeConverter
    fun jsonToLessonStatus(value: String?): LessonStatus? {
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            Gson().fromJson(value, object : TypeToken<LessonStatus>() {}.type)
        }
    }

    /**
     * A list of Sentence has its own converter pair because Room distinguishes ArrayList<Sentence>
     * from the single Sentence handled by sentenceToJson.
     */
    @TypeConverter
    fun sentenceListToJson(value: ArrayList<Sentence>?): String =
        Gson().toJson(value)

    @TypeConverter
    fun jsonToSentenceList(value: String): ArrayList<Sentence>? =
        Gson().fromJson(
            value,
            object : TypeToken<ArrayList<Sentence>>() {}.type
        )

    /**
     * Unlike the single-object converters above, a null Conversation goes through Gson and is
     * stored as "null", which jsonToConversation turns back into null.
     */
    @TypeConverter
    fun conversationToJson(value: Conversation?): String =
        Gson().toJson(value)

    /**
     * An empty column is not checked here; the String is passed to Gson exactly as Room supplies
     * it.
     */
    @TypeConverter
    fun jsonToConversation(value: String): Conversation? =
        Gson().fromJson(
            value,
            object : TypeToken<Conversation>() {}.type
        )

    @TypeConverter
    fun questionPackagesToJson(value: ArrayList<QuestionPackage>?): String =
        Gson().toJson(value)

    /**
     * The TypeToken carries the QuestionPackage element type, which keeps this pair separate from
     * the single-object questionPackageToJson converters.
     */
    @TypeConverter
    fun jsonToQuestionPackages(value: String): ArrayList<QuestionPackage>? =
        Gson().fromJson(
            value,
            object : TypeToken<ArrayList<QuestionPackage>>() {}.type
        )

    @TypeConverter
    fun grammarReviewToJson(value: GrammarReview?): String =
        Gson().toJson(value)

    @TypeConverter
    fun jsonToGrammarReview(value: String): GrammarReview? =
        Gson().fromJson(value, object : TypeToken<GrammarReview>() {}.type)

    @TypeConverter
    fun phonicsReviewToJson(value: PhonicsReview?): String =
        Gson().toJson(value)

    @TypeConverter
    fun jsonToPhonicsReview(value: String): PhonicsReview? =
        Gson().fromJson(value, object : TypeToken<PhonicsReview>() {}.type)

    /**
     * The declared type is the List interface rather than ArrayList, and jsonToParagraphs must use
     * the same List type for Room to pair the two methods.
     */
    @TypeConverter
    fun paragraphsToJson(
        value: List<Paragraph>?
    ): String = Gson().toJson(value)

    /**
     * For a List type, Gson creates an ArrayList to hold the parsed Paragraph elements.
     */
    @TypeConverter
    fun jsonToParagraphs(value: String): List<Paragraph>? =
        Gson().fromJson(
            value,
            object : TypeToken<List<Paragraph>>() {}.type
        )

    /**
     * Stories follows the expression-bodied style, so a null value is written as "null" and not as
     * "".
     */
    @TypeConverter
    fun storiesToJson(value: Stories?): String = Gson().toJson(value)

    @TypeConverter
    fun jsonToStories(value: String): Stories? =
        Gson().fromJson(value, object : TypeToken<Stories>() {}.type)

    @TypeConverter
    fun listOfWordsToJson(value: ListOfWords?): String = Gson().toJson(value)

    @TypeConverter
    fun jsonToListOfWords(value: String): ListOfWords? =
        Gson().fromJson(value, object : TypeToken<ListOfWords>() {}.type)

    /**
     * This list converter is separate from wordExerciseToJson, which handles a single WordExercise
     * with the empty-string convention.
     */
    @TypeConverter
    fun wordExercisesToJson(value: ArrayList<WordExercise>?): String =
        Gson().toJson(value)

    @TypeConverter
    fun jsonToWordExercises(value: String): ArrayList<WordExercise>? =
        Gson().fromJson(
            value,
            object : TypeToken<ArrayList<WordExercise>>() {}.type
        )

    @TypeConverter
    fun componentCompletionToJson(value: ArrayList<ComponentCompletion>?): String =
        Gson().toJson(value)

    /**
     * The element type comes from the TypeToken, so each entry is parsed as ComponentCompletion;
     * the text "null" yields a null list rather than an empty one.
     */
    @TypeConverter
    fun jsonToComponentCompletion(value: String): ArrayList<ComponentCompletion>? =
        Gson().fromJson(
            value,
            object : TypeToken<ArrayList<ComponentCompletion>>() {}.type
        )
}
