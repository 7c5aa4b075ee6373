/*
 * Sends bookmark flags for phrases, words, stories and phoneme cards to the server, and fetches
 * pages of bookmarked items back, writing each fetched item into the local tracking store. Every
 * method reads the current language id from TYLanguageSettings and gets its API through
 * GarbeTiaAPI.Factory.create(). It runs the call on the io scheduler and delivers the outcome on
 * the Android main thread through the caller's completion handler. Submits report (true, null) or
 * (false, message); fetches report the built list with a null message, or (null, message) on
 * error.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.api.request.PhonemeBookmarkSubmitRequest
import com.garbetia.app.core.api.request.PhraseBookmarkSubmitRequest
import com.garbetia.app.core.api.request.StoriesBookmarkSubmitRequest
import com.garbetia.app.core.api.request.WordBookmarkSubmitRequest
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.LetterCard
import com.garbetia.app.core.cache.models.PhonemeCardHistory
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory
import com.garbetia.app.core.cache.models.PhraseHistory
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordUserHistory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Holds no fields, so the methods share no state and can be called in any order, on this or any
 * other instance.
 */
class BookmarkServicesNetwork {

    /**
     * Sends the phrase's id with the bookmarked flag under the current language; lesson is always
     * null in this request.
     */
    fun submitPhraseBookmark(phrase: Sentence, bookmarked: Boolean, completionHandler: (Boolean, String?) -> Unit) {
        val request = PhraseBookmarkSubmitRequest(
                phrase = phrase.id,
                language = TYLanguageSettings.sharedInstance.currentLanguage.id,
                bookmarked = bookmarked,
                lesson = null)

        // The returned subscription is not kept, so the caller cannot cancel the call. The handler
        // runs once on the main thread, and its message is the error's localizedMessage, which may
        // itself be null.
        GarbeTiaAPI.Factory.create().submitPhraseBookmark(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                        { completionHandler(true, null) },
                        { error -> completionHandler(false, error.localizedMessage) })
    }

    /**
     * Same flow as the phrase submit, keyed by word.id.
     */
    fun submitWordBookmark(word: Word, bookmarked: Boolean, completionHandler: (Boolean, String?) -> Unit) {
        val request = WordBookmarkSubmitRequest(
                word = word.id,
                language = TYLanguageSettings.sharedInstance.currentLanguage.id,
                bookmarked = bookmarked,
                lesson = null)

        GarbeTiaAPI.Factory.create().submitWordBookmark(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                        { completionHandler(true, null) },
                        { error -> completionHandler(false, error.localizedMessage) })
    }

    /**
     * Same flow as the phrase submit, but the story is keyed by storyId rather than an id field.
     */
    fun submitStoryBookmark(story: Story, bookmarked: Boolean, completionHandler: (Boolean, String?) -> Unit) {
        val request = StoriesBookmarkSubmitRequest(
                story = story.storyId,
                language = TYLanguageSettings.sharedInstance.currentLanguage.id,
                bookmarked = bookmarked,
                lesson = null)

        GarbeTiaAPI.Factory.create().submitStoryBookmark(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { }
                .subscribe(
                        { completionHandler(true, null) },
                        { error -> completionHandler(false, error.localizedMessage) })
    }

    /**
     * Either card may be null; each absent card is sent as null in the request, so a caller can
     * send one card, both or neither.
     */
    fun submitPhonemeBookmark(soundCard: SoundCard?,
                              letterCard: LetterCard?,
                              bookmarked: Boolean,
                              completionHandler: (Boolean, String?) -> Unit) {

        val request = PhonemeBookmarkSubmitRequest(
                sound_card = soundCard?.id,
                letter_card = letterCard?.id,
                language = TYLanguageSettings.sharedInstance.currentLanguage.id,
                bookmarked = bookmarked,
                lesson = null)

        // Success and error reach the handler in the same way as the other submits.
        GarbeTiaAPI.Factory.create().submitPhonemeBookmark(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { completionHandler(true, null) },
                        { error -> completionHandler(false, error.localizedMessage) })
    }

    /**
     * Passes offset and limit to the server as they are, for paging, and sends sortField.field as
     * the sort key. The result is not read from the local cache first.
     */
    fun fetchPhrasesFromServer(offset: Int,
                               limit: Int,
                               sortField: BookmarkServicesCache.PhraseSortField,
                               completionHandler: (ArrayList<PhraseHistory>?, String?) -> Unit) {

        GarbeTiaAPI.Factory.create()
                .getBookmarkPhrases(TYLanguageSettings.sharedInstance.currentLanguage.id, sortField.field, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            val historyArray = ArrayList<PhraseHistory>()
                            // This loop runs on the main thread, because the callback comes after
                            // observeOn(mainThread). The items keep the order the server returned
                            // them in.
                            for (phraseHistoryResponse in response.phrases) {
                                // The phrase's own id is the history key, and its eSentence is
                                // copied beside the full phrase object.
                                val history = PhraseHistory(phraseHistoryResponse.phrase.id,
                                        phraseHistoryResponse.phrase,
                                        phraseHistoryResponse.bookmarked,
                                        phraseHistoryResponse.bookmarkedAt,
                                        phraseHistoryResponse.lessonId,
                                        phraseHistoryResponse.phrase.eSentence,
                                        true)

                                historyArray.add(history)
                                // The same object goes both to the returned list and to
                                // trackingDao, so the handler receives what was just stored.
                                GarbeTiaDatabase.instance.trackingDao().add(history)
                            }
                            // Called once after the loop. An empty page yields an empty list, not
                            // null, so null with a message means the request failed.
                            completionHandler(historyArray, null)
                        },
                        { error -> completionHandler(null, error.localizedMessage) }
                )
    }

    /**
     * The parameter named word is a sort field, not a word; its field string is the sort key sent
     * to the server.
     */
    fun fetchWordsFromServer(offset: Int,
                             limit: Int,
                             word: BookmarkServicesCache.WordSortField,
                             completionHandler: (ArrayList<WordUserHistory>?, String?) -> Unit) {

        GarbeTiaAPI.Factory.create()
                .getBookmarkWords(TYLanguageSettings.sharedInstance.currentLanguage.id, word.field, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            val historyArray = ArrayList<WordUserHistory>()
                            for (history in response.words) {
                                // A missing bookmarked value becomes false. For example, an entry
                                // with bookmarked null is stored and returned with bookmarked
                                // false.
                                val wordHistory = WordUserHistory(history.word.id,
                                        history.word,
                                        history.word.eWord,
                                        history.bookmarked ?: false,
                                        history.bookmarkedAt,
                                        history.lessonId,
                                        true)

                                historyArray.add(wordHistory)
                                GarbeTiaDatabase.instance.trackingDao().add(wordHistory)
                            }
                            completionHandler(historyArray, null)
                        },
                        { error -> completionHandler(null, error.localizedMessage) }
                )
    }

    /**
     * Same paging and sorting contract as the phrase fetch, for stories.
     */
    fun fetchStoriesFromServer(offset: Int,
                               limit: Int,
                               sortField: BookmarkServicesCache.StoriesBookmarkSortField,
                               completionHandler: (ArrayList<PhonicsStoriesHistory>?, String?) -> Unit) {

        GarbeTiaAPI.Factory.create()
                .getBookmarkStories(TYLanguageSettings.sharedInstance.currentLanguage.id, sortField.field, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            val historyArray = ArrayList<PhonicsStoriesHistory>()
                            for (phonicsHistoryResponse in response.stories) {
                                // Records the story's level and the value of sortLevel() as
                                // computed at fetch time, next to the story itself, keyed by
                                // storyId.
                                val history = PhonicsStoriesHistory(phonicsHistoryResponse.story.storyId,
                                        phonicsHistoryResponse.story,
                                        phonicsHistoryResponse.story.level,
                                        phonicsHistoryResponse.story.sortLevel(),
                                        phonicsHistoryResponse.bookmarked,
                                        phonicsHistoryResponse.bookmarkedAt,
                                        phonicsHistoryResponse.lessonId,
                                        true)

                                historyArray.add(history)
                                GarbeTiaDatabase.instance.trackingDao().add(history)
                            }
                            completionHandler(historyArray, null)
                        },
                        { error -> completionHandler(null, error.localizedMessage) }
                )
    }

    /**
     * Same paging and sorting contract, for phoneme cards; each entry may carry a sound card, a
     * letter card or both.
     */
    fun fetchPhonicsFromServer(offset: Int,
                               limit: Int,
                               sortField: BookmarkServicesCache.PhonemeBookmarkSortField,
                               completionHandler: (ArrayList<PhonemeCardHistory>?, String?) -> Unit) {

        GarbeTiaAPI.Factory.create()
                .getBookmarkPhonemes(TYLanguageSettings.sharedInstance.currentLanguage.id, sortField.field, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            val historyArray = ArrayList<PhonemeCardHistory>()
                            // Each entry must carry at least one card. If both are null, the !! on
                            // letterCard throws inside the success callback, and no history is
                            // built for that entry.
                            for (history in response.phonicsCards) {
                                // A card is keyed by its sound card when present, otherwise by its letter card
                                val id = if (history.soundCard != null) history.soundCard!!.id else history.letterCard!!.id

                                // The key id picks the sound card first. For example, soundCard id
                                // 7 with letterCard id 3 gives key 7; a null soundCard with
                                // letterCard id 3 gives key 3. Unlike the other histories, no
                                // trailing true argument is passed here.
                                val phonicHistory = PhonemeCardHistory(id,
                                        history.soundCard,
                                        history.letterCard,
                                        history.bookmarked,
                                        history.bookmarkedAt,
                                        history.lessonId)

                                // The list and the tracking store receive the same object, as in
                                // the other fetches.
                                historyArray.add(phonicHistory)
                                GarbeTiaDatabase.instance.trackingDao().add(phonicHistory)
                            }
                            // Runs after every entry has been stored. An empty phonicsCards list
                            // yields an empty list, not null.
                            completionHandler(historyArray, null)
                        },
                        { error -> completionHandler(null, error.localizedMessage) }
                )
    }
}
