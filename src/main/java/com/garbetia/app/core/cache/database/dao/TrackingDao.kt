/*
 * Saves learning-history rows to Room tables and reads them back in three ways: by id, as lists of
 * bookmarked rows in a chosen order, and as rows whose isSynced flag is 0. Every add uses REPLACE,
 * so saving a row whose key already exists swaps out the stored row, and the add methods also
 * serve as updates. No method here changes isSynced on its own, so a row stays in the unsynced
 * results until it is saved again with a different flag. Only the three raw answer types can be
 * deleted.
 */
package com.garbetia.app.core.cache.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garbetia.app.core.cache.models.LessonHistory
import com.garbetia.app.core.cache.models.PhonemeCardHistory
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory
import com.garbetia.app.core.cache.models.PhraseHistory
import com.garbetia.app.core.cache.models.RawUserAnswerHistory
import com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory
import com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory
import com.garbetia.app.core.cache.models.UserQuestionHistory
import com.garbetia.app.core.cache.models.UserVocabQuestionHistory
import com.garbetia.app.core.cache.models.WordListHistory
import com.garbetia.app.core.cache.models.WordUserHistory

@Dao
interface TrackingDao {

    /**
     * With REPLACE, SQLite deletes any row that clashes on the primary key or another unique
     * constraint before it inserts this one, and the returned Long is the row id of the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(userQuestionHistory: UserQuestionHistory): Long

    /**
     * The parameter name matches the method above, but Kotlin picks this overload by the
     * UserVocabQuestionHistory argument type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(userQuestionHistory: UserVocabQuestionHistory): Long
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(rawUserAnswerHistory: RawUserAnswerHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(rawUserAudioAnswerHistory: RawUserAudioAnswerHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(rawUserAnswerHistory: RawUserVocabAnswerHistory) : Long

    @Delete
    fun delete(rawUserAnswerHistory: RawUserAnswerHistory)

    @Delete
    fun delete(rawUserAudioAnswerHistory: RawUserAudioAnswerHistory)

    @Delete
    fun delete(rawUserVocabAnswerHistory: RawUserVocabAnswerHistory)

    /**
     * Lesson rows use the same replace-on-conflict write, and their key decides which earlier row
     * is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(lessonHistory: LessonHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(wordListHistory: WordListHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(phraseHistory: PhraseHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(phonemeCardHistory: PhonemeCardHistory): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(phonicsStoriesHistory: PhonicsStoriesHistory): Long

    /**
     * Word User Bookmarks
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(wordUserHistory: WordUserHistory): Long

    /**
     * Lookups by id return a list rather than a nullable row, so "not found" comes back as an
     * empty list.
     */
    @Query("SELECT * from word_history where id = :id")
    fun wordUserHistory(id: String): List<WordUserHistory>

    /**
     * Rows saved with bookmarked = 0 stay in the table but drop out of every bookmark list; the
     * newest bookmarkedAt comes first.
     */
    @Query("SELECT * from word_history where bookmarked = 1 order by bookmarkedAt desc")
    fun wordsUserHistoryByDate(): List<WordUserHistory>

    /**
     * Rows that share a lessonId come back in no set order among themselves.
     */
    @Query("SELECT * from word_history where bookmarked = 1 order by lessonId")
    fun wordsUserHistoryByLesson(): List<WordUserHistory>

    /**
     * NOCASE folds only ASCII letters, so "apple" sorts before "Banana", while non-ASCII letters
     * are still compared by their exact code values.
     */
    @Query("SELECT * from word_history where bookmarked = 1 order by sortWord COLLATE NOCASE ASC")
    fun wordsUserHistoryByWord(): List<WordUserHistory>

    /**
     * Phrase User Bookmarks
     */
    @Query("SELECT * from phrase_history where id = :id")
    fun phraseHistory(id: String): List<PhraseHistory>

    /**
     * Phrase bookmarks follow the same three orderings as word bookmarks: by lesson, by sort text
     * and by date.
     */
    @Query("SELECT * from phrase_history where bookmarked = 1 ORDER BY lessonId ")
    fun phrasesHistoryByLesson(): List<PhraseHistory>

    /**
     * sortPhrase, not the shown phrase text, sets the alphabetical order, and case is ignored only
     * for ASCII letters.
     */
    @Query("SELECT * from phrase_history where bookmarked = 1 ORDER BY sortPhrase COLLATE NOCASE ASC ")
    fun phrasesHistoryByPhrase(): List<PhraseHistory>

    /**
     * The most recently bookmarked phrase comes first.
     */
    @Query("SELECT * from phrase_history where bookmarked = 1 ORDER BY bookmarkedAt desc")
    fun phrasesHistoryByDate(): List<PhraseHistory>
    
    /**
     * Phoneme Card
     */
    @Query("SELECT * from phoneme_card_history where id = :id")
    fun phonemeCard(id: String): List<PhonemeCardHistory>

    /**
     * Phoneme cards offer only date and lesson orderings.
     */
    @Query("SELECT * from phoneme_card_history where bookmarked = 1 order by bookmarkedAt desc")
    fun phonemeCardsByDate(): List<PhonemeCardHistory>

    @Query("SELECT * from phoneme_card_history where bookmarked = 1 order by lessonId")
    fun phonemeCardsByLesson(): List<PhonemeCardHistory>

    /**
     * Phonics Stories
     */
    @Query("SELECT * from phonics_story_history where id = :id")
    fun phonicsStoryHistory(id: String): List<PhonicsStoriesHistory>

    /**
     * Runs the same SQL as phonicsStoryHistory, so both return the same rows.
     */
    @Query("SELECT * from phonics_story_history where id = :id")
    fun phonicsStoriesHistory(id: String): List<PhonicsStoriesHistory>

    @Query("SELECT * from phonics_story_history where bookmarked = 1 order by bookmarkedAt desc")
    fun phonicsStoriesHistoryByDate(): List<PhonicsStoriesHistory>

    /**
     * sortLevel ascending puts the lowest level first.
     */
    @Query("SELECT * from phonics_story_history where bookmarked = 1 order by sortLevel")
    fun phonicsStoriesHistoryByLevel(): List<PhonicsStoriesHistory>

    @Query("SELECT * from phonics_story_history where bookmarked = 1 order by lessonId")
    fun phonicsStoriesHistoryByLesson(): List<PhonicsStoriesHistory>
    //endregion Bookmarks

    @Query("SELECT * from user_question_history where question_package = :questionPackage")
    fun userQuestionHistory(questionPackage: String): List<UserQuestionHistory>

    /**
     * Sorting by isMastered ascending puts unmastered rows (stored as 0) first, and within each
     * group the rows with the fewest totalIncorrect come first. For example, offset 20 with limit
     * 10 returns the 21st to 30th rows in that order.
     */
    @Query("SELECT * from user_question_history order by isMastered asc, totalIncorrect limit :limit offset :offset")
    fun userMasteryQuestionHistory(offset: Int,
                                   limit : Int): List<UserQuestionHistory>

    /**
     * Keeps the same order and paging but only for rows whose module equals the argument.
     */
    @Query("SELECT * from user_question_history where module = :module order by isMastered asc, totalIncorrect limit :limit offset :offset")
    fun userMasteryQuestionHistory(module: String,
                                   offset: Int,
                                   limit : Int): List<UserQuestionHistory>

    /**
     * Vocab questions are paged in the same order as the question history above.
     */
    @Query("SELECT * from vocab_question_history order by isMastered asc, totalIncorrect limit :limit offset :offset")
    fun userVocabQuestionHistory(offset: Int,
                                         limit : Int): List<UserVocabQuestionHistory>

    /**
     * The word argument is matched against the id column, so a vocab row's id holds its word.
     */
    @Query("SELECT * from vocab_question_history where id = :word")
    fun userVocabQuestionHistory(word: String): List<UserVocabQuestionHistory>

    //region sync history
    @Query("SELECT * from user_question_history where isSynced = 0")
    fun unsyncdUserQuestionHistory(): List<UserQuestionHistory>

    /**
     * The unsynced queries have no limit, so each returns every matching row at once.
     */
    @Query("SELECT * from vocab_question_history where isSynced = 0")
    fun unsyncdUserVocabQuestionHistory(): List<UserVocabQuestionHistory>

    @Query("SELECT * from lesson_history where isSynced = 0")
    fun unsyncdLessonHistory(): List<LessonHistory>

    @Query("SELECT * from lesson_history where id = :id")
    fun lessonHistory(id: String): List<LessonHistory>

    @Query("SELECT * from wordlist_history where id = :id")
    fun wordListHistory(id: String): List<WordListHistory>

    @Query("SELECT * from wordlist_history where isSynced = 0")
    fun unsyncdWordListHistory(): List<WordListHistory>

    /**
     * Raw answers are read here as pending rows; removing them afterwards needs the matching
     * delete method.
     */
    @Query("SELECT * from raw_user_answer where isSynced = 0")
    fun unsyncdRawUserAnswer() : List<RawUserAnswerHistory>

    @Query("SELECT * from raw_vocab_user_answer where isSynced = 0")
    fun unsyncdRawUserVocabAnswerHistory() : List<RawUserVocabAnswerHistory>

    @Query("SELECT * from raw_user_audio_answer where isSynced = 0")
    fun unsyncdRawUserAudioAnswer(): List<RawUserAudioAnswerHistory>

    @Query("SELECT * from word_history where isSynced = 0")
    fun unsyncedWordUserHistory(): List<WordUserHistory>

    @Query("SELECT * from phrase_history where isSynced = 0")
    fun unsyncedPhrasesHistory(): List<PhraseHistory>

    @Query("SELECT * from phoneme_card_history where isSynced = 0")
    fun unsyncedPhonemeCards(): List<PhonemeCardHistory>

    /**
     * Covers the last bookmark table, so every bookmark type has an unsynced query.
     */
    @Query("SELECT * from phonics_story_history where isSynced = 0")
    fun unsyncedPhonicsStoriesHistory(): List<PhonicsStoriesHistory>
    //endregion
}
