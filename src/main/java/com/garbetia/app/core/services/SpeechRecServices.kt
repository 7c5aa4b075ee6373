/*
 * Runs a pronunciation scoring flow against the API. getScore uploads a recording, submits its URL
 * with the text to get a speech-rec id, then polls for the score through loopTillWeGetScore. Every
 * request is an RxJava call subscribed on the IO scheduler whose result reaches a completion
 * handler on the main thread, as (value, null) on success or (null, message) on error. Both paging
 * fetches read the current language's id through a force-unwrap, so a language must be set before
 * they are called.
 */
package com.garbetia.app.core.services

import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.SubmitSpeechRecRequest
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SpeechRecScore
import com.garbetia.app.core.cache.models.Word

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeechRecServices {
    /**
     * One upload service per instance, which getScore uses and getFileUploadService exposes.
     */
    private val fileUploadService: FileUploadService = FileUploadService()

    fun getFileUploadService() = fileUploadService

    fun fetchWords(page: Int, completionHandler: (ArrayList<Word>?, String?) -> Unit) {
        val perpage = 10
        // Pages are 1-based with ten items each: page 1 gives offset 0, page 3 gives offset 20.
        val offset = (page - 1) * perpage
        GarbeTiaAPI.create().getWordHistory(
            TYLanguageSettings.sharedInstance.currentLanguage!!.id,
            BookmarkServicesCache.WordSortField.CREATED_AT.field,
            offset,
            perpage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ history ->
                completionHandler(history.words, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    fun fetchPhrases(page: Int, completionHandler: (ArrayList<Sentence>?, String?) -> Unit) {
        val perpage = 10
        val offset = (page - 1) * perpage
        GarbeTiaAPI.create().getPhrasesForSpeechPractice(
            TYLanguageSettings.sharedInstance.currentLanguage!!.id, offset, perpage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ phrases ->
                completionHandler(phrases, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    fun submitSpeechRec(
        url: String,
        sentence: String,
        formType: String,
        isWord: Boolean,
        completionHandler: (String?, String?) -> Unit
    ) {
        // Only one text field is filled: a word goes in the third argument and a phrase in the
        // second, with the other left null.
        val request = if (isWord) {
            SubmitSpeechRecRequest(url, null, sentence, formType)
        } else {
            SubmitSpeechRecRequest(url, sentence, null, formType)
        }
        GarbeTiaAPI.create().submitSpeechRecTest(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                completionHandler(response.speechRec, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    fun getSpeechRecTestScore(speechRecId: String, completionHandler: (SpeechRecScore?, String?) -> Unit) {
        GarbeTiaAPI.create().getSpeechRecTestScore(speechRecId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ score ->
                completionHandler(score, null)
            }, { error ->
                completionHandler(null, error.message)
            })
    }

    // Polls the score once a second and gives up with a timeout message on the fifth attempt
    fun loopTillWeGetScore(loopCount: Int, speechRecId: String, completionHandler: (SpeechRecScore?, String?) -> Unit) {
        // Since getScore starts the count at 1, at most four score requests are made before this
        // timeout. Retries run on a Timer thread, so the timeout message is posted to the main
        // thread.
        if (loopCount == 5) {
            CoroutineScope(Dispatchers.Main).launch {
                completionHandler(null, GarbeTiaApp.instance.getString(R.string.lang_timed_out))
            }

            return
        }
        getSpeechRecTestScore(
            speechRecId
        ) { score: SpeechRecScore?, errorMessage: String? ->
            run {
                // A request error ends the polling at once and is passed on unchanged.
                if (errorMessage != null) {
                    completionHandler(null, errorMessage)
                } else if (score != null && score.status == 2) {
                    completionHandler(score, errorMessage)
                }
                else if (score != null && score.status == 3) {
                    completionHandler(null, "Error")
                }
                else {
                    // A one-shot timer waits one second. Cancelling it inside its own task stops
                    // its thread, so each retry leaves no timer thread running.
                    val timer = Timer("FetchScore", false)
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            loopTillWeGetScore(
                                loopCount + 1,
                                speechRecId,
                                completionHandler
                            )
                        }
                    }, 1000L)
                }
            }
        }
    }

    fun getScore(file: String, phrase: String, formType: String, isWord: Boolean = false, completionHandler: (SpeechRecScore?, String?) -> Unit) {
        fileUploadService.uploadFile(file) { uploadedUrl, uploadError ->
            run {
                // Without an uploaded URL the chain stops and the upload error is handed on;
                // return@uploadFile leaves only this callback.
                if (uploadedUrl == null) {
                    completionHandler(null, uploadError)
                    return@uploadFile
                }
                submitSpeechRec(uploadedUrl, phrase, formType, isWord) { speechRecId, submitError ->
                    run {
                        // Without a speech-rec id there is nothing to poll, so the submit error
                        // goes straight to the caller.
                        if (speechRecId == null) {
                            completionHandler(null, submitError)
                            return@submitSpeechRec
                        }
                        // Polling starts at 1, which together with the check against 5 sets the
                        // number of score requests.
                        loopTillWeGetScore(1, speechRecId, completionHandler)
                    }
                }
            }
        }
    }

}
