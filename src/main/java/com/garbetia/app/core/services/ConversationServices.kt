/*
 * Returns a conversation by key, using the local package table when it holds one and otherwise
 * downloading it in the current language, then storing it as a package before returning it. The
 * handler gets either the conversation or an error message. On a cache hit it runs synchronously
 * on the caller's thread; the network path delivers its result on the main thread.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Conversation
import com.garbetia.app.core.cache.models.ConversationPackage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConversationServices {
    fun fetchConversation(conversation: String, completionHandler: (Conversation?, String?) -> Unit) {
        val lessonPackage = GarbeTiaDatabase.instance.conversationPackageDao().get(conversation).firstOrNull()

        if (lessonPackage != null) {
            completionHandler(lessonPackage.conversation, null)
        } else {
            GarbeTiaAPI.create().getConversation(conversation, TYLanguageSettings.sharedInstance.currentLanguage.id)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val cPackage = ConversationPackage(conversation, it)
                        GarbeTiaDatabase.instance.conversationPackageDao().addConversationPackage(cPackage)
                        completionHandler(it, null)
                    }, {
                        completionHandler(null, it.message)
                    })
        }
    }
}
