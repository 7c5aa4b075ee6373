/*
 * Returns a grammar review for an id by reading the local database cache first and falling back to
 * the API. On a cache hit the handler is called synchronously on the calling thread. On a miss the
 * review is fetched for the current language on the IO scheduler. Because observeOn comes before
 * subscribe, the review is then stored as a package keyed by the id on the main thread before it
 * is handed to the handler.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.GrammarReview
import com.garbetia.app.core.cache.models.GrammarReviewPackage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GrammarServices {
    fun fetchGrammarReviews (grammarReviewId: String, completionHandler: (GrammarReview?, String?) -> Unit) {
        // firstOrNull turns an empty query result into a miss; if several rows match, only the
        // first is used.
        val grp = GarbeTiaDatabase.getInstance().grammarReviewDao().get(grammarReviewId).firstOrNull()

        // The cache key is the review id alone, so a cached review is returned whatever the
        // current language setting is.
        if (grp != null) {
            completionHandler(grp.review, null)
        } else {
            GarbeTiaAPI.create()
                .getGrammarReview(grammarReviewId, TYLanguageSettings.sharedInstance.currentLanguage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data ->
                        // Cache the fetched review before handing it back
                        val grpNew = GrammarReviewPackage(grammarReviewId, data)
                        GarbeTiaDatabase.getInstance().grammarReviewDao().addGrammarReviewPackage(grpNew)

                        completionHandler(data, null)
                    },
                    { error ->
                        completionHandler(null, error.message)
                    }
                )
        }
    }
}
