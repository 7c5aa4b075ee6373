/*
 * Sends a word-history record to the API for one word, made from its id, form, bookmark state, the
 * current language and an optional lesson.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.WordHistorySubmitRequest
import com.garbetia.app.core.cache.models.Word
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WordHistoryServices {
    /**
     * completionHandler is optional. When it is null the request still runs and its outcome is
     * dropped. When it is set, it receives (true, null) on success or (false, error message) on
     * failure, delivered on the main thread.
     */
    fun submitWordHistory(word: Word, lesson: String?, completionHandler:((Boolean,String?)-> Unit)? = null ){
        val service = GarbeTiaAPI.Factory.create()
        val languageSettings = TYLanguageSettings.sharedInstance
        // The arguments are positional, so they must stay in this order: id, form, language id,
        // bookmark flag, lesson. lesson may be null.
        val request = WordHistorySubmitRequest(
            word.id,
            word.form,
            languageSettings.currentLanguage.id,
            word.bookmarked(),
            lesson
        )
        service.submitWordHistory( request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { result ->
                completionHandler?.let { it(true, null) }
            }, { error ->
                completionHandler?.let { it(false, error.message) }
            }
            )
    }
}
