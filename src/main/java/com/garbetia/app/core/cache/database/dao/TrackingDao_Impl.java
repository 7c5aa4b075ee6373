/*
 * Persists history records (bookmarked phrases, phoneme cards, phonics stories and words, lesson
 * and word-list progress, raw answers and per-question tallies) in SQLite tables through Room, and
 * reads them back as model objects. The constructor builds one insertion adapter per table and a
 * deletion adapter for each of the three raw-answer tables; the add and delete overloads run those
 * adapters inside a transaction on the shared RoomDatabase. The read methods run fixed SELECT
 * statements, walk the cursor row by row and rebuild one model object per row into a list. Nested
 * models and dates cross into the tables as strings through the single Converters instance, and
 * booleans as the integers 0 or 1, so every write path and its matching read path must use paired
 * converter methods and the same column names.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.Lesson;
import com.garbetia.app.core.cache.models.LessonHistory;
import com.garbetia.app.core.cache.models.LetterCard;
import com.garbetia.app.core.cache.models.PhonemeCardHistory;
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory;
import com.garbetia.app.core.cache.models.PhraseHistory;
import com.garbetia.app.core.cache.models.QuestionPackage;
import com.garbetia.app.core.cache.models.RawUserAnswerHistory;
import com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory;
import com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory;
import com.garbetia.app.core.cache.models.Sentence;
import com.garbetia.app.core.cache.models.SoundCard;
import com.garbetia.app.core.cache.models.Story;
import com.garbetia.app.core.cache.models.UserQuestionHistory;
import com.garbetia.app.core.cache.models.UserVocabQuestionHistory;
import com.garbetia.app.core.cache.models.Word;
import com.garbetia.app.core.cache.models.WordExercise;
import com.garbetia.app.core.cache.models.WordListHistory;
import com.garbetia.app.core.cache.models.WordUserHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements TrackingDao by binding model getters to SQL parameters on the way in and cursor
 * columns to model constructors on the way out. Holds no mutable state of its own beyond the
 * adapters and converter built once in the constructor, so its thread behaviour is whatever the
 * wrapped RoomDatabase provides for transactions and queries.
 */
public final class TrackingDao_Impl implements TrackingDao {

  /**
   * The database every write transaction and every read query goes through; it is also passed to
   * each adapter so they prepare their statements against the same connection source.
   */
  private final RoomDatabase db;

  /**
   * The insertion adapters, one per history table, each pair an INSERT OR REPLACE statement from
   * createQuery with a bind method that fills its placeholders from one entity; the add overloads
   * are their only users in this class.
   */
  private final EntityInsertionAdapter insertionAdapterOfPhraseHistory;

  private final EntityInsertionAdapter insertionAdapterOfPhonemeCardHistory;

  private final EntityInsertionAdapter insertionAdapterOfPhonicsStoriesHistory;

  private final EntityInsertionAdapter insertionAdapterOfWordUserHistory;

  private final EntityInsertionAdapter insertionAdapterOfLessonHistory;

  private final EntityInsertionAdapter insertionAdapterOfWordListHistory;

  private final EntityInsertionAdapter insertionAdapterOfRawUserAnswerHistory;

  private final EntityInsertionAdapter insertionAdapterOfRawUserVocabAnswerHistory;

  private final EntityInsertionAdapter insertionAdapterOfUserQuestionHistory;

  private final EntityInsertionAdapter insertionAdapterOfUserVocabQuestionHistory;

  private final EntityInsertionAdapter insertionAdapterOfRawUserAudioAnswerHistory;

  /**
   * The three deletion adapters delete by the id column only, so the other fields of the entity
   * passed to delete play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfRawUserAnswerHistory;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfRawUserVocabAnswerHistory;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfRawUserAudioAnswerHistory;

  /**
   * Created by a field initializer, which Java runs before the constructor body, so the adapters
   * built there can refer to it. Both the write adapters and every read method share this one
   * instance, keeping serialisation and parsing symmetric.
   */
  private final Converters converters = new Converters();

  /**
   * Only stores the database and builds the adapters; no SQL runs here. Each adapter is an
   * anonymous subclass whose createQuery supplies the statement text and whose bind fills its
   * 1-based placeholders in the same order as the column list, so adding or reordering a column
   * means changing both together.
   */
  public TrackingDao_Impl(RoomDatabase _db) {
    this.db = _db;
    // Writes a PhraseHistory row. The phrase is stored as JSON text and bookmarkedAt as a string,
    // both produced by the shared converters.
    this.insertionAdapterOfPhraseHistory = new EntityInsertionAdapter<PhraseHistory>(_db) {
      public String createQuery() {
        // INSERT OR REPLACE means that when the new row clashes with an existing row on a
        // primary-key or unique constraint, SQLite deletes the old row and inserts this one
        // instead of failing, so calling add again with the same key overwrites the whole record.
        return "INSERT OR REPLACE INTO `phrase_history`(`id`,`phrase`,`bookmarked`,`bookmarkedAt`,`lessonId`,`sortPhrase`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, PhraseHistory value) {
        // A null id is bound as SQL NULL rather than skipped, because every placeholder must
        // receive a value; whether NULL is accepted depends on the table definition.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The Sentence object is flattened to a string here and read back by jsonToSentence; if
        // the converter returns null the column is written as NULL.
        final String _tmp = converters.sentenceToJson(value.getPhrase());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // bookmarked = 1 filters in the read methods depend on this exact encoding.
        final int _tmp_1 = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // bookmarkedAt goes through dateToJson, so the column holds whatever string that converter
        // produces; the ORDER BY bookmarkedAt queries sort on that stored value.
        final String _tmp_2 = converters.dateToJson(value.getBookmarkedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLessonId());
        }
        if (value.getSortPhrase() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSortPhrase());
        }
        // isSynced is written as 0 or 1; the unsynced read methods select rows where it is 0, so a
        // record added with the flag false shows up there until it is re-added with the flag true.
        final int _tmp_3 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    // Writes a PhonemeCardHistory row holding both a sound card and a letter card, each serialised
    // separately into its own text column.
    this.insertionAdapterOfPhonemeCardHistory = new EntityInsertionAdapter<PhonemeCardHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `phoneme_card_history`(`id`,`soundCard`,`letterCard`,`bookmarked`,`bookmarkedAt`,`lessonId`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, PhonemeCardHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // soundCardsToJson and jsonToSoundCard on the read side must agree on format; a change to
        // one without the other would make stored cards unreadable.
        final String _tmp = converters.soundCardsToJson(value.getSoundCard());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The letter card lands in column 3, after the sound card in column 2, matching the column
        // list in createQuery.
        final String _tmp_1 = converters.letterCardToJson(value.getLetterCard());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final int _tmp_2 = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final String _tmp_3 = converters.dateToJson(value.getBookmarkedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLessonId());
        }
        final int _tmp_4 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
      }
    };
    // Writes a PhonicsStoriesHistory row, the only entity here with both a level and a separate
    // sortLevel string.
    this.insertionAdapterOfPhonicsStoriesHistory = new EntityInsertionAdapter<PhonicsStoriesHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `phonics_story_history`(`id`,`story`,`level`,`sortLevel`,`bookmarked`,`bookmarkedAt`,`lessonId`,`isSynced`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, PhonicsStoriesHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp = converters.storyToJson(value.getStory());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // level and sortLevel are stored as plain strings; phonicsStoriesHistoryByLevel orders by
        // sortLevel, so the value written there decides the display order, not level.
        if (value.getLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLevel());
        }
        if (value.getSortLevel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSortLevel());
        }
        // The bookmark flag sits at placeholder 5 here because two level columns precede it; the
        // index shifts per table and must follow each column list.
        final int _tmp_1 = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final String _tmp_2 = converters.dateToJson(value.getBookmarkedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLessonId());
        }
        final int _tmp_3 = value.isSynced() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
      }
    };
    // Writes a WordUserHistory row; the Word object is serialised while sortWord is kept as plain
    // text so SQL can order by it.
    this.insertionAdapterOfWordUserHistory = new EntityInsertionAdapter<WordUserHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `word_history`(`id`,`word`,`sortWord`,`bookmarked`,`bookmarkedAt`,`lessonId`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, WordUserHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // wordToJson output goes into the word column, which SQL treats as opaque text; sorting
        // and filtering use sortWord, bookmarked and bookmarkedAt instead.
        final String _tmp = converters.wordToJson(value.getWord());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getSortWord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSortWord());
        }
        final int _tmp_1 = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final String _tmp_2 = converters.dateToJson(value.getBookmarkedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLessonId());
        }
        final int _tmp_3 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    // Writes a LessonHistory row recording the current component and sub-component positions, with
    // a completion flag that may be unknown.
    this.insertionAdapterOfLessonHistory = new EntityInsertionAdapter<LessonHistory>(_db) {
      public String createQuery() {
        // Unlike the card and story tables, lesson_history has no bookmark columns, so no read
        // method filters it by bookmark.
        return "INSERT OR REPLACE INTO `lesson_history`(`id`,`lessonId`,`currentComponent`,`currentSubComponent`,`isComplete`,`isSynced`) VALUES (?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, LessonHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLessonId());
        }
        if (value.getCurrentComponent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurrentComponent());
        }
        if (value.getCurrentSubComponent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrentSubComponent());
        }
        // isComplete is a nullable Boolean, so it maps to three stored states: NULL for null, 1
        // for true, 0 for false. Binding it as a primitive would throw on null during unboxing.
        final Integer _tmp;
        if (value.isComplete() == null) {
          _tmp = null;
        } else {
          _tmp = value.isComplete() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // isSynced is a primitive boolean here, so unlike isComplete it cannot be NULL and is
        // always bound as 0 or 1.
        final int _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    // Writes a WordListHistory row, laid out like lesson_history with an extra wordListId column
    // between id and lessonId.
    this.insertionAdapterOfWordListHistory = new EntityInsertionAdapter<WordListHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `wordlist_history`(`id`,`wordListId`,`lessonId`,`currentComponent`,`currentSubComponent`,`isComplete`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, WordListHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getWordListId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWordListId());
        }
        if (value.getLessonId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLessonId());
        }
        if (value.getCurrentComponent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrentComponent());
        }
        if (value.getCurrentSubComponent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrentSubComponent());
        }
        // Same tri-state handling as lesson history: a null isComplete is stored as NULL so the
        // read side can restore it as null rather than false.
        final Integer _tmp;
        if (value.isComplete() == null) {
          _tmp = null;
        } else {
          _tmp = value.isComplete() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final int _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    // Writes one raw answer. Here question_package, answer and lesson are plain strings bound
    // directly, with no converter involved.
    this.insertionAdapterOfRawUserAnswerHistory = new EntityInsertionAdapter<RawUserAnswerHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `raw_user_answer`(`id`,`question_package`,`answer`,`lesson`,`isCorrect`,`isRepeatQuestion`,`isPretest`,`isSynced`) VALUES (?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserAnswerHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The getter name keeps the underscore of the question_package column; the value is bound
        // as-is, so the column holds whatever string the caller put in.
        if (value.getQuestion_package() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuestion_package());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
        if (value.getLesson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLesson());
        }
        // Four flags follow in a row, each folded to 0 or 1; for example an incorrect first-time
        // pretest answer not yet synced binds 0, 0, 1, 0 to placeholders 5 to 8.
        final int _tmp = value.isCorrect() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isRepeatQuestion() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2 = value.isPretest() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3 = value.isSynced() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
      }
    };
    // Writes one raw vocabulary answer. All text fields are bound as plain strings; pitstopId
    // comes last in the column list, after the flags.
    this.insertionAdapterOfRawUserVocabAnswerHistory = new EntityInsertionAdapter<RawUserVocabAnswerHistory>(_db) {
      public String createQuery() {
        // Ten placeholders match ten columns; bind fills them in list order, so pitstopId is index
        // 10 even though the flags are numbered 7 to 9.
        return "INSERT OR REPLACE INTO `raw_vocab_user_answer`(`id`,`wordList`,`template`,`lesson`,`word`,`answer`,`isCorrect`,`isRepeatQuestion`,`isSynced`,`pitstopId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserVocabAnswerHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getWordList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWordList());
        }
        if (value.getTemplate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTemplate());
        }
        if (value.getLesson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLesson());
        }
        if (value.getWord() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWord());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAnswer());
        }
        final int _tmp = value.isCorrect() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isRepeatQuestion() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2 = value.isSynced() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        // A null pitstopId is stored as NULL, and the read side hands the null straight back to
        // the constructor.
        if (value.getPitstopId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPitstopId());
        }
      }
    };
    // Writes a per-question tally. This table has no id column: the serialised question package is
    // the first column and the value userQuestionHistory compares against.
    this.insertionAdapterOfUserQuestionHistory = new EntityInsertionAdapter<UserQuestionHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_question_history`(`question_package`,`module`,`lesson`,`isMastered`,`totalCorrect`,`totalIncorrect`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, UserQuestionHistory value) {
        // The QuestionPackage object is turned into text by questionPackageToJson; a later lookup
        // by question_package only matches if its argument equals this exact stored text.
        final String _tmp = converters.questionPackageToJson(value.getQuestion_package());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getModule() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModule());
        }
        if (value.getLesson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLesson());
        }
        final int _tmp_1 = value.isMastered() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        // The correct and incorrect totals are ints widened to long for bindLong; no range check
        // happens, so negative counts are stored as given.
        stmt.bindLong(5, value.getTotalCorrect());
        stmt.bindLong(6, value.getTotalIncorrect());
        final int _tmp_2 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
      }
    };
    // Writes a per-exercise vocabulary tally keyed by id, with the word exercise serialised and
    // the word list kept as plain text.
    this.insertionAdapterOfUserVocabQuestionHistory = new EntityInsertionAdapter<UserVocabQuestionHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `vocab_question_history`(`id`,`wordExercise`,`wordList`,`isMastered`,`totalCorrect`,`totalIncorrect`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, UserVocabQuestionHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // wordExerciseToJson output fills column 2; jsonToWordExercise restores it on read.
        final String _tmp = converters.wordExerciseToJson(value.getWordExercise());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getWordList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWordList());
        }
        final int _tmp_1 = value.isMastered() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        // These two totals drive the ORDER BY totalIncorrect in the paged vocabulary query, so the
        // stored values decide which exercises come first.
        stmt.bindLong(5, value.getTotalCorrect());
        stmt.bindLong(6, value.getTotalIncorrect());
        final int _tmp_2 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
      }
    };
    // Writes one recorded audio answer. Unlike the plain raw answer table, question_package and
    // lesson are whole objects serialised through the converters.
    this.insertionAdapterOfRawUserAudioAnswerHistory = new EntityInsertionAdapter<RawUserAudioAnswerHistory>(_db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `raw_user_audio_answer`(`id`,`question_package`,`answer`,`lesson`,`audioFile`,`isRepeatQuestion`,`isSynced`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserAudioAnswerHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // Here question_package goes through questionPackageToJson, while raw_user_answer stores
        // it as a plain string; code reading the two tables must not assume the same format.
        final String _tmp = converters.questionPackageToJson(value.getQuestion_package());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswer());
        }
        // The lesson object is serialised with lessonToJson; the read side restores it with
        // jsonToLesson.
        final String _tmp_1 = converters.lessonToJson(value.getLesson());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        // audioFile is stored as a string as given; nothing here checks that it points to an
        // existing file.
        if (value.getAudioFile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAudioFile());
        }
        final int _tmp_2 = value.isRepeatQuestion() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3 = value.isSynced() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    // Deletes a raw answer by id. EntityDeletionOrUpdateAdapter binds the entity with bind and
    // runs the DELETE once per entity handled.
    this.deletionAdapterOfRawUserAnswerHistory = new EntityDeletionOrUpdateAdapter<RawUserAnswerHistory>(_db) {
      public String createQuery() {
        // Only the id identifies the row; if no row has that id the statement deletes nothing and
        // raises no error.
        return "DELETE FROM `raw_user_answer` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserAnswerHistory value) {
        // A null id binds NULL, and since `id = NULL` is never true in SQL, no row is deleted in
        // that case.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Deletes a raw vocabulary answer by id, with the same null-id behaviour as the raw answer
    // deletion.
    this.deletionAdapterOfRawUserVocabAnswerHistory = new EntityDeletionOrUpdateAdapter<RawUserVocabAnswerHistory>(_db) {
      public String createQuery() {
        return "DELETE FROM `raw_vocab_user_answer` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserVocabAnswerHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Deletes a raw audio answer by id; the stored audio file named in the row is not touched
    // here.
    this.deletionAdapterOfRawUserAudioAnswerHistory = new EntityDeletionOrUpdateAdapter<RawUserAudioAnswerHistory>(_db) {
      public String createQuery() {
        return "DELETE FROM `raw_user_audio_answer` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, RawUserAudioAnswerHistory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  /**
   * Inserts or replaces a phrase history row and returns the SQLite rowid of the new row. The
   * transaction pattern is the same for every add and delete below: begin, run, mark successful,
   * end.
   */
  public long add(final PhraseHistory phraseHistory) {
    // Starting the transaction before the insert lets endTransaction roll back if the adapter
    // throws.
    db.beginTransaction();
    try {
      // insertAndReturnId binds the entity through the adapter's bind and executes the insert,
      // returning the rowid SQLite assigned.
      long _result = insertionAdapterOfPhraseHistory.insertAndReturnId(phraseHistory);
      // Must come after the insert and before endTransaction; without it endTransaction rolls the
      // insert back even though no exception occurred.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      // In finally so the transaction is closed on both the success path and any exception;
      // skipping it would leave the transaction open on this connection.
      db.endTransaction();
    }
  }

  /**
   * Same transactional insert for a phoneme card history row; a replaced row is removed first and
   * the returned id is that of the newly inserted row.
   */
  public long add(final PhonemeCardHistory phonemeCardHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfPhonemeCardHistory.insertAndReturnId(phonemeCardHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of a phonics story history row, returning its rowid.
   */
  public long add(final PhonicsStoriesHistory phonicsStoriesHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfPhonicsStoriesHistory.insertAndReturnId(phonicsStoriesHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of a word history row; re-adding with bookmarked false is how
   * a word would drop out of the bookmarked lists, given a matching key.
   */
  public long add(final WordUserHistory wordUserHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfWordUserHistory.insertAndReturnId(wordUserHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of lesson progress; saving the same key again replaces the
   * previous component position instead of keeping both.
   */
  public long add(final LessonHistory lessonHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfLessonHistory.insertAndReturnId(lessonHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of word-list progress, returning the rowid.
   */
  public long add(final WordListHistory wordListHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfWordListHistory.insertAndReturnId(wordListHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of one raw answer; the returned rowid is separate from the
   * string id column.
   */
  public long add(final RawUserAnswerHistory answerHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfRawUserAnswerHistory.insertAndReturnId(answerHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of one raw vocabulary answer, returning its rowid.
   */
  public long add(final RawUserVocabAnswerHistory rawUserVocabAnswerHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfRawUserVocabAnswerHistory.insertAndReturnId(rawUserVocabAnswerHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of a question tally; updating the totals is done by adding the
   * whole record again, which replaces the old row when the key clashes.
   */
  public long add(final UserQuestionHistory userQuestionHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfUserQuestionHistory.insertAndReturnId(userQuestionHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of a vocabulary exercise tally; the parameter name is reused
   * from the question overload but the type selects this table.
   */
  public long add(final UserVocabQuestionHistory userQuestionHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfUserVocabQuestionHistory.insertAndReturnId(userQuestionHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Transactional insert or replace of one audio answer, returning its rowid.
   */
  public long add(final RawUserAudioAnswerHistory rawUserAudioAnswerHistory) {
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfRawUserAudioAnswerHistory.insertAndReturnId(rawUserAudioAnswerHistory);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes one raw answer row by id inside a transaction; the number of rows removed is
   * discarded, so the caller cannot tell whether a row existed.
   */
  public void delete(final RawUserAnswerHistory answerHistory) {
    db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; an exception here skips setTransactionSuccessful
      // and the finally block rolls back.
      deletionAdapterOfRawUserAnswerHistory.handle(answerHistory);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes one raw vocabulary answer row by id inside a transaction.
   */
  public void delete(final RawUserVocabAnswerHistory rawUserVocabAnswerHistory) {
    db.beginTransaction();
    try {
      deletionAdapterOfRawUserVocabAnswerHistory.handle(rawUserVocabAnswerHistory);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes one raw audio answer row by id inside a transaction.
   */
  public void delete(final RawUserAudioAnswerHistory rawUserAudioAnswerHistory) {
    db.beginTransaction();
    try {
      deletionAdapterOfRawUserAudioAnswerHistory.handle(rawUserAudioAnswerHistory);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns bookmarked phrases ordered alphabetically by sortPhrase, ignoring ASCII case. Reads
   * all rows into memory at once; an empty table gives an empty list, not null.
   */
  public List<PhraseHistory> phrasesHistoryByPhrase() {
    // NOCASE folds ASCII letters only: with sortPhrase values "banana", "Apple" and "cherry" the
    // order is Apple, banana, cherry, whereas the default binary collation would still put "Apple"
    // first but would put "Zebra" before "apple".
    final String _sql = "SELECT * from phrase_history where bookmarked = 1 ORDER BY sortPhrase COLLATE NOCASE ASC ";
    // acquire takes a query object from Room's pool sized for 0 arguments; the release in finally
    // returns it, so each acquire must be paired with one release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs outside any explicit transaction; the cursor is read to the end before this
    // method returns.
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop, so the loop only does
      // positional reads; a missing column makes getColumnIndexOrThrow throw
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhrase = _cursor.getColumnIndexOrThrow("phrase");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSortPhrase = _cursor.getColumnIndexOrThrow("sortPhrase");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      // getCount presizes the list to the number of matching rows, so the loop adds without
      // growing the array.
      final List<PhraseHistory> _result = new ArrayList<PhraseHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhraseHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Sentence _tmpPhrase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhrase);
        // A NULL phrase column comes back from getString as null and is handed to jsonToSentence
        // as such; what that yields is up to the converter.
        _tmpPhrase = converters.jsonToSentence(_tmp);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        // Any nonzero stored value reads as true, so a stored 1 gives true and 0 gives false; this
        // mirrors the 0 or 1 the adapter writes.
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        // jsonToDate reverses dateToJson; if the stored format changes, rows written before the
        // change must still parse here.
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpSortPhrase;
        _tmpSortPhrase = _cursor.getString(_cursorIndexOfSortPhrase);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        // The constructor arguments follow the table's column order; adding a column means
        // updating the index lookups above and this call together.
        _item = new PhraseHistory(_tmpId,_tmpPhrase,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSortPhrase,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closing and statement release run even if a converter throws mid-loop, so a bad row
      // does not leak the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phrases grouped by lesson id, with the same row mapping as the alphabetical
   * variant.
   */
  public List<PhraseHistory> phrasesHistoryByLesson() {
    // lessonId is a string column, so ordering is textual: "10" sorts before "9". Rows sharing a
    // lessonId have no defined order among themselves.
    final String _sql = "SELECT * from phrase_history where bookmarked = 1 ORDER BY lessonId ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhrase = _cursor.getColumnIndexOrThrow("phrase");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSortPhrase = _cursor.getColumnIndexOrThrow("sortPhrase");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhraseHistory> _result = new ArrayList<PhraseHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhraseHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Sentence _tmpPhrase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhrase);
        _tmpPhrase = converters.jsonToSentence(_tmp);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpSortPhrase;
        _tmpSortPhrase = _cursor.getString(_cursorIndexOfSortPhrase);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhraseHistory(_tmpId,_tmpPhrase,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSortPhrase,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phrases, most recently bookmarked first according to the stored
   * bookmarkedAt value.
   */
  public List<PhraseHistory> phrasesHistoryByDate() {
    // DESC puts the largest stored values first; in SQLite NULLs count as smallest, so rows with a
    // NULL bookmarkedAt come last.
    final String _sql = "SELECT * from phrase_history where bookmarked = 1 ORDER BY bookmarkedAt desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhrase = _cursor.getColumnIndexOrThrow("phrase");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSortPhrase = _cursor.getColumnIndexOrThrow("sortPhrase");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhraseHistory> _result = new ArrayList<PhraseHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhraseHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Sentence _tmpPhrase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhrase);
        _tmpPhrase = converters.jsonToSentence(_tmp);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpSortPhrase;
        _tmpSortPhrase = _cursor.getString(_cursorIndexOfSortPhrase);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhraseHistory(_tmpId,_tmpPhrase,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSortPhrase,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns phrase history rows whose isSynced flag is 0, bookmarked or not, in no specified
   * order.
   */
  public List<PhraseHistory> unsyncedPhrasesHistory() {
    // No bookmarked filter here, so removed bookmarks that were saved with isSynced false are also
    // returned.
    final String _sql = "SELECT * from phrase_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhrase = _cursor.getColumnIndexOrThrow("phrase");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSortPhrase = _cursor.getColumnIndexOrThrow("sortPhrase");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhraseHistory> _result = new ArrayList<PhraseHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhraseHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Sentence _tmpPhrase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhrase);
        _tmpPhrase = converters.jsonToSentence(_tmp);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpSortPhrase;
        _tmpSortPhrase = _cursor.getString(_cursorIndexOfSortPhrase);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhraseHistory(_tmpId,_tmpPhrase,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSortPhrase,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up phrase history by id and returns a list; with no match the list is empty, and it
   * holds more than one row only if the table lets ids repeat.
   */
  public List<PhraseHistory> phraseHistory(final String cardId) {
    final String _sql = "SELECT * from phrase_history where id = ?";
    // One placeholder, for the id; the argument count passed to acquire must match the number of ?
    // in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null cardId binds NULL, and `id = NULL` matches no row, so the call returns an empty list.
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhrase = _cursor.getColumnIndexOrThrow("phrase");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSortPhrase = _cursor.getColumnIndexOrThrow("sortPhrase");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhraseHistory> _result = new ArrayList<PhraseHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhraseHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Sentence _tmpPhrase;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPhrase);
        _tmpPhrase = converters.jsonToSentence(_tmp);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpSortPhrase;
        _tmpSortPhrase = _cursor.getString(_cursorIndexOfSortPhrase);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhraseHistory(_tmpId,_tmpPhrase,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSortPhrase,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phoneme cards ordered by lesson id as text, mapping both serialised cards
   * back to objects per row.
   */
  public List<PhonemeCardHistory> phonemeCardsByLesson() {
    // Filters on bookmarked = 1, the value the adapter writes for true, then orders by the string
    // lessonId.
    final String _sql = "SELECT * from phoneme_card_history where bookmarked = 1 order by lessonId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSoundCard = _cursor.getColumnIndexOrThrow("soundCard");
      final int _cursorIndexOfLetterCard = _cursor.getColumnIndexOrThrow("letterCard");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonemeCardHistory> _result = new ArrayList<PhonemeCardHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonemeCardHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final SoundCard _tmpSoundCard;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSoundCard);
        // The sound card and letter card columns are parsed separately, so one null column does
        // not stop the other from being restored.
        _tmpSoundCard = converters.jsonToSoundCard(_tmp);
        final LetterCard _tmpLetterCard;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLetterCard);
        _tmpLetterCard = converters.jsonToLetterCard(_tmp_1);
        final boolean _tmpBookmarked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_2 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_3);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_4 != 0;
        _item = new PhonemeCardHistory(_tmpId,_tmpSoundCard,_tmpLetterCard,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phoneme cards with the largest stored bookmarkedAt first; NULL dates sort
   * last under DESC.
   */
  public List<PhonemeCardHistory> phonemeCardsByDate() {
    final String _sql = "SELECT * from phoneme_card_history where bookmarked = 1 order by bookmarkedAt desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSoundCard = _cursor.getColumnIndexOrThrow("soundCard");
      final int _cursorIndexOfLetterCard = _cursor.getColumnIndexOrThrow("letterCard");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonemeCardHistory> _result = new ArrayList<PhonemeCardHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonemeCardHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final SoundCard _tmpSoundCard;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSoundCard);
        _tmpSoundCard = converters.jsonToSoundCard(_tmp);
        final LetterCard _tmpLetterCard;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLetterCard);
        _tmpLetterCard = converters.jsonToLetterCard(_tmp_1);
        final boolean _tmpBookmarked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_2 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_3);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_4 != 0;
        _item = new PhonemeCardHistory(_tmpId,_tmpSoundCard,_tmpLetterCard,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns phoneme card rows with isSynced 0 regardless of bookmark state, in no specified order.
   */
  public List<PhonemeCardHistory> unsyncedPhonemeCards() {
    final String _sql = "SELECT * from phoneme_card_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSoundCard = _cursor.getColumnIndexOrThrow("soundCard");
      final int _cursorIndexOfLetterCard = _cursor.getColumnIndexOrThrow("letterCard");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonemeCardHistory> _result = new ArrayList<PhonemeCardHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonemeCardHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final SoundCard _tmpSoundCard;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSoundCard);
        _tmpSoundCard = converters.jsonToSoundCard(_tmp);
        final LetterCard _tmpLetterCard;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLetterCard);
        _tmpLetterCard = converters.jsonToLetterCard(_tmp_1);
        final boolean _tmpBookmarked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_2 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_3);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_4 != 0;
        _item = new PhonemeCardHistory(_tmpId,_tmpSoundCard,_tmpLetterCard,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up phoneme card history by id; a null cardId matches nothing and yields an empty list.
   */
  public List<PhonemeCardHistory> phonemeCard(final String cardId) {
    final String _sql = "SELECT * from phoneme_card_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSoundCard = _cursor.getColumnIndexOrThrow("soundCard");
      final int _cursorIndexOfLetterCard = _cursor.getColumnIndexOrThrow("letterCard");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonemeCardHistory> _result = new ArrayList<PhonemeCardHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonemeCardHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final SoundCard _tmpSoundCard;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSoundCard);
        _tmpSoundCard = converters.jsonToSoundCard(_tmp);
        final LetterCard _tmpLetterCard;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLetterCard);
        _tmpLetterCard = converters.jsonToLetterCard(_tmp_1);
        final boolean _tmpBookmarked;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_2 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_3);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_4 != 0;
        _item = new PhonemeCardHistory(_tmpId,_tmpSoundCard,_tmpLetterCard,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up phonics story history by id; this method and phonicsStoryHistory run the same SQL and
   * mapping, so they return the same rows for the same argument.
   */
  public List<PhonicsStoriesHistory> phonicsStoriesHistory(final String cardId) {
    final String _sql = "SELECT * from phonics_story_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        // The story column is parsed with jsonToStory, the counterpart of storyToJson in the
        // insertion adapter.
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        // level and sortLevel are read as plain strings in the same order the constructor expects
        // them.
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phonics stories with the largest stored bookmarkedAt first.
   */
  public List<PhonicsStoriesHistory> phonicsStoriesHistoryByDate() {
    final String _sql = "SELECT * from phonics_story_history where bookmarked = 1 order by bookmarkedAt desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked phonics stories ordered by the string lessonId, so numeric-looking ids sort
   * as text.
   */
  public List<PhonicsStoriesHistory> phonicsStoriesHistoryByLesson() {
    final String _sql = "SELECT * from phonics_story_history where bookmarked = 1 order by lessonId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Orders by sortLevel, not level, using the default ascending order and binary collation; with
   * sortLevel values "02", "10" and "2" the order is "02", "10", "2".
   */
  public List<PhonicsStoriesHistory> phonicsStoriesHistoryByLevel() {
    final String _sql = "SELECT * from phonics_story_history where bookmarked = 1 order by sortLevel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns phonics story rows with isSynced 0, bookmarked or not.
   */
  public List<PhonicsStoriesHistory> unsyncedPhonicsStoriesHistory() {
    final String _sql = "SELECT * from phonics_story_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query and row mapping as phonicsStoriesHistory; a null cardId binds NULL and returns an
   * empty list.
   */
  public List<PhonicsStoriesHistory> phonicsStoryHistory(final String cardId) {
    final String _sql = "SELECT * from phonics_story_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStory = _cursor.getColumnIndexOrThrow("story");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfSortLevel = _cursor.getColumnIndexOrThrow("sortLevel");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<PhonicsStoriesHistory> _result = new ArrayList<PhonicsStoriesHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhonicsStoriesHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Story _tmpStory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStory);
        _tmpStory = converters.jsonToStory(_tmp);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        final String _tmpSortLevel;
        _tmpSortLevel = _cursor.getString(_cursorIndexOfSortLevel);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new PhonicsStoriesHistory(_tmpId,_tmpStory,_tmpLevel,_tmpSortLevel,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked words ordered by sortWord, ignoring ASCII case, with the Word object
   * restored from its JSON column.
   */
  public List<WordUserHistory> wordsUserHistoryByWord() {
    // With sortWord values "cat", "Bat" and "apple" the result order is apple, Bat, cat;
    // characters outside ASCII are compared without case folding.
    final String _sql = "SELECT * from word_history where bookmarked = 1 order by sortWord COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfSortWord = _cursor.getColumnIndexOrThrow("sortWord");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordUserHistory> _result = new ArrayList<WordUserHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordUserHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Word _tmpWord;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWord);
        // jsonToWord receives null when the word column is NULL, mirroring the NULL the adapter
        // stores when wordToJson returns null.
        _tmpWord = converters.jsonToWord(_tmp);
        final String _tmpSortWord;
        _tmpSortWord = _cursor.getString(_cursorIndexOfSortWord);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new WordUserHistory(_tmpId,_tmpWord,_tmpSortWord,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked words ordered by the string lessonId.
   */
  public List<WordUserHistory> wordsUserHistoryByLesson() {
    final String _sql = "SELECT * from word_history where bookmarked = 1 order by lessonId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfSortWord = _cursor.getColumnIndexOrThrow("sortWord");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordUserHistory> _result = new ArrayList<WordUserHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordUserHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Word _tmpWord;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWord);
        _tmpWord = converters.jsonToWord(_tmp);
        final String _tmpSortWord;
        _tmpSortWord = _cursor.getString(_cursorIndexOfSortWord);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new WordUserHistory(_tmpId,_tmpWord,_tmpSortWord,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns bookmarked words with the largest stored bookmarkedAt first; ties keep no defined
   * order.
   */
  public List<WordUserHistory> wordsUserHistoryByDate() {
    final String _sql = "SELECT * from word_history where bookmarked = 1 order by bookmarkedAt desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfSortWord = _cursor.getColumnIndexOrThrow("sortWord");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordUserHistory> _result = new ArrayList<WordUserHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordUserHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Word _tmpWord;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWord);
        _tmpWord = converters.jsonToWord(_tmp);
        final String _tmpSortWord;
        _tmpSortWord = _cursor.getString(_cursorIndexOfSortWord);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new WordUserHistory(_tmpId,_tmpWord,_tmpSortWord,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns word history rows whose isSynced flag is 0, with no bookmark filter and no ordering.
   */
  public List<WordUserHistory> unsyncedWordUserHistory() {
    final String _sql = "SELECT * from word_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfSortWord = _cursor.getColumnIndexOrThrow("sortWord");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordUserHistory> _result = new ArrayList<WordUserHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordUserHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Word _tmpWord;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWord);
        _tmpWord = converters.jsonToWord(_tmp);
        final String _tmpSortWord;
        _tmpSortWord = _cursor.getString(_cursorIndexOfSortWord);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new WordUserHistory(_tmpId,_tmpWord,_tmpSortWord,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up word history by id; null matches nothing, so an empty list comes back.
   */
  public List<WordUserHistory> wordUserHistory(final String cardId) {
    final String _sql = "SELECT * from word_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfSortWord = _cursor.getColumnIndexOrThrow("sortWord");
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfBookmarkedAt = _cursor.getColumnIndexOrThrow("bookmarkedAt");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordUserHistory> _result = new ArrayList<WordUserHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordUserHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Word _tmpWord;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWord);
        _tmpWord = converters.jsonToWord(_tmp);
        final String _tmpSortWord;
        _tmpSortWord = _cursor.getString(_cursorIndexOfSortWord);
        final boolean _tmpBookmarked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp_1 != 0;
        final Date _tmpBookmarkedAt;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfBookmarkedAt);
        _tmpBookmarkedAt = converters.jsonToDate(_tmp_2);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new WordUserHistory(_tmpId,_tmpWord,_tmpSortWord,_tmpBookmarked,_tmpBookmarkedAt,_tmpLessonId,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns lesson progress rows with isSynced 0; isComplete is restored as a nullable Boolean.
   */
  public List<LessonHistory> unsyncdLessonHistory() {
    final String _sql = "SELECT * from lesson_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfCurrentComponent = _cursor.getColumnIndexOrThrow("currentComponent");
      final int _cursorIndexOfCurrentSubComponent = _cursor.getColumnIndexOrThrow("currentSubComponent");
      final int _cursorIndexOfIsComplete = _cursor.getColumnIndexOrThrow("isComplete");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<LessonHistory> _result = new ArrayList<LessonHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LessonHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpCurrentComponent;
        _tmpCurrentComponent = _cursor.getString(_cursorIndexOfCurrentComponent);
        final String _tmpCurrentSubComponent;
        _tmpCurrentSubComponent = _cursor.getString(_cursorIndexOfCurrentSubComponent);
        final Boolean _tmpIsComplete;
        final Integer _tmp;
        // The NULL check must come before getInt, because getInt on a NULL column reads 0 and a
        // not-yet-known completion would turn into false.
        if (_cursor.isNull(_cursorIndexOfIsComplete)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
        }
        // Completes the tri-state mapping: NULL gives null, 0 gives false, and any other stored
        // integer, such as 1, gives true.
        _tmpIsComplete = _tmp == null ? null : _tmp != 0;
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_1 != 0;
        _item = new LessonHistory(_tmpId,_tmpLessonId,_tmpCurrentComponent,_tmpCurrentSubComponent,_tmpIsComplete,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Compares the id column with the lessonId argument, not the lessonId column, so callers must
   * pass the row's id value; null returns an empty list.
   */
  public List<LessonHistory> lessonHistory(final String lessonId) {
    final String _sql = "SELECT * from lesson_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lessonId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lessonId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfCurrentComponent = _cursor.getColumnIndexOrThrow("currentComponent");
      final int _cursorIndexOfCurrentSubComponent = _cursor.getColumnIndexOrThrow("currentSubComponent");
      final int _cursorIndexOfIsComplete = _cursor.getColumnIndexOrThrow("isComplete");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<LessonHistory> _result = new ArrayList<LessonHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LessonHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpCurrentComponent;
        _tmpCurrentComponent = _cursor.getString(_cursorIndexOfCurrentComponent);
        final String _tmpCurrentSubComponent;
        _tmpCurrentSubComponent = _cursor.getString(_cursorIndexOfCurrentSubComponent);
        final Boolean _tmpIsComplete;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsComplete)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
        }
        _tmpIsComplete = _tmp == null ? null : _tmp != 0;
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_1 != 0;
        _item = new LessonHistory(_tmpId,_tmpLessonId,_tmpCurrentComponent,_tmpCurrentSubComponent,_tmpIsComplete,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns word-list progress rows with isSynced 0, mapping isComplete through the same
   * NULL-preserving steps as lesson history.
   */
  public List<WordListHistory> unsyncdWordListHistory() {
    final String _sql = "SELECT * from wordlist_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfCurrentComponent = _cursor.getColumnIndexOrThrow("currentComponent");
      final int _cursorIndexOfCurrentSubComponent = _cursor.getColumnIndexOrThrow("currentSubComponent");
      final int _cursorIndexOfIsComplete = _cursor.getColumnIndexOrThrow("isComplete");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordListHistory> _result = new ArrayList<WordListHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordListHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWordListId;
        _tmpWordListId = _cursor.getString(_cursorIndexOfWordListId);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpCurrentComponent;
        _tmpCurrentComponent = _cursor.getString(_cursorIndexOfCurrentComponent);
        final String _tmpCurrentSubComponent;
        _tmpCurrentSubComponent = _cursor.getString(_cursorIndexOfCurrentSubComponent);
        final Boolean _tmpIsComplete;
        final Integer _tmp;
        // Checked for NULL before reading, so a row saved with an unknown completion comes back as
        // null instead of false.
        if (_cursor.isNull(_cursorIndexOfIsComplete)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
        }
        _tmpIsComplete = _tmp == null ? null : _tmp != 0;
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_1 != 0;
        _item = new WordListHistory(_tmpId,_tmpWordListId,_tmpLessonId,_tmpCurrentComponent,_tmpCurrentSubComponent,_tmpIsComplete,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Compares the id column with the wordListId argument, not the wordListId column; null binds
   * NULL and matches no row.
   */
  public List<WordListHistory> wordListHistory(final String wordListId) {
    final String _sql = "SELECT * from wordlist_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (wordListId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordListId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfCurrentComponent = _cursor.getColumnIndexOrThrow("currentComponent");
      final int _cursorIndexOfCurrentSubComponent = _cursor.getColumnIndexOrThrow("currentSubComponent");
      final int _cursorIndexOfIsComplete = _cursor.getColumnIndexOrThrow("isComplete");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<WordListHistory> _result = new ArrayList<WordListHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WordListHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWordListId;
        _tmpWordListId = _cursor.getString(_cursorIndexOfWordListId);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpCurrentComponent;
        _tmpCurrentComponent = _cursor.getString(_cursorIndexOfCurrentComponent);
        final String _tmpCurrentSubComponent;
        _tmpCurrentSubComponent = _cursor.getString(_cursorIndexOfCurrentSubComponent);
        final Boolean _tmpIsComplete;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsComplete)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
        }
        _tmpIsComplete = _tmp == null ? null : _tmp != 0;
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_1 != 0;
        _item = new WordListHistory(_tmpId,_tmpWordListId,_tmpLessonId,_tmpCurrentComponent,_tmpCurrentSubComponent,_tmpIsComplete,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns raw answers with isSynced 0. All three text fields come back as plain strings, since
   * this table uses no converters.
   */
  public List<RawUserAnswerHistory> unsyncdRawUserAnswer() {
    final String _sql = "SELECT * from raw_user_answer where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfIsCorrect = _cursor.getColumnIndexOrThrow("isCorrect");
      final int _cursorIndexOfIsRepeatQuestion = _cursor.getColumnIndexOrThrow("isRepeatQuestion");
      final int _cursorIndexOfIsPretest = _cursor.getColumnIndexOrThrow("isPretest");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<RawUserAnswerHistory> _result = new ArrayList<RawUserAnswerHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RawUserAnswerHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpQuestion_package;
        // question_package is read with getString and passed on unchanged, matching the plain
        // string the adapter bound.
        _tmpQuestion_package = _cursor.getString(_cursorIndexOfQuestionPackage);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final boolean _tmpIsCorrect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCorrect);
        _tmpIsCorrect = _tmp != 0;
        final boolean _tmpIsRepeatQuestion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRepeatQuestion);
        _tmpIsRepeatQuestion = _tmp_1 != 0;
        final boolean _tmpIsPretest;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPretest);
        _tmpIsPretest = _tmp_2 != 0;
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        _item = new RawUserAnswerHistory(_tmpId,_tmpQuestion_package,_tmpAnswer,_tmpLesson,_tmpIsCorrect,_tmpIsRepeatQuestion,_tmpIsPretest,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns raw vocabulary answers with isSynced 0, mapping ten columns in the order the
   * constructor takes them.
   */
  public List<RawUserVocabAnswerHistory> unsyncdRawUserVocabAnswerHistory() {
    final String _sql = "SELECT * from raw_vocab_user_answer where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordList = _cursor.getColumnIndexOrThrow("wordList");
      final int _cursorIndexOfTemplate = _cursor.getColumnIndexOrThrow("template");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfIsCorrect = _cursor.getColumnIndexOrThrow("isCorrect");
      final int _cursorIndexOfIsRepeatQuestion = _cursor.getColumnIndexOrThrow("isRepeatQuestion");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final List<RawUserVocabAnswerHistory> _result = new ArrayList<RawUserVocabAnswerHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RawUserVocabAnswerHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpWordList;
        _tmpWordList = _cursor.getString(_cursorIndexOfWordList);
        final String _tmpTemplate;
        _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final boolean _tmpIsCorrect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCorrect);
        _tmpIsCorrect = _tmp != 0;
        final boolean _tmpIsRepeatQuestion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRepeatQuestion);
        _tmpIsRepeatQuestion = _tmp_1 != 0;
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        final String _tmpPitstopId;
        // pitstopId is read last, after the synced flag, matching its position in the constructor
        // call and the insert column list.
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        _item = new RawUserVocabAnswerHistory(_tmpId,_tmpWordList,_tmpTemplate,_tmpLesson,_tmpWord,_tmpAnswer,_tmpIsCorrect,_tmpIsRepeatQuestion,_tmpSynced,_tmpPitstopId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns question tallies with isSynced 0, restoring the question package object from its JSON
   * column.
   */
  public List<UserQuestionHistory> unsyncdUserQuestionHistory() {
    final String _sql = "SELECT * from user_question_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserQuestionHistory> _result = new ArrayList<UserQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserQuestionHistory _item;
        final QuestionPackage _tmpQuestion_package;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfQuestionPackage);
        // jsonToQuestionPackage reverses questionPackageToJson; the table has no separate id, so
        // this parsed object carries the record's identity.
        _tmpQuestion_package = converters.jsonToQuestionPackage(_tmp);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserQuestionHistory(_tmpQuestion_package,_tmpModule,_tmpLesson,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns tallies whose stored question_package text equals the argument; since that column
   * holds questionPackageToJson output, the argument must be that same serialised string to match.
   */
  public List<UserQuestionHistory> userQuestionHistory(final String questionPackage) {
    // Plain string equality in SQL; two JSON texts describing the same package but differing in
    // field order or whitespace would not match.
    final String _sql = "SELECT * from user_question_history where question_package = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (questionPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionPackage);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserQuestionHistory> _result = new ArrayList<UserQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserQuestionHistory _item;
        final QuestionPackage _tmpQuestion_package;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfQuestionPackage);
        _tmpQuestion_package = converters.jsonToQuestionPackage(_tmp);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserQuestionHistory(_tmpQuestion_package,_tmpModule,_tmpLesson,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of question tallies across all modules, unmastered ones first and, within the
   * same mastery value, those with fewer incorrect answers first.
   */
  public List<UserQuestionHistory> userMasteryQuestionHistory(int offset, int limit) {
    // isMastered ASC puts 0 before 1; totalIncorrect then sorts ascending by default. Rows equal
    // on both keys have no fixed order, so paging through ties can repeat or skip rows between
    // calls.
    final String _sql = "SELECT * from user_question_history order by isMastered asc, totalIncorrect limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The SQL lists LIMIT before OFFSET, so limit binds to index 1 and offset to index 2, the
    // reverse of the parameter order. With offset 20 and limit 10 the query returns the 21st to
    // 30th rows; a negative limit means no upper bound in SQLite.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserQuestionHistory> _result = new ArrayList<UserQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserQuestionHistory _item;
        final QuestionPackage _tmpQuestion_package;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfQuestionPackage);
        _tmpQuestion_package = converters.jsonToQuestionPackage(_tmp);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserQuestionHistory(_tmpQuestion_package,_tmpModule,_tmpLesson,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same paging and ordering as the module-free overload, restricted to rows whose module column
   * equals the argument.
   */
  public List<UserQuestionHistory> userMasteryQuestionHistory(final String module, int offset,
      int limit) {
    final String _sql = "SELECT * from user_question_history where module = ? order by isMastered asc, totalIncorrect limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null module binds NULL, and `module = NULL` matches no row, so the page comes back empty.
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    // With the module at index 1, limit moves to index 2 and offset to index 3; the indices follow
    // the placeholder order in the SQL, not the Java parameter order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserQuestionHistory> _result = new ArrayList<UserQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserQuestionHistory _item;
        final QuestionPackage _tmpQuestion_package;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfQuestionPackage);
        _tmpQuestion_package = converters.jsonToQuestionPackage(_tmp);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final String _tmpLesson;
        _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserQuestionHistory(_tmpQuestion_package,_tmpModule,_tmpLesson,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns vocabulary exercise tallies with isSynced 0, restoring the word exercise from its JSON
   * column.
   */
  public List<UserVocabQuestionHistory> unsyncdUserVocabQuestionHistory() {
    final String _sql = "SELECT * from vocab_question_history where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordExercise = _cursor.getColumnIndexOrThrow("wordExercise");
      final int _cursorIndexOfWordList = _cursor.getColumnIndexOrThrow("wordList");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserVocabQuestionHistory> _result = new ArrayList<UserVocabQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserVocabQuestionHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final WordExercise _tmpWordExercise;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordExercise);
        // jsonToWordExercise reverses wordExerciseToJson from the insertion adapter.
        _tmpWordExercise = converters.jsonToWordExercise(_tmp);
        final String _tmpWordList;
        _tmpWordList = _cursor.getString(_cursorIndexOfWordList);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserVocabQuestionHistory(_tmpId,_tmpWordExercise,_tmpWordList,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite the parameter name, the value is compared with the id column; null returns an empty
   * list.
   */
  public List<UserVocabQuestionHistory> userVocabQuestionHistory(final String questionPackage) {
    // One placeholder, for the id; a matching row is returned as a one-element list when id values
    // are unique.
    final String _sql = "SELECT * from vocab_question_history where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (questionPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionPackage);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordExercise = _cursor.getColumnIndexOrThrow("wordExercise");
      final int _cursorIndexOfWordList = _cursor.getColumnIndexOrThrow("wordList");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserVocabQuestionHistory> _result = new ArrayList<UserVocabQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserVocabQuestionHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final WordExercise _tmpWordExercise;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordExercise);
        _tmpWordExercise = converters.jsonToWordExercise(_tmp);
        final String _tmpWordList;
        _tmpWordList = _cursor.getString(_cursorIndexOfWordList);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserVocabQuestionHistory(_tmpId,_tmpWordExercise,_tmpWordList,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of vocabulary tallies, unmastered exercises first and fewer incorrect answers
   * first within each mastery value.
   */
  public List<UserVocabQuestionHistory> userVocabQuestionHistory(int offset, int limit) {
    final String _sql = "SELECT * from vocab_question_history order by isMastered asc, totalIncorrect limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit binds to index 1 and offset to index 2 to follow LIMIT ? OFFSET ?; for example offset
    // 0 and limit 5 returns the first five rows in the sort order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordExercise = _cursor.getColumnIndexOrThrow("wordExercise");
      final int _cursorIndexOfWordList = _cursor.getColumnIndexOrThrow("wordList");
      final int _cursorIndexOfIsMastered = _cursor.getColumnIndexOrThrow("isMastered");
      final int _cursorIndexOfTotalCorrect = _cursor.getColumnIndexOrThrow("totalCorrect");
      final int _cursorIndexOfTotalIncorrect = _cursor.getColumnIndexOrThrow("totalIncorrect");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<UserVocabQuestionHistory> _result = new ArrayList<UserVocabQuestionHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserVocabQuestionHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final WordExercise _tmpWordExercise;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWordExercise);
        _tmpWordExercise = converters.jsonToWordExercise(_tmp);
        final String _tmpWordList;
        _tmpWordList = _cursor.getString(_cursorIndexOfWordList);
        final boolean _tmpIsMastered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMastered);
        _tmpIsMastered = _tmp_1 != 0;
        final int _tmpTotalCorrect;
        _tmpTotalCorrect = _cursor.getInt(_cursorIndexOfTotalCorrect);
        final int _tmpTotalIncorrect;
        _tmpTotalIncorrect = _cursor.getInt(_cursorIndexOfTotalIncorrect);
        final boolean _tmpSynced;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_2 != 0;
        _item = new UserVocabQuestionHistory(_tmpId,_tmpWordExercise,_tmpWordList,_tmpIsMastered,_tmpTotalCorrect,_tmpTotalIncorrect,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns audio answers with isSynced 0, parsing both the question package and the lesson back
   * into objects.
   */
  public List<RawUserAudioAnswerHistory> unsyncdRawUserAudioAnswer() {
    final String _sql = "SELECT * from raw_user_audio_answer where isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfQuestionPackage = _cursor.getColumnIndexOrThrow("question_package");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfLesson = _cursor.getColumnIndexOrThrow("lesson");
      final int _cursorIndexOfAudioFile = _cursor.getColumnIndexOrThrow("audioFile");
      final int _cursorIndexOfIsRepeatQuestion = _cursor.getColumnIndexOrThrow("isRepeatQuestion");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final List<RawUserAudioAnswerHistory> _result = new ArrayList<RawUserAudioAnswerHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RawUserAudioAnswerHistory _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final QuestionPackage _tmpQuestion_package;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfQuestionPackage);
        // question_package is parsed as JSON here, unlike the raw answer table where it stays a
        // plain string.
        _tmpQuestion_package = converters.jsonToQuestionPackage(_tmp);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final Lesson _tmpLesson;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLesson);
        // The lesson column goes through jsonToLesson, paired with lessonToJson on the write side.
        _tmpLesson = converters.jsonToLesson(_tmp_1);
        final String _tmpAudioFile;
        _tmpAudioFile = _cursor.getString(_cursorIndexOfAudioFile);
        final boolean _tmpIsRepeatQuestion;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRepeatQuestion);
        _tmpIsRepeatQuestion = _tmp_2 != 0;
        final boolean _tmpSynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_3 != 0;
        // The constructor order (id, package, answer, lesson, audio file, repeat flag, synced)
        // matches the insert column list, so the restored object mirrors what add stored.
        _item = new RawUserAudioAnswerHistory(_tmpId,_tmpQuestion_package,_tmpAnswer,_tmpLesson,_tmpAudioFile,_tmpIsRepeatQuestion,_tmpSynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
