/*
 * Fetches the sentences of a sentence package. It returns a cached copy when the database has one,
 * and otherwise loads the sentences from the API on the io scheduler, caches them and delivers
 * them on the main thread. Errors reach the callback as (null, e.message).
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SentencePackage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SentenceServices {

    fun fetchSentences(sentencePackage: String, completionHandler: (ArrayList<Sentence>?, String?) -> Unit) {

        val sp = GarbeTiaDatabase.instance.sentencePackageDao().get(sentencePackage).firstOrNull()

        if (sp != null) {
            completionHandler(sp.sentences, null)
            return
        }

        GarbeTiaAPI.create().getSentences(sentencePackage, TYLanguageSettings.sharedInstance.currentLanguage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val sp = SentencePackage(sentencePackage, response.sentences)
                    // Only response.sentences is stored, keyed by the package id, so the cached
                    // path above returns the same list shape as the network path.
                    GarbeTiaDatabase.instance.sentencePackageDao().addSentencePackage(sp)
                    completionHandler(response.sentences, null)
                }, { e ->
                    completionHandler(null, e.message)
                })
    }
}
