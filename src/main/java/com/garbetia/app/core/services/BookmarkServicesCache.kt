/*
 * Reads and writes bookmark state for phrases, words, phonics cards and stories through the
 * tracking DAO of the shared local database, and returns results by invoking the given callback
 * directly, before the method returns. Each fetch method turns its sort enum into one of a few DAO
 * queries, then unwraps the returned history rows into their content objects. Each submit method
 * loads the history row by content id or creates one, sets the bookmark flag and time, clears the
 * sync flag, sends an analytics event only when bookmarking, and writes the row back. None of
 * these methods passes an error string to its callback.
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.PhonemeCardHistory
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory
import com.garbetia.app.core.cache.models.PhraseHistory
import com.garbetia.app.core.cache.models.Sentence
import com.garbetia.app.core.cache.models.Story
import com.garbetia.app.core.cache.models.Word
import com.garbetia.app.core.cache.models.WordUserHistory
import com.garbetia.app.core.clevertap.CleverTapEvents
import java.util.Date

class BookmarkServicesCache {

  /**
   * The field strings never reach the database here; the fetch method only compares them to pick a
   * DAO query, so BOOKMARKED_AT and CREATED_AT both fall through to the date-ordered query.
   */
  enum class PhraseSortField(val field: String) {
    BOOKMARKED_AT("-bookmarkedAt"),
    LESSON("lessonId"),
    PHRASE("sortPhrase"),
    CREATED_AT("created_at"),
  }

  enum class WordSortField(val field: String) {
    BOOKMARKED_AT("-bookmarkedAt"),
    LESSON("lessonId"),
    WORD("word"),
    CREATED_AT("created_at"),
  }

  /**
   * With only two options, any value other than LESSON takes the date-ordered query.
   */
  enum class PhonemeBookmarkSortField(val field: String) {
    BOOKMARKED_AT("-bookmarkedAt"),
    LESSON("lessonId"),
  }

  enum class StoriesBookmarkSortField(val field: String) {
    BOOKMARKED_AT("-bookmarkedAt"),
    LESSON("lessonId"),
    DIFFICULTY_LEVEL("sortLevel"),
  }

  fun fetchPhrases(sortField: PhraseSortField, completionHandler: (ArrayList<Sentence>?, String?) -> Unit) {
    // Comparing field strings picks the same branch as comparing constants, because each string is
    // unique within its enum.
    val datesHistory = when {
      sortField.field == PhraseSortField.PHRASE.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().phrasesHistoryByPhrase()
      }

      sortField.field == PhraseSortField.LESSON.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().phrasesHistoryByLesson()
      }

      else -> {
        GarbeTiaDatabase.getInstance().trackingDao().phrasesHistoryByDate()
      }
    }

    val phrases = arrayListOf<Sentence>()
    // The list keeps the DAO's row order, so the chosen sort is the order the caller sees; no
    // history rows gives an empty list, never null.
    datesHistory.forEach {
      phrases.add(it.phrase)
    }

    completionHandler.invoke(phrases, null)
  }

  fun fetchWords(sortField: WordSortField, completionHandler: (ArrayList<Word>?, String?) -> Unit) {
    // PHRASE and WORD each have their own query; the remaining non-lesson values all share the
    // date-ordered query.
    val datesHistory = when {
      sortField.field == WordSortField.WORD.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().wordsUserHistoryByWord()
      }

      sortField.field == WordSortField.LESSON.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().wordsUserHistoryByLesson()
      }

      else -> {
        GarbeTiaDatabase.getInstance().trackingDao().wordsUserHistoryByDate()
      }
    }

    val words = arrayListOf<Word>()
    datesHistory.forEach {
      words.add(it.word)
    }

    completionHandler.invoke(words, null)
  }

  fun fetchPhonemeWords(sortField: PhonemeBookmarkSortField, completionHandler: (ArrayList<PhonicsCard>?, String?) -> Unit) {
    val phonicsHistory = when {
      sortField.field == PhonemeBookmarkSortField.LESSON.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().phonemeCardsByLesson()
      }

      else -> {
        GarbeTiaDatabase.getInstance().trackingDao().phonemeCardsByDate()
      }
    }

    val phonemeCards: ArrayList<PhonicsCard> = arrayListOf()
    phonicsHistory.forEach {
      // The id comes from the sound card when there is one, otherwise from the letter card. Each
      // row must carry at least one card, because the letter card is force-unwrapped.
      val id = if (it.soundCard != null) it.soundCard!!.id else it.letterCard!!.id
      // A fresh PhonicsCard is rebuilt from the row's two cards, either of which may be null.
      phonemeCards.add(PhonicsCard(id, it.soundCard, it.letterCard))
    }


    completionHandler.invoke(phonemeCards, null)
  }

  fun fetchStories(sortField: StoriesBookmarkSortField, completionHandler: (ArrayList<Story>?, String?) -> Unit) {
    val storiesDatesHistory = when {
      // New story rows store story.sortLevel(), which this sort uses through the level query.
      sortField.field == StoriesBookmarkSortField.DIFFICULTY_LEVEL.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().phonicsStoriesHistoryByLevel()
      }

      sortField.field == StoriesBookmarkSortField.LESSON.field -> {
        GarbeTiaDatabase.getInstance().trackingDao().phonicsStoriesHistoryByLesson()
      }

      else -> {
        GarbeTiaDatabase.getInstance().trackingDao().phonicsStoriesHistoryByDate()
      }
    }

    val stories: ArrayList<Story> = arrayListOf()
    storiesDatesHistory.forEach {
      stories.add(it.story)
    }

    completionHandler.invoke(stories, null)
  }

  fun submitPhraseBookmark(phrase: Sentence, lesson: String?, bookmarked: Boolean, completionHandler: ((Boolean, String?) -> Unit)? = null) {
    // The lookup returns a list, so firstOrNull yields the existing row or null. Unbookmarking
    // content that has no row still creates one, with bookmarked false.
    var phraseHistory = GarbeTiaDatabase.getInstance().trackingDao().phraseHistory(phrase.id).firstOrNull()
    if (phraseHistory == null) {
      // A new row starts unsynced and uses the phrase id as its key, so a later call finds this
      // row again.
      phraseHistory = PhraseHistory(phrase.id, phrase, bookmarked, Date(), lesson, phrase.eSentence, false)
    } else {
      phraseHistory.bookmarked = bookmarked
      phraseHistory.bookmarkedAt = Date()
      // Cleared on every change, so an updated row and a new row are both left unsynced.
      phraseHistory.isSynced = false
    }

    // send clevertap event
    if (bookmarked) CleverTapEvents.sharedInstance.bookmarkContent(phrase.id, phrase.eSentence, "Phrase")

    // Written back for both new and updated rows; any analytics event above has already been sent
    // by then.
    GarbeTiaDatabase.getInstance().trackingDao().add(phraseHistory)

    // Reports success whenever the DAO calls above did not throw.
    completionHandler?.invoke(true, null)
  }

  fun submitWordBookmark(word: Word, lesson: String?, bookmarked: Boolean, completionHandler: ((Boolean, String?) -> Unit)? = null) {
    var wordHistory = GarbeTiaDatabase.getInstance().trackingDao().wordUserHistory(word.id).firstOrNull()
    if (wordHistory == null) {
      wordHistory = WordUserHistory(word.id, word, word.eWord, bookmarked, Date(), lesson, false)
    } else {
      wordHistory.bookmarked = bookmarked
      wordHistory.bookmarkedAt = Date()
      wordHistory.isSynced = false
    }

    // send clevertap event
    if (bookmarked) CleverTapEvents.sharedInstance.bookmarkContent(word.id, word.eWord, "Word")

    // Written back for both new and updated rows; any analytics event above has already been sent
    // by then.
    GarbeTiaDatabase.getInstance().trackingDao().add(wordHistory)

    completionHandler?.invoke(true, null)
  }

  fun submitPhonemeBookmark(phonicsCard: PhonicsCard, lesson: String?, bookmarked: Boolean, completionHandler: ((Boolean, String?) -> Unit)? = null) {
    var phonemeHistory = GarbeTiaDatabase.getInstance().trackingDao().phonemeCard(phonicsCard.id).firstOrNull()
    if (phonemeHistory == null) {
      // The id stays the one the caller passed in; it is not rederived from the cards as in the
      // fetch method.
      phonemeHistory = PhonemeCardHistory(phonicsCard.id, phonicsCard.soundCard, phonicsCard.letterCard, bookmarked, Date(), lesson, false)
    } else {
      phonemeHistory.bookmarked = bookmarked
      phonemeHistory.bookmarkedAt = Date()
      phonemeHistory.isSynced = false
    }

    // send clevertap event
    if (bookmarked) CleverTapEvents.sharedInstance.bookmarkContent(phonicsCard.id, phonicsCard.soundCard?.symbol ?: phonicsCard.letterCard?.symbol ?: "", "Phonics")

    // Both new and changed rows are written here, after the analytics event.
    GarbeTiaDatabase.getInstance().trackingDao().add(phonemeHistory)

    completionHandler?.invoke(true, null)
  }

  fun submitStoryBookmark(story: Story, lesson: String?, bookmarked: Boolean, completionHandler: ((Boolean, String?) -> Unit)? = null) {
    var storyHistory = GarbeTiaDatabase.getInstance().trackingDao().phonicsStoryHistory(story.storyId).firstOrNull()
    if (storyHistory == null) {
      // Level and sortLevel are copied only when the row is created; later calls change only the
      // bookmark fields, flag and sync state.
      storyHistory = PhonicsStoriesHistory(story.storyId, story, story.level, story.sortLevel(), bookmarked, Date(), lesson, false)
    } else {
      storyHistory.bookmarked = bookmarked
      storyHistory.bookmarkedAt = Date()
      storyHistory.isSynced = false
    }

    // send clevertap event
    if (bookmarked) CleverTapEvents.sharedInstance.bookmarkContent(story.storyId, story.name, "Stories")

    GarbeTiaDatabase.getInstance().trackingDao().add(storyHistory)

    // As with the other submit methods, the callback is optional and always receives true.
    completionHandler?.invoke(true, null)
  }
}
