/*
 * Exercise questions and answers move here between the server API, the local database and
 * analytics events. Lesson exercises come from the cached exercise packages first and are fetched
 * from the API only when none is stored; mastery questions are read from tracked question history,
 * which the server mastery fetch fills. Each answer submission calls the API, then updates local
 * history, and when the call fails the answer is stored as a raw history row keyed by a random
 * UUID. Audio answers are uploaded as a file first, then submitted, then polled once a second for
 * a score until a retry limit. Network results are observed on the Android main thread.
 */
package com.garbetia.app.core.services

import com.garbetia.app.R
import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.GarbeTiaManager
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.ExerciseAudioSubmitRequest
import com.garbetia.app.core.api.request.ExerciseSubmitRequest
import com.garbetia.app.core.api.request.VocabExerciseSubmitRequest
import com.garbetia.app.core.api.response.AudioAnswerResponse
import com.garbetia.app.core.api.response.MasteryResponse
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Constants
import com.garbetia.app.core.cache.models.ExercisePackage
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.QuestionPackage
import com.garbetia.app.core.cache.models.RawUserAnswerHistory
import com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory
import com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory
import com.garbetia.app.core.cache.models.UserQuestionHistory
import com.garbetia.app.core.cache.models.UserVocabQuestionHistory
import com.garbetia.app.core.cache.models.WordExercise
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.core.clevertap.LessonComponentEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.UUID
import kotlin.concurrent.schedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Apart from the one disposable, no state is kept between calls; each method builds its own API
 * client through GarbeTiaAPI.create().
 */
class ExerciseServices
{
    // Used only by submitAudioAnswer, which uploads the recording and submits the resulting URL.
    val fileUploadService = FileUploadService()

    // Holds only the subscription started by fetchExercise's network branch; other requests are
    // not stored here, so cancelRequest cannot stop them.
    private var disposable: Disposable? = null

    // Fetches a page of mastery records for the current course and language and writes each one
    // into tracking history as a UserQuestionHistory. The whole response then goes to the handler.
    // On a network error only the error message is passed, and the database is left unchanged.
    fun fetchMasteryExerciseFromServer(module: String?, offset: Int, limit: Int, completionHandler: (ArrayList<MasteryResponse>?, error: String?) -> Unit)
    {
        val api = GarbeTiaAPI.create()

        val fetchNetworkCall = api.getMasteryExercise(GarbeTiaManager.sharedInstance.currentCourse , TYLanguageSettings.sharedInstance.currentLanguage.id, module, offset, limit)
        fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->

                for(r in response)
                {
                    // The record's lessonId is copied onto its question package before storing, so
                    // the stored package carries the lesson it belongs to.
                    r.questionPackage.lessonId = r.lessonId

                    val userQuestionHistory = UserQuestionHistory(r.questionPackage, r.module, r.lessonId, r.isMastered, r.totalCorrect, r.totalIncorrect)

                    GarbeTiaDatabase.instance.trackingDao().add(userQuestionHistory)
                }

                // The handler runs once, after every record of the page has been added.
                completionHandler(response, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }


    // Reads mastery questions for a dashboard page from the local database only, with no network
    // call, and unwraps each history row into its question package.
    fun fetchMasteryExercise(module: String?, page: Int, completionHandler: (ArrayList<QuestionPackage>?, error: String?) -> Unit)
    {
        // Page numbers start at 1. For a page size of 10, page 1 gives start 0 and page 3 gives
        // start 20; page 0 would give a negative start.
        val start = (page - 1) * Constants.MASTERY_DASHBOARD_PAGE_SIZE

        // A null module selects the query over all modules instead of one.
        val response = if (module != null)
        {
            GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(module, start, Constants.MASTERY_DASHBOARD_PAGE_SIZE)
        }
        else
        {
            GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(start, Constants.MASTERY_DASHBOARD_PAGE_SIZE)
        }

        val result = ArrayList<QuestionPackage>()

        for (r in response)
        {
            result.add(r.question_package)
        }

        // The handler runs synchronously on the caller's thread, and the error is always null on
        // this path.
        return completionHandler(result, null)
    }


    // In mastery mode the exercise id is ignored and the first MASTERY_LESSON_PAGE_SIZE tracked
    // questions are returned at once. Otherwise the stored package for the exercise is used if
    // present, or it is fetched from the server and cached.
    fun fetchExercise(exercise: String, isMastery: Boolean, module: String?, completionHandler: (ArrayList<QuestionPackage>?, error: String?) -> Unit)
    {
        if(isMastery)
        {
            val result = ArrayList<QuestionPackage>()

            if (module != null)
            {
                val response = GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(module, 0, Constants.MASTERY_LESSON_PAGE_SIZE)

                for (r in response)
                {
                    result.add(r.question_package)
                }
            }
            else
            {
                val response = GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(0, Constants.MASTERY_LESSON_PAGE_SIZE)

                for (r in response)
                {
                    result.add(r.question_package)
                }
            }

            return completionHandler(result, null)
        }

        // If several packages are stored under the same exercise id, only the first one returned
        // is used.
        val exercisePackage = GarbeTiaDatabase.instance.exercisePackageDao().get(exercise).firstOrNull()

        if(exercisePackage != null)
        {
            //returns the package if it exists
            completionHandler(exercisePackage.questionPackages, null)
        }
        else
        {
            //Otherwise fetches from server and saves it to the database
            val api = GarbeTiaAPI.create()

            val fetchNetworkCall = api.getExercise(exercise, TYLanguageSettings.sharedInstance.currentLanguage.id)
            // The subscription is kept so that cancelRequest can dispose it; a second call
            // replaces the reference to the earlier one.
            disposable = fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response ->

                    GarbeTiaDatabase.instance.exercisePackageDao().addExercisePackage(ExercisePackage(exercise, response))

                    // The package is saved before the handler runs, so a later call for the same
                    // exercise is served from the database.
                    completionHandler(response, null)
                }, { error ->
                    completionHandler(null, error.message)
                })
        }
    }


    // Keeps per-word answer statistics; the lesson parameter is not read. Lookup is by word alone,
    // so the same word across word lists shares one record.
    fun updateVocabAnswerHistory(lesson: String?, wordList: String, word: String, wordExercise: WordExercise, isCorrect: Boolean)
    {
        var userQuestionHistory = GarbeTiaDatabase.instance.trackingDao().userVocabQuestionHistory(word).firstOrNull()

        if(userQuestionHistory == null)
        {
            wordExercise.wordListId = wordList
            // A new record starts with isMastered set to the answer's correctness and both
            // counters at 0, and the counting below is then applied. A first correct answer yields
            // mastered, 1 correct, 0 incorrect; a first wrong answer yields not mastered, 0
            // correct, 1 incorrect.
            userQuestionHistory = UserVocabQuestionHistory(word, wordExercise, wordList, isCorrect, 0, 0)
        }

        // Mastery only ever turns on here; a later wrong answer increments totalIncorrect but
        // leaves isMastered true.
        if(userQuestionHistory.isMastered == false && isCorrect)
        {
            userQuestionHistory.isMastered = true
        }

        if(isCorrect)
        {
            userQuestionHistory.totalCorrect = userQuestionHistory.totalCorrect + 1
        }
        else
        {
            userQuestionHistory.totalIncorrect = userQuestionHistory.totalIncorrect + 1
        }

        // The same add call stores both newly created and updated records.
        GarbeTiaDatabase.instance.trackingDao().add(userQuestionHistory)
    }


    // Loads every mastery history row (offset 0, limit Int.MAX_VALUE) and picks the one whose
    // package id matches, so the cost grows with the size of the history. The answer parameter is
    // not read. Counting and mastery follow the same rules as updateVocabAnswerHistory.
    fun updateUserAnswerHistory(answer: String, lesson: Lesson, isCorrect: Boolean, questionPackage: QuestionPackage)
    {
        var userQuestionHistory = GarbeTiaDatabase.instance.trackingDao().userMasteryQuestionHistory(0, Int.MAX_VALUE).firstOrNull { it.question_package.id == questionPackage.id }

        if(userQuestionHistory == null)
        {
            // This sets lessonId on the caller's QuestionPackage object before it is wrapped into
            // the new record.
            questionPackage.lessonId = lesson.lessonId

            userQuestionHistory = UserQuestionHistory(questionPackage, lesson.module, lesson.lessonId, isCorrect, 0, 0)
        }

        if(userQuestionHistory.isMastered == false && isCorrect)
        {
            userQuestionHistory.isMastered = true
        }

        if(isCorrect)
        {
            userQuestionHistory.totalCorrect = userQuestionHistory.totalCorrect + 1
        }
        else
        {
            userQuestionHistory.totalIncorrect = userQuestionHistory.totalIncorrect + 1
        }

        GarbeTiaDatabase.instance.trackingDao().add(userQuestionHistory)
    }


    // The analytics event is sent before the network call, whether or not the request succeeds.
    // Without a question package the handler gets false and nothing is submitted. The question and
    // template parameters are not read.
    fun submitAnswer(question: String?, template: String?, answer: String, lesson: Lesson?, isCorrect: Boolean, isRepeatQuestion: Boolean, isPretest: Boolean, question_package: QuestionPackage?, completionHandler: (result: Boolean?, error: String?) -> Unit)
    {
        question_package?.let {
            // A null template tyId is sent to analytics as an empty string.
            LessonComponentEvents.sharedInstance.respondToTestQuestion(it.tyId, it.template.tyId ?: "", isCorrect, isPretest, lesson)
        }

        if(question_package == null)
        {
            return completionHandler(false, null)
        }

        // Local history is updated after the server responds, on success or failure, but only for
        // answers that are neither repeats nor pretest and have a lesson.
        submitAnswerToServer(answer, lesson?.lessonId, isCorrect, isRepeatQuestion,isPretest, question_package.id) {successful, error ->
            if (!isRepeatQuestion && !isPretest)
            {
                lesson?.let {
                    updateUserAnswerHistory(answer, lesson, isCorrect, question_package)
                }
            }

            //If the network request failed, add to rawAnswerHistory
            if (successful == true)
            {
                completionHandler(true, null)
            }
            else
            {
                // A fresh UUID identifies each stored raw answer row.
                val uuid = UUID.randomUUID().toString()

                CleverTapEvents.sharedInstance.doOfflineExercise(lesson)

                val rawUserAnswerHistory = RawUserAnswerHistory(uuid, question_package.id, answer, lesson?.lessonId, isCorrect, isRepeatQuestion, isPretest, false)

                GarbeTiaDatabase.instance.trackingDao().add(rawUserAnswerHistory)

                // The handler reports true even though the server call failed, because the answer
                // has been kept locally in the raw history table.
                completionHandler(true, null)
            }
        }
    }


    // Sends one answer in the current language. The handler gets the server's result flag, which
    // may be null, or null and the error message when the request fails.
    fun submitAnswerToServer(answer: String, lesson: String?, isCorrect: Boolean, isRepeatQuestion: Boolean, isPretest: Boolean, question_package: String? = null, completionHandler: (result: Boolean?, error: String?) -> Unit)
    {
        val api = GarbeTiaAPI.create()

        val request = ExerciseSubmitRequest(question_package, answer, lesson, TYLanguageSettings.sharedInstance.currentLanguage.id, isCorrect, isRepeatQuestion, isPretest)

        val fetchNetworkCall = api.submitAnswer(request)
        fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                completionHandler(response.result, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }


    // Vocabulary counterpart of submitAnswer. The analytics event is sent only when a word list is
    // given, and history is updated only for non-repeat answers with a word list. A failed request
    // stores the answer, including pitstopId, as a raw vocab history row, and the handler still
    // gets true.
    fun submitVocabAnswer(lesson: String?, wordList: String?, word: String, wordExercise: WordExercise, answer: String, isCorrect: Boolean, isRepeatQuestion: Boolean, pitstopId: String? = null, completionHandler: (result: Boolean?, error: String?) -> Unit)
    {
        val uuid = UUID.randomUUID().toString()

        wordList?.let {
            LessonComponentEvents.sharedInstance.respondToVocabQuestion(wordList, word, wordExercise.template.tyId ?: "", isCorrect, lesson)
        }

        submitVocabAnswerToServer(lesson, wordList, word, wordExercise.template.id, answer, isCorrect, isRepeatQuestion, pitstopId) {successful, error ->
            if (!isRepeatQuestion)
            {
                wordList?.let {
                    updateVocabAnswerHistory(lesson, wordList, word, wordExercise, isCorrect)
                }
            }

            //If the network request failed, add to rawAnswerHistory
            if(successful == true)
            {
                completionHandler(true, null)
            }
            else
            {
                val rawUserVocabAnswerHistory = RawUserVocabAnswerHistory(uuid, wordList, wordExercise.template.id, lesson, word, answer, isCorrect, isRepeatQuestion, false, pitstopId)
                GarbeTiaDatabase.instance.trackingDao().add(rawUserVocabAnswerHistory)

                completionHandler(true, null)
            }
        }
    }


    // Builds a VocabExerciseSubmitRequest in the current language and reports the server's result
    // flag, or null with the error message on failure.
    fun submitVocabAnswerToServer(lesson: String?, wordList: String?, word: String, template: String, answer: String, isCorrect: Boolean, isRepeatQuestion: Boolean, pitstopId: String? = null, completionHandler: (result: Boolean?, error: String?) -> Unit)
    {
        val api = GarbeTiaAPI.create()

        val request = VocabExerciseSubmitRequest(lesson, wordList, word, template, TYLanguageSettings.sharedInstance.currentLanguage.id, answer, isCorrect, isRepeatQuestion, pitstopId)

        val fetchNetworkCall = api.submitVocabAnswer(request)
        fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                completionHandler(response.result, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    // A single status request for an audio answer; loopTillWeGetScore calls it repeatedly.
    private fun getAudioAnswer(rawAnswerId: String, completionHandler: (response: AudioAnswerResponse?, error: String?) -> Unit)
    {
        val api = GarbeTiaAPI.create()

        val fetchNetworkCall = api.getAudioAnswer(rawAnswerId)
        fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                completionHandler(response, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    // Status 2 delivers isCorrect and the transcript, status 3 ends with the error "Error", and
    // any other status retries one second later. Starting at loopCount 1, as submitAudioAnswer
    // does, calls 1 to 4 query the server, and call 5 ends with the localized timeout message, so
    // there are at most four queries and three waits.
    internal fun loopTillWeGetScore(loopCount: Int, rawAnswerId: String, completionHandler: (isCorrect: Boolean?, transcript: String?, error: String?) -> Unit)
    {
        if (loopCount == 5)
        {
            // Retries run on the Timer's thread, so the timeout result is posted to the main
            // dispatcher to match the other outcomes, which arrive through observeOn on the main
            // thread.
            CoroutineScope(Dispatchers.Main).launch {
                completionHandler(null, null, GarbeTiaApp.instance.getString(R.string.lang_timed_out))
            }

            return
        }

        getAudioAnswer(rawAnswerId) { response, error ->

            if(error != null)
            {
                completionHandler(null, null, error)
            }
            else if(response != null && response.status == 2)
            {
                completionHandler(response.isCorrect, response.transcript, error)
            }
            else if(response != null && response.status == 3)
            {
                completionHandler(null, null, "Error")
            }
            else
            {
                // Score not ready yet, poll again after a second
                val timer = Timer("FetchScore", false)
                // The timer is non-daemon and runs one task, and cancelling it inside that task
                // stops its thread after that single run.
                timer.schedule(1000) {
                    timer.cancel()
                    loopTillWeGetScore(loopCount + 1, rawAnswerId, completionHandler)
                }
            }
        }
    }

    // Uploads the recording, submits its URL and polls for the score. The question, template and
    // question_package parameters are not read; questionPackage is used throughout. A raw audio
    // history row is stored on an upload failure, on a submit error, and when polling ends without
    // a correctness result. The analytics event is sent only when a score arrives.
    fun submitAudioAnswer(question: String, template: String, answer: String, lesson: Lesson, audioFile: String, isRepeatQuestion: Boolean, isPretest: Boolean, questionPackage: QuestionPackage, question_package: QuestionPackage?, completionHandler: (result: Boolean?, rawAnswerId: String?, error: String?) -> Unit)
    {
        fileUploadService.uploadFile(audioFile) { url, error ->

            if(url == null)
            {
                val uuid = UUID.randomUUID().toString()

                // The local file path is stored with the answer.
                val rawUserAudioAnswerHistory = RawUserAudioAnswerHistory(uuid, questionPackage, answer, lesson, audioFile, isRepeatQuestion, false)
                GarbeTiaDatabase.instance.trackingDao().add(rawUserAudioAnswerHistory)

                completionHandler(null, null, error)
            }
            else
            {
                val api = GarbeTiaAPI.create()

                val request = ExerciseAudioSubmitRequest(answer, lesson.lessonId, TYLanguageSettings.sharedInstance.currentLanguage.id, isRepeatQuestion, url, questionPackage.id)

                val fetchNetworkCall = api.submitAudioAnswer(request)
                fetchNetworkCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response ->
                        loopTillWeGetScore(1, response.result) { isCorrect, transcript, error ->
                            if (isCorrect != null)
                            {
                                LessonComponentEvents.sharedInstance.respondToTestQuestion(questionPackage.tyId, questionPackage.template.tyId ?: "", isCorrect, isPretest, lesson)
                            }
                            else
                            {
                                val uuid = UUID.randomUUID().toString()

                                val rawUserAudioAnswerHistory = RawUserAudioAnswerHistory(uuid, questionPackage, answer, lesson, audioFile, isRepeatQuestion, false)
                                GarbeTiaDatabase.instance.trackingDao().add(rawUserAudioAnswerHistory)
                            }

                            // The handler receives the polling result unchanged, including the
                            // transcript, a timeout message or "Error".
                            completionHandler.invoke(isCorrect, transcript, error)
                        }
                    }, { error ->
                        val uuid = UUID.randomUUID().toString()

                        val rawUserAudioAnswerHistory = RawUserAudioAnswerHistory(uuid, questionPackage, answer, lesson, audioFile, isRepeatQuestion, false)
                        GarbeTiaDatabase.instance.trackingDao().add(rawUserAudioAnswerHistory)

                        completionHandler(null, null, error.message)
                    })
            }
        }
    }

    // Only the fetch from fetchExercise is stopped; its handler then does not run.
    fun cancelRequest()
    {
        disposable?.dispose()
    }
}
