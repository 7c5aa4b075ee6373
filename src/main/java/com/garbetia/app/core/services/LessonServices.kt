/*
 * Keeps a lesson's local progress, cache flags and details in the app database in step with the
 * server. Progress goes from trackLessonHistory into updateLessonStatusInCache, which rewrites the
 * lesson row and then the per-component completion record. A failed submit is queued as an
 * unsynced LessonHistory row. Network calls come from GarbeTiaAPI.create() with the current
 * language id, run on the io scheduler and deliver results to the completion handler on the
 * Android main thread. fetchLessonDetails reads cached details first and calls the server only
 * when the lesson row has none.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.LessonHistorySubmitRequest
import com.garbetia.app.core.api.request.PhraseHistorySubmitRequest
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.ComponentCompletion
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonCacheStatus
import com.garbetia.app.core.cache.models.LessonCompletionStatus
import com.garbetia.app.core.cache.models.LessonDetails
import com.garbetia.app.core.cache.models.LessonHistory
import com.garbetia.app.core.cache.models.LessonStatus
import com.garbetia.app.core.cache.models.Sentence

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no fields; every method reads and writes through GarbeTiaDatabase.instance, so any
 * instance behaves the same.
 */
class LessonServices {

    // This function updates the video cache status of the lessonCacheStatus in app DB
    fun updateVideoCacheStatus(lessonId: String, status: Boolean) {
        var lessonCacheStatus: LessonCacheStatus? = null
        lessonCacheStatus = GarbeTiaDatabase.instance.courseDao().getCacheStatus(lessonId).firstOrNull()

        // A missing row is created with both flags false, so only the video flag set here differs
        // from that default.
        if (lessonCacheStatus == null) {
            lessonCacheStatus = LessonCacheStatus(lessonId, false, false)
        }

        lessonCacheStatus.videoCacheStatus = status
        GarbeTiaDatabase.instance.courseDao().add(lessonCacheStatus)
    }

    //This function updates the lessonCacheStatus in app DB
    fun updateCacheStatus(lessonId: String, status: Boolean) {
        var lessonCacheStatus: LessonCacheStatus? = null
        lessonCacheStatus = GarbeTiaDatabase.instance.courseDao().getCacheStatus(lessonId).firstOrNull()

        // Same read-modify-write as updateVideoCacheStatus, but only cacheStatus changes; an
        // existing row keeps its videoCacheStatus.
        if (lessonCacheStatus == null) {
            lessonCacheStatus = LessonCacheStatus(lessonId, false, false)
        }

        lessonCacheStatus.cacheStatus = status
        GarbeTiaDatabase.instance.courseDao().add(lessonCacheStatus)
    }

    // This function is used for updating lessonstatus by using currentcomponent, currentsubcomponent, iscomplete parameters
    fun updateLessonStatusInCache(lessonId: String, currentComponent: String?, currentSubComponent: String? = null, isComplete: Boolean?) {
        // isComplete true gives 2; false and null both give 1.
        var status = 1
        if (isComplete == true) {
            status = 2
        }

        val lessonObj = GarbeTiaDatabase.instance.courseDao().getLesson(lessonId).firstOrNull()
        // Nothing is written when the lesson row is missing. A status already at 2 is never
        // lowered, so a later call with isComplete false leaves 2 in place. The component fields
        // are overwritten on every call, even with null.
        lessonObj?.let { lesson ->

            if (lesson.status.status != 2) {
                lesson.status.status = status
            }
            lesson.status.currentComponent = currentComponent
            lesson.status.currentSubComponent = currentSubComponent

            GarbeTiaDatabase.instance.courseDao().add(lesson)
            // The completion record is only touched when a component is given; a null
            // currentComponent clears the position above but records nothing.
            currentComponent?.let {
                updateLessonCompletionStatusBasedOnCurrentComponentAndCurrentSubComponent(lessonId, it, currentSubComponent)
            }
        }
    }

    // This function is used for updating LessonCompletionStatus
    fun updateLessonCompletionStatusBasedOnCurrentComponentAndCurrentSubComponent(lessonId: String, currentComponent: String, currentSubComponent : String?) {
        // Builds a fresh entry lazily. Only a "video" component keeps the sub-component, so
        // ("video", "a") gives ["a"] and ("quiz", "q") gives an empty list.
        val newComponentCompletion = { ComponentCompletion(currentComponent, ArrayList<String>().apply {
            currentSubComponent?.let {
                if(currentComponent == "video"){
                    add(it)
                }
            }
        }) }
        val lessonCompletionStatus: LessonCompletionStatus? = GarbeTiaDatabase.instance.courseDao().getLessonCompletionStatus(lessonId)
        lessonCompletionStatus?.let {

            // The list is rebuilt without the matching entry so that entry can be appended last;
            // other entries keep their order.
            val newComponents = ArrayList<ComponentCompletion>()
            var componentFound: ComponentCompletion? = null
            for (component in it.components) {
                if (component.name == currentComponent) {
                    componentFound = component
                } else {
                    newComponents.add(component)
                }
            }

            componentFound?.let {
                // Sub-components are recorded only for video and added once, so repeating the same
                // one changes nothing. Example: [video{a}, quiz] with ("video", "b") becomes
                // [quiz, video{a, b}].
                if (it.name == "video" && currentSubComponent != null) {
                    if (!(it.completedSubComponent!!.contains(currentSubComponent))) {
                        it.completedSubComponent!!.add(currentSubComponent)
                    }
                }
                newComponents.add(it)
            } ?: run {
                // A component not yet in the record is appended as a new entry at the end.
                newComponents.add(newComponentCompletion())
            }

            val newCompletionStatus = LessonCompletionStatus(lessonId, newComponents)
            // The whole rebuilt component list is written back through
            // updateLessonCompletionStatus.
            GarbeTiaDatabase.instance.courseDao().updateLessonCompletionStatus(newCompletionStatus)

        } ?: run {
            // With no record yet for the lesson, one is created holding just this component via
            // addLessonCompletionStatus.
            val components = ArrayList<ComponentCompletion>()
            components.add(newComponentCompletion())
            val newCompletionStatus = LessonCompletionStatus(lessonId, components)
            GarbeTiaDatabase.instance.courseDao().addLessonCompletionStatus(newCompletionStatus)
        }
    }

    // This function submits the lesson history to the server
    fun trackLessonHistoryToServer(lesson: String, currentComponent: String?,
            currentSubComponent: String? = null, isComplete: Boolean? = null,
                                           completionHandler: ((Boolean, String?) -> Unit)? = null) {
        // Created LessonHistorySubmitRequest object for calling submitLessonHistory
        val request = LessonHistorySubmitRequest(lesson = lesson,
                language = TYLanguageSettings.sharedInstance.currentLanguage.id, current_component = currentComponent,
                current_sub_component = currentSubComponent, is_complete = isComplete)

        val api = GarbeTiaAPI.create()

        // Created subscription for getting response from server
        api.submitLessonHistory(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // it.status is the server's own flag, so a response that arrives can still
                    // report false; only an error from the call itself reaches the second lambda
                    // with its message.
                    completionHandler?.invoke(it.status, null)
                }, {
                    completionHandler?.invoke(false, it.message)
                })
    }

    //This function tracks the lesson history
    fun trackLessonHistory(lesson: String, currentComponent: String?,
            currentSubComponent: String? = null, isComplete: Boolean? = null,
                           completionHandler: ((Boolean, String?) -> Unit)? = null) {
        // Updating lesson status in cache
        updateLessonStatusInCache(lesson, currentComponent, currentSubComponent, isComplete)

        // The cache was updated before the request, so progress is recorded locally even when the
        // submit fails; this callback runs on the main thread.
        trackLessonHistoryToServer(lesson, currentComponent, currentSubComponent, isComplete,
                { status: Boolean, error: String? ->
                    // Checking status whether false or true
                    if (status) {
                        // Success repeats the same cache update and passes the server's status
                        // through unchanged.
                        updateLessonStatusInCache(lesson, currentComponent, currentSubComponent, isComplete)
                        completionHandler?.invoke(status, error)
                    } else {
                        // On failure the position is queued through trackingDao as a LessonHistory
                        // row with isSynced false, one row looked up per lesson id.
                        var lessonHistory: LessonHistory? = null
                        val history = GarbeTiaDatabase.instance.trackingDao().lessonHistory(lesson).firstOrNull()

                        // Checking:if LessonHistory object not exist in database
                        // then creating new LessonHistory object
                        if (history == null) {
                            lessonHistory = LessonHistory(lesson, lesson, currentComponent,
                                    currentSubComponent, isComplete, false)
                        } else {
                            lessonHistory = history
                        }

                        // Example for the isComplete rule below: an unsynced row holding
                        // isComplete true keeps true when a new failed call passes null, while a
                        // row already synced takes the new value.
                        lessonHistory.currentComponent = currentComponent
                        lessonHistory.currentSubComponent = currentSubComponent
                        // A completion still queued in the row stays when a later submit fails too.
                        if (lessonHistory.isSynced || lessonHistory.isComplete != true) lessonHistory.isComplete = isComplete

                        // Making synced to false
                        lessonHistory.isSynced = false
                        // A failed submit is kept locally with synced false. An existing row for
                        // the lesson takes the latest position.
                        GarbeTiaDatabase.instance.trackingDao().add(lessonHistory)

                        // Updating lesson status in cache
                        updateLessonStatusInCache(lesson, currentComponent, currentSubComponent, isComplete)

                        // The caller is told true with no error because the update is queued
                        // locally; the server's error text is dropped here.
                        completionHandler?.invoke(true, null)
                    }
                })
    }

    //This function tracks phrase history(word)
    fun submitPhraseHistory(
        phrase: Sentence, lesson: String?,
        completionHandler: ((Boolean, String?) -> Unit)? = null
    ) {
        val request = PhraseHistorySubmitRequest(
            phrase.id,
            TYLanguageSettings.sharedInstance.currentLanguage.id, phrase.bookmarked(),
            lesson
        )

        val api = GarbeTiaAPI.create()
        api.submitPhrasesHistory(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Any response counts as success. Unlike trackLessonHistoryToServer, no status
                    // field in the body is checked, and nothing is queued on failure.
                    completionHandler?.invoke(true, null)
                },
                {
                    completionHandler?.invoke(false, it.message)
                })
    }

    // This function is for fetching lesson details
    fun fetchLessonDetails(lessonId: String, completionHandler: (LessonDetails?, String?) -> Unit) {
        // Cached details are returned synchronously and end the method, so the server is called
        // only when the lesson row is missing or has no details.
        val lessonObj = GarbeTiaDatabase.instance.courseDao().getLesson(lessonId).firstOrNull()

        lessonObj?.let {
            val details = it.details
            if (details != null) {
                completionHandler.invoke(details, null)
                return
            }
        }

        val api = GarbeTiaAPI.create()
        //getLessonDetails Api call to get lesson details and store in local
        api.getLessonDetails(lessonId, TYLanguageSettings.sharedInstance.currentLanguage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Names are trimmed in place first so a padded name such as " wordList " still
                    // matches below.
                    it.componentNames.forEachIndexed { index, s ->
                        it.componentNames[index] = s.trim()
                    }
                    // For a vocabulary lesson, three steps are inserted right after the first
                    // "wordList": [intro, wordList, quiz] becomes [intro, wordList, wordReview,
                    // wordExercise, speechRecWord, quiz].
                    if (it.componentNames.contains("wordList")) {
                        if (lessonObj?.module == com.garbetia.app.core.cache.models.Module.VOCABULARY.lessonType) {
                            val value = it.componentNames.indexOf("wordList")
                            it.componentNames.add(value + 1, "wordReview")
                            it.componentNames.add(value + 2, "wordExercise")
                            it.componentNames.add(value + 3, "speechRecWord")
                        }
                    }

                    // The altered details are stored on the lesson row, so the next call returns
                    // them from cache and the insertion is not repeated. Without a local row the
                    // details only go to the caller.
                    lessonObj?.let { _ ->
                        lessonObj.details = it
                        GarbeTiaDatabase.instance.courseDao().add(lessonObj)
                    }
                    completionHandler.invoke(it, null)
                }, {
                    completionHandler.invoke(null, it.message)
                })
    }

    // This function is for fetching lesson status
    fun fetchLessonStatus(lesson: String, completionHandler: (LessonStatus?, String?) -> Unit) {
        // Always asks the server; unlike fetchLessonDetails, nothing is read from or written to
        // the cache.
        val api = GarbeTiaAPI.create()
        //getLessonStatus Api call to get lesson status
        api.getLessonStatus(lesson, TYLanguageSettings.sharedInstance.currentLanguage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    completionHandler.invoke(it, null)
                }, {
                    completionHandler.invoke(null, it.message)
                })
    }

    // Splits the lessons into those before the drop point and those from the drop point on
    fun allLessonsBeforeTheDropPoint(dropPoint: String, lessons: ArrayList<Lesson>?): Pair<ArrayList<Lesson>, ArrayList<Lesson>> {
        // postDropLessons collects lessons met before the first match, and preDropLessons the
        // match and everything after it. The Pair returns them in that order, first then second.
        val postDropLessons = arrayListOf<Lesson>()
        val preDropLessons = arrayListOf<Lesson>()

        // Once set by the first lesson whose displayName equals dropPoint, the flag never resets,
        // so later matches change nothing; a null displayName never matches.
        var postDropPoint = false

        // lessons must not be null; the !! throws a NullPointerException otherwise.
        lessons!!.forEach {
            if (it.displayName != null && it.displayName == dropPoint) {
                postDropPoint = true
            }
            if (postDropPoint) {
                preDropLessons.add(it)
            } else {
                postDropLessons.add(it)
            }
        }

        // Example: [A, B, C, D] with dropPoint "C" returns ([A, B], [C, D]); with no match, all
        // lessons come first and the second list is empty.
        return Pair(postDropLessons, preDropLessons)
    }
}
