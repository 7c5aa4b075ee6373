/*
 * Asks the API for the video identifier of a lesson video in the user's current language, and
 * hands the answer back through a callback on the Android main thread.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoServices {
    /**
     * On success the handler gets (result.video, null); on failure it gets (null, the throwable's
     * message), and that message can itself be null.
     */
    fun  getVideoId(lessonVideo: String, completionHandler:(String?, String?)->Unit){
        val service = GarbeTiaAPI.Factory.create()
        val settings = TYLanguageSettings.sharedInstance
        service.getVideoId(lessonVideo = lessonVideo, language =settings.currentLanguage.id )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { result ->
                completionHandler(result.video, null)
            }, { error ->
                completionHandler(null, error.message)
            }
            )
    }
}
