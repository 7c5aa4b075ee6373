/*
 * Serves word lists, word exercises, mastery history and pitstop word lists to callers through
 * completion callbacks that receive either a result or an error message. Word lists and
 * non-mastery exercises are read from the local database first and fetched from the server only on
 * a miss, with the response stored before the callback runs. Network calls are subscribed on the
 * io scheduler and observed on the Android main thread, while cache hits call back synchronously
 * on the caller's thread. History tracking posts to the server and, on failure, writes an unsynced
 * record locally. State is shared only through the database singleton and the language and course
 * singletons, which are read at call time.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.LessonHistorySubmitRequest
import com.garbetia.app.core.api.request.WordListHistorySubmitRequest
import com.garbetia.app.core.api.response.MasteryWordResponse
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Constants
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.ListOfWords
import com.garbetia.app.core.cache.models.PitstopPackage
import com.garbetia.app.core.cache.models.UserVocabQuestionHistory
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.cache.models.WordExercisePackage
import com.garbetia.app.core.cache.models.WordListCount
import com.garbetia.app.core.cache.models.WordListHistory
import com.garbetia.app.core.cache.models.WordListPackage
import com.garbetia.app.core.clevertap.CleverTapController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Has no fields, so a new instance can be created for each call.
 */
class WordListServices {
    /************ ASYNC FETCHERS ************/
    /**
     * Fetch Words List data
     * @param wordList Either WordList ID or WordList string name
     * @param completionHandler The callback handler with the ListOfWords
     */
    fun fetchWordList(wordList: String, completionHandler: (ListOfWords?, String?)->Unit) {
        // The first cached package for this key wins, and a cached list is never refreshed by this
        // method.
        GarbeTiaDatabase.instance.wordListPackageDao().get(wordList)
        .firstOrNull()?.run {
            completionHandler(this.listOfWords, null)
            // run is inline, so this return exits fetchWordList itself and skips the network
            // request.
            return
        }
        
        GarbeTiaAPI.create().getWordList(wordList, TYLanguageSettings.sharedInstance.currentLanguage.id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Stored under the caller's key, so the next call with the same key is answered from
            // the cache.
            val wlp = WordListPackage(wordList, it)
            GarbeTiaDatabase.instance.wordListPackageDao().addWordListPackage(wlp)
            completionHandler(it, null)
        },
        {
            // Throwable.message can be null, so callers should treat a null list, not a non-null
            // message, as the failure signal.
            completionHandler(null, it.message)
        })
    }

    /**
     * Pages through the server's mastery data by offset and limit for the current course and
     * language.
     */
    fun fetchWordMasteryExercisesFromServer(offset: Int, limit: Int, completionHandler: (ArrayList<MasteryWordResponse>?, String?)->Unit) {
        GarbeTiaAPI.create().getMasteryWordExercise(GarbeTiaManager.sharedInstance.currentCourse,
        TYLanguageSettings.sharedInstance.currentLanguage.id, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mwr ->
                mwr.forEach {
                    // Each response row becomes a local tracking record whose first argument is
                    // the answer's id.
                    val uvqh = UserVocabQuestionHistory(it.wordExercise.answer.id,
                        it.wordExercise, it.wordExercise.wordListId, it.isMastered, it.totalCorrect, it.totalIncorrect)
                    // Records are written before the callback runs, so the local pages read by
                    // fetchWordMasteryExercises include this batch once the caller is notified.
                    GarbeTiaDatabase.instance.trackingDao().add(uvqh)
                }
                completionHandler(mwr, null)
            }, {
                completionHandler(null, it.message)
            })
    }

    /**
     * Reads local history only, with page counted from 1: page 1 gives offset 0, page 3 gives
     * offset twice the page size, and page 0 gives a negative offset.
     */
    fun fetchWordMasteryExercises(page: Int, completionHandler: (ArrayList<WordExercise>?, String?)->Unit) {
        val qoh = GarbeTiaDatabase.instance.trackingDao().userVocabQuestionHistory((page - 1) * Constants.MASTERY_DASHBOARD_PAGE_SIZE, Constants.MASTERY_DASHBOARD_PAGE_SIZE)
        val list = arrayListOf<WordExercise>()
        qoh.forEach {
            list.add(it.wordExercise)
        }
        // Always synchronous with a null error; an empty page yields an empty list, not null.
        completionHandler(list, null)
    }

    /**
     * Fetch Word Exercise for specific word list
     * @param wordList Either WordList ID or WordList string name
     * @param completionHandler The callback handler with the word exercises
     */
    fun fetchWordExercises (wordList: String, isMastery: Boolean, completionHandler: (ArrayList<WordExercise>?, String?) -> Unit) {
        // In mastery mode wordList is ignored and the first MASTERY_LESSON_PAGE_SIZE records from
        // offset 0 are returned.
        if (isMastery) {
            val qoh = GarbeTiaDatabase.instance.trackingDao().userVocabQuestionHistory(0, Constants.MASTERY_LESSON_PAGE_SIZE)
            val list = arrayListOf<WordExercise>()
            qoh.forEach {
                list.add(it.wordExercise)
            }
            completionHandler(list, null)
        } else {
            // Same cache-first pattern as fetchWordList, keyed by the word list string.
            GarbeTiaDatabase.instance.wordExercisePackageDao().get(wordList)
                .firstOrNull()?.run {
                    completionHandler(this.exercises, null)
                    return
                }

            GarbeTiaAPI.create().getWordExercise(wordList, TYLanguageSettings.sharedInstance.currentLanguage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val wep = WordExercisePackage(wordList, it)
                    GarbeTiaDatabase.instance.wordExercisePackageDao().addWordExercisePackage(wep)
                    completionHandler(it, null)
                },
                {
                    completionHandler(null, it.message)
                })
        }
    }

    /**
     * Sends the word list, current language, component and sub-component; the callback gets the
     * server's status flag, or false plus the error message if the request fails.
     */
    fun trackWordListHistoryToServer(lesson: String?, wordList: String, currentComponent: String?, currentSubComponent: String? = null,
                                     isComplete: Boolean? = null, completionHandler: ((Boolean, String?) -> Unit)? = null) {
        val whr = WordListHistorySubmitRequest(wordList, TYLanguageSettings.sharedInstance.currentLanguage.id, currentComponent, currentSubComponent)
        GarbeTiaAPI.create().submitWordListHistory(whr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {r ->
                    completionHandler?.invoke(r.status, null)
                },
                {t ->
                    completionHandler?.invoke(false, t.message)
                })
    }

    /************ TRACKERS ************/
    /**
     * Track Word List History for the current user to the Server, falling back to the local cache on failure
     * @param wordList Either WordList ID or WordList string name
     * @param currentComponent The current component this WordList is at
     * @param lesson The lesson that the current user is on prior to the WordList
     * @param completionHandler The callback handler
     */
    fun trackWordListHistory(lesson: String?, wordList: String, currentComponent: String?, currentSubComponent: String? = null,
                             isComplete: Boolean? = null, completionHandler: ((Boolean, String?) -> Unit)? = null) {
        // On success the server holds the progress and nothing is stored locally in this class; on
        // failure the progress is kept locally instead.
        trackWordListHistoryToServer(lesson, wordList, currentComponent, currentSubComponent, isComplete) { isSuccess, message ->
            if (isSuccess) {
                // The cached lesson status is updated only when no lesson is given, and it is
                // keyed by the word list.
                if (lesson == null) { LessonServices().updateLessonStatusInCache(wordList, currentComponent, currentSubComponent, isComplete) }
                completionHandler?.invoke(isSuccess, message)
            } else {
                // Reuses the first stored record for this word list, or builds a new one with the
                // word list as both of its first two values.
                val th = GarbeTiaDatabase.instance.trackingDao().wordListHistory(wordList).firstOrNull() ?:
                WordListHistory(wordList, wordList, lesson, currentComponent, currentSubComponent, isComplete, false)
                // Fields are overwritten even on an existing record, so the latest offline
                // progress replaces earlier unsynced progress.
                th.apply {
                    this.currentComponent = currentComponent
                    this.currentSubComponent = currentSubComponent
                    this.isComplete = isComplete
                    // Flags the record as not yet on the server.
                    this.isSynced = false
                }
                GarbeTiaDatabase.instance.trackingDao().add(th)
                if (lesson == null) {
                    LessonServices().updateLessonStatusInCache(wordList, currentComponent, currentSubComponent, isComplete)
                }
                // The caller still receives false and the error message even though the progress
                // was saved locally.
                completionHandler?.invoke(isSuccess, message)
            }
        }
    }

    /**
     * Always goes to the server; there is no cache read here, only a cache write.
     */
    fun getWordListsForPitstop(pitstop: String, completionHandler: (ArrayList<com.garbetia.app.core.cache.models.WordList>?, String?) -> Unit) {
        GarbeTiaAPI.create().getWordListsForPitstop(pitstop, TYLanguageSettings.sharedInstance.currentLanguage.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    val pp = PitstopPackage(pitstop, list)
                    // The stored package keeps the server's order; only the list passed to the
                    // callback is sorted.
                    GarbeTiaDatabase.instance.pitstopPackageDao().addPitstopPackage(pp)
                    completionHandler(getSortOrderedList(list), null)
                },
                { t ->
                    completionHandler(null, t.message)
                })
    }

    /**
     * Sort key used by getSortOrderedList: the numeric status held in the word list's status.
     */
    fun selector(p: com.garbetia.app.core.cache.models.WordList): Int =  p.status!!.status

    private fun getSortOrderedList(list: ArrayList<com.garbetia.app.core.cache.models.WordList>): ArrayList<com.garbetia.app.core.cache.models.WordList> {
        // Descending and stable: statuses 0, 2, 1 come out as 2, 1, 0, and lists with equal status
        // keep the server's order.
        val sorted = list.sortedWith(compareByDescending<com.garbetia.app.core.cache.models.WordList> (
            { selector(it) })
        )
        return ArrayList(sorted)
    }

    /**
     * Direct pass-through to the server with no caching.
     */
    fun fetchWordListStatus(wordList: String, completionHandler: (LessonStatus?, String?) -> Unit) {
        GarbeTiaAPI.create().getWordListStatus(wordList, TYLanguageSettings.sharedInstance.currentLanguage.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { status->
                    completionHandler(status, null)
                },
                { t ->
                    completionHandler(null, t.message)
                })
    }

    /**
     * Direct pass-through of the word list count for the current language.
     */
    fun getCount(completionHandler: (WordListCount?, String?) -> Unit) {
        GarbeTiaAPI.create().getWordListCount(TYLanguageSettings.sharedInstance.currentLanguage.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    completionHandler(result, null)
                },
                { t ->
                    completionHandler(null, t.message)
                })
    }

    fun completePitStop(pitStopId: String, lesson: Lesson?) {
        lesson?.let {
            // Sends the lesson's parameters when a lesson is given; otherwise the event carries
            // only the pitstop id.
            CleverTapController.sharedInstance.pushEvent("CompletePitStop", it.asCTParamers())
        } ?: run {
            CleverTapController.sharedInstance.pushEvent("CompletePitStop", hashMapOf<String, Any>(Pair("pitStopId", pitStopId)))
        }

        // Only the first matching cached pitstop is updated and saved again; nothing is written
        // when none is cached.
        val local = GarbeTiaDatabase.instance.courseDao().getPitstop(pitStopId)
        if (local.isNotEmpty()) {
            local[0].status = LessonStatus(2, true)
            GarbeTiaDatabase.instance.courseDao().add(local[0])
        }

        // Marks the pitstop itself as completed on the server with its id, the current language
        // and a final true flag.
        val lhr = LessonHistorySubmitRequest(pitStopId, null, TYLanguageSettings.sharedInstance.currentLanguage.id, null, null, true)
        // Both handlers are empty, so the caller is not told the outcome and a failed request
        // leaves only the local update in place.
        GarbeTiaAPI.create().submitLessonHistory(lhr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { },
                { })
    }
}
