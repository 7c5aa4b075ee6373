/*
 * Builds and opens the SQLite store behind the abstract GarbeTiaDatabase, using the Room library:
 * it supplies the open helper, the invalidation tracker, a bulk wipe of every table and one lazily
 * created access object per group of tables. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates all 25 tables on a fresh file, checks each existing table against the expected layout
 * after a migration, and on every open hands the connection to the base class before running
 * registered callbacks. The 13 volatile fields hold the access objects; each is built on first
 * request with this database and reused after that. The same 25 table names appear in
 * createAllTables, dropAllTables, validateMigration, createInvalidationTracker and clearAllTables,
 * and those five lists must stay in step when a table is added, renamed or removed.
 */
package com.garbetia.app.core.cache.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garbetia.app.core.cache.database.dao.ConversationPackageDao;
import com.garbetia.app.core.cache.database.dao.ConversationPackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.CourseDao;
import com.garbetia.app.core.cache.database.dao.CourseDao_Impl;
import com.garbetia.app.core.cache.database.dao.ExercisePackageDao;
import com.garbetia.app.core.cache.database.dao.ExercisePackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.FileURLCacheDao;
import com.garbetia.app.core.cache.database.dao.FileURLCacheDao_Impl;
import com.garbetia.app.core.cache.database.dao.GrammarReviewDao;
import com.garbetia.app.core.cache.database.dao.GrammarReviewDao_Impl;
import com.garbetia.app.core.cache.database.dao.PhonicsReviewDao;
import com.garbetia.app.core.cache.database.dao.PhonicsReviewDao_Impl;
import com.garbetia.app.core.cache.database.dao.PitstopPackageDao;
import com.garbetia.app.core.cache.database.dao.PitstopPackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.SentencePackageDao;
import com.garbetia.app.core.cache.database.dao.SentencePackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.StoriesByLessonPackageDao;
import com.garbetia.app.core.cache.database.dao.StoriesByLessonPackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.StoryDetailsDao;
import com.garbetia.app.core.cache.database.dao.StoryDetailsDao_Impl;
import com.garbetia.app.core.cache.database.dao.TrackingDao;
import com.garbetia.app.core.cache.database.dao.TrackingDao_Impl;
import com.garbetia.app.core.cache.database.dao.WordExercisePackageDao;
import com.garbetia.app.core.cache.database.dao.WordExercisePackageDao_Impl;
import com.garbetia.app.core.cache.database.dao.WordListPackageDao;
import com.garbetia.app.core.cache.database.dao.WordListPackageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class; each abstract accessor of GarbeTiaDatabase is answered with a matching
 * _Impl access object built on demand, and the schema hooks below define what a version 5 database
 * must contain. Unchecked and deprecation warnings are suppressed for the whole class, so new code
 * added here gets no such warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GarbeTiaDatabase_Impl extends GarbeTiaDatabase {
  // Cached access object returned by storyDetailsDao(); null until the first call. It is volatile
  // so the unlocked first read in the accessor sees either null or a fully built object, never a
  // half-published one, which lets later calls skip the lock.
  private volatile StoryDetailsDao _storyDetailsDao;

  // Holds the FileURLCacheDao_Impl built by fileURLCacheDao(); stays null until that accessor runs
  // once, then is reused for the life of this database object.
  private volatile FileURLCacheDao _fileURLCacheDao;

  // Holds the CourseDao_Impl built by courseDao(); the same lazy, lock-guarded creation as the
  // other access-object fields applies.
  private volatile CourseDao _courseDao;

  // Holds the SentencePackageDao_Impl built by sentencePackageDao(); null before the first call,
  // never reset afterwards by any code in this class.
  private volatile SentencePackageDao _sentencePackageDao;

  // Holds the ConversationPackageDao_Impl built by conversationPackageDao(); created at most once
  // per database object because creation happens under the lock on this.
  private volatile ConversationPackageDao _conversationPackageDao;

  // Holds the ExercisePackageDao_Impl built by exercisePackageDao(); read without the lock on the
  // fast path, so it must stay volatile.
  private volatile ExercisePackageDao _exercisePackageDao;

  // Holds the PhonicsReviewDao_Impl built by phonicsReviewDao(); filled on first request and
  // returned unchanged on every later one.
  private volatile PhonicsReviewDao _phonicsReviewDao;

  // Holds the GrammarReviewDao_Impl built by grammarReviewDao(); follows the same check, lock,
  // re-check creation as its neighbours.
  private volatile GrammarReviewDao _grammarReviewDao;

  // Holds the StoriesByLessonPackageDao_Impl; its accessor is named storiesByLessonDao(), so the
  // field and method names differ and a search by one name will not find the other.
  private volatile StoriesByLessonPackageDao _storiesByLessonPackageDao;

  // Holds the WordListPackageDao_Impl built by wordListPackageDao(); null until first use.
  private volatile WordListPackageDao _wordListPackageDao;

  // Holds the WordExercisePackageDao_Impl built by wordExercisePackageDao(); null until first use.
  private volatile WordExercisePackageDao _wordExercisePackageDao;

  // Holds the PitstopPackageDao_Impl built by pitstopPackageDao(); null until first use.
  private volatile PitstopPackageDao _pitstopPackageDao;

  // Holds the TrackingDao_Impl built by trackingDao(); null until first use, then shared by every
  // caller of that accessor on this database object.
  private volatile TrackingDao _trackingDao;

  // Room calls this while the database object is being set up; the helper it returns does no disk
  // work yet, and the file is opened, created or migrated only when a readable or writable
  // database is first requested, which is when the delegate hooks below run.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's schema version is 5; RoomOpenHelper compares it with the file's stored
    // version to pick create, migrate or plain open. The first string after the delegate is the
    // identity hash, the same one createAllTables writes into room_master_table; the helper
    // compares the stored hash with the hashes given here when it opens an existing file, so a
    // changed table layout needs a new version and hash together or opening an old file will not
    // pass that check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs only for a brand-new file. Every statement uses IF NOT EXISTS, so a table that is
      // already present keeps its current layout and rows instead of failing the create. Column
      // order here is the order SQLite stores, but validation compares by column name, so order
      // alone does not matter to the checks below.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Story text and images are kept as TEXT columns keyed by a text id; bookmarked is a NOT
        // NULL INTEGER, so an insert must always give it a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story_detail` (`bookmarked` INTEGER NOT NULL, `id` TEXT NOT NULL, `images` TEXT NOT NULL, `paragraphs` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Maps a fileKey to a localPath with one row per key; inserting a key that is already
        // stored breaks the primary key unless the access object uses a conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_url_cache` (`fileKey` TEXT NOT NULL, `localPath` TEXT NOT NULL, PRIMARY KEY(`fileKey`))");
        // The widest table, 20 columns with lessonId as the only primary key. Display names,
        // pitstopId and details may be NULL, while status, module, preReq and all integer flags
        // and counters are NOT NULL; the validation of this table expects exactly these
        // nullabilities.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lessons` (`status` TEXT NOT NULL, `unlockStatus` INTEGER NOT NULL, `lessonOrder` INTEGER NOT NULL, `isBonus` INTEGER NOT NULL, `displayName` TEXT, `displayNumber` INTEGER NOT NULL, `eAfterCompletionName` TEXT, `localAfterCompletionName` TEXT, `isPitstop` INTEGER NOT NULL, `pitstopId` TEXT, `module` TEXT NOT NULL, `isPreTestMandatory` INTEGER NOT NULL, `lessonId` TEXT NOT NULL, `eName` TEXT, `localName` TEXT, `details` TEXT, `wordListType` INTEGER NOT NULL, `showInPath` INTEGER NOT NULL, `isRecommended` INTEGER NOT NULL, `preReq` TEXT NOT NULL, PRIMARY KEY(`lessonId`))");
        // Both status columns are nullable INTEGERs, so a lesson row can exist with no cache state
        // recorded yet; one row per lessonId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_cache_status` (`lessonId` TEXT NOT NULL, `videoCacheStatus` INTEGER, `cacheStatus` INTEGER, PRIMARY KEY(`lessonId`))");
        // This and the following eight tables share one shape: a text id as primary key plus a
        // single NOT NULL TEXT payload column whose name differs per table, such as sentences,
        // conversation or exercises.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_package` (`id` TEXT NOT NULL, `sentences` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation_package` (`id` TEXT NOT NULL, `conversation` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exercise_package` (`id` TEXT NOT NULL, `questionPackages` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // phonics_review and grammar_review have identical column sets (id, review); only the
        // table name tells them apart, so queries must name the right table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phonics_review` (`id` TEXT NOT NULL, `review` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `grammar_review` (`id` TEXT NOT NULL, `review` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stories_package` (`id` TEXT NOT NULL, `stories` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_list_package` (`id` TEXT NOT NULL, `listOfWords` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_exercise_package` (`id` TEXT NOT NULL, `exercises` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The pitstop payload column is called wordLists, distinct from listOfWords in
        // word_list_package; both are NOT NULL TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pitstop_package` (`id` TEXT NOT NULL, `wordLists` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // First of the history tables that carry an isSynced NOT NULL INTEGER; bookmarkedAt and
        // lessonId are optional, while sortPhrase must always be filled alongside phrase.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phrase_history` (`id` TEXT NOT NULL, `phrase` TEXT NOT NULL, `bookmarked` INTEGER NOT NULL, `bookmarkedAt` TEXT, `lessonId` TEXT, `sortPhrase` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Same set of columns as phrase_history but with word and sortWord, written in a different
        // order; since validation goes by name, the order difference has no effect on checks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_history` (`id` TEXT NOT NULL, `word` TEXT NOT NULL, `sortWord` TEXT NOT NULL, `bookmarked` INTEGER NOT NULL, `bookmarkedAt` TEXT, `lessonId` TEXT, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Progress record per id for a word list; currentComponent, currentSubComponent and
        // isComplete are nullable, so a row can exist before any progress is stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wordlist_history` (`id` TEXT NOT NULL, `wordListId` TEXT NOT NULL, `lessonId` TEXT, `currentComponent` TEXT, `currentSubComponent` TEXT, `isComplete` INTEGER, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Both card columns are nullable, so a row may hold only a sound card, only a letter card,
        // or neither.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phoneme_card_history` (`id` TEXT NOT NULL, `soundCard` TEXT, `letterCard` TEXT, `bookmarked` INTEGER NOT NULL, `bookmarkedAt` TEXT, `lessonId` TEXT, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Eight columns; level and sortLevel are both required, next to the same bookmark and sync
        // columns as the other history tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phonics_story_history` (`id` TEXT NOT NULL, `story` TEXT NOT NULL, `level` TEXT NOT NULL, `sortLevel` TEXT NOT NULL, `bookmarked` INTEGER NOT NULL, `bookmarkedAt` TEXT, `lessonId` TEXT, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Mirrors wordlist_history except that lessonId is NOT NULL here and there is no
        // wordListId column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_history` (`id` TEXT NOT NULL, `lessonId` TEXT NOT NULL, `currentComponent` TEXT, `currentSubComponent` TEXT, `isComplete` INTEGER, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Per-answer log keyed by a text id; lesson is nullable here, unlike in
        // raw_user_audio_answer, and isPretest exists only in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_user_answer` (`id` TEXT NOT NULL, `question_package` TEXT NOT NULL, `answer` TEXT NOT NULL, `lesson` TEXT, `isCorrect` INTEGER NOT NULL, `isRepeatQuestion` INTEGER NOT NULL, `isPretest` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Seven columns; lesson and audioFile are NOT NULL, so an audio answer cannot be stored
        // without both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_user_audio_answer` (`id` TEXT NOT NULL, `question_package` TEXT NOT NULL, `answer` TEXT NOT NULL, `lesson` TEXT NOT NULL, `audioFile` TEXT NOT NULL, `isRepeatQuestion` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is question_package rather than id, so at most one row exists per
        // question package, holding running totalCorrect and totalIncorrect counts and an
        // isMastered flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_question_history` (`question_package` TEXT NOT NULL, `module` TEXT, `lesson` TEXT NOT NULL, `isMastered` INTEGER NOT NULL, `totalCorrect` INTEGER NOT NULL, `totalIncorrect` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`question_package`))");
        // Ten columns, ending with a nullable pitstopId; wordList and lesson are nullable, while
        // template, word and answer are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_vocab_user_answer` (`id` TEXT NOT NULL, `wordList` TEXT, `template` TEXT NOT NULL, `lesson` TEXT, `word` TEXT NOT NULL, `answer` TEXT NOT NULL, `isCorrect` INTEGER NOT NULL, `isRepeatQuestion` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `pitstopId` TEXT, PRIMARY KEY(`id`))");
        // Keyed by id, with required wordExercise and wordList columns plus the same mastery
        // counters as user_question_history.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vocab_question_history` (`id` TEXT NOT NULL, `wordExercise` TEXT NOT NULL, `wordList` TEXT NOT NULL, `isMastered` INTEGER NOT NULL, `totalCorrect` INTEGER NOT NULL, `totalIncorrect` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // One row per lessonId holding a required components TEXT value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lessons_completion_status` (`lessonId` TEXT NOT NULL, `components` TEXT NOT NULL, PRIMARY KEY(`lessonId`))");
        // Bookkeeping table the helper reads on open to find the stored identity hash; it is
        // outside the 25 entity tables and is not dropped or cleared by the methods below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed primary key means running this again overwrites the single
        // row instead of adding a second one. The hash string must equal the identity hash passed
        // to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f1ae1fb631c2a38f8267960db2227bae\")");
      }

      // Removes every entity table; the library calls this before createAllTables when it rebuilds
      // the file destructively. room_master_table is left alone because createAllTables rewrites
      // its row anyway.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run on a partially built file without failing on a missing table. No
        // table declares foreign keys, so the drop order among these 25 has no effect.
        _db.execSQL("DROP TABLE IF EXISTS `story_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `file_url_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `lessons`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_cache_status`");
        _db.execSQL("DROP TABLE IF EXISTS `sentence_package`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation_package`");
        _db.execSQL("DROP TABLE IF EXISTS `exercise_package`");
        _db.execSQL("DROP TABLE IF EXISTS `phonics_review`");
        _db.execSQL("DROP TABLE IF EXISTS `grammar_review`");
        _db.execSQL("DROP TABLE IF EXISTS `stories_package`");
        _db.execSQL("DROP TABLE IF EXISTS `word_list_package`");
        _db.execSQL("DROP TABLE IF EXISTS `word_exercise_package`");
        _db.execSQL("DROP TABLE IF EXISTS `pitstop_package`");
        _db.execSQL("DROP TABLE IF EXISTS `phrase_history`");
        _db.execSQL("DROP TABLE IF EXISTS `word_history`");
        _db.execSQL("DROP TABLE IF EXISTS `wordlist_history`");
        _db.execSQL("DROP TABLE IF EXISTS `phoneme_card_history`");
        _db.execSQL("DROP TABLE IF EXISTS `phonics_story_history`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_history`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_user_answer`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_user_audio_answer`");
        _db.execSQL("DROP TABLE IF EXISTS `user_question_history`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_vocab_user_answer`");
        _db.execSQL("DROP TABLE IF EXISTS `vocab_question_history`");
        _db.execSQL("DROP TABLE IF EXISTS `lessons_completion_status`");
      }

      // Called by the helper only after createAllTables on a new file; it forwards to each
      // callback registered on the database builder, in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null when none were registered, so the loop is skipped in that
        // case; indexing with a cached size avoids creating an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, fresh or existing. The base class's database reference is stored and
      // the invalidation tracker is bound to this connection before any user callback runs, so a
      // callback's onOpen already finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is the base class field that later transaction and query calls go through;
        // leaving it unset would leave the base class without a connection.
        mDatabase = _db;
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker; it must happen before callbacks so writes they make are
        // noticed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations on an existing file. For each of the 25 tables it builds the
      // expected layout, reads the real one from the file and throws IllegalStateException at the
      // first mismatch, naming the table, its model class and both layouts. A failed check stops
      // the open, so a migration must leave every table exactly as createAllTables would make it.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Map capacity equals the column count (4 here); it is only a sizing hint, and the key set
        // must hold every column name the table has, no more and no fewer.
        final HashMap<String, TableInfo.Column> _columnsStoryDetail = new HashMap<String, TableInfo.Column>(4);
        // TableInfo.Column takes name, type affinity, notNull and primary key position; 0 means
        // not part of the key, and id below gets 1 as the sole key column.
        _columnsStoryDetail.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsStoryDetail.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStoryDetail.put("images", new TableInfo.Column("images", "TEXT", true, 0));
        _columnsStoryDetail.put("paragraphs", new TableInfo.Column("paragraphs", "TEXT", true, 0));
        // Both sets are empty because no table declares foreign keys or indices; an existing table
        // that gained an index or foreign key would therefore not match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryDetail = new TableInfo("story_detail", _columnsStoryDetail, _foreignKeysStoryDetail, _indicesStoryDetail);
        // Reads the columns, keys and indices the file actually has for story_detail; a missing
        // table yields a layout with no columns, which then fails the comparison.
        final TableInfo _existingStoryDetail = TableInfo.read(_db, "story_detail");
        // Equality covers table name, every column's type, nullability and key position, and the
        // foreign keys; any difference throws, and the message prints the expected and found
        // layouts so they can be compared by eye.
        if (!_infoStoryDetail.equals(_existingStoryDetail)) {
          throw new IllegalStateException("Migration didn't properly handle story_detail(com.garbetia.app.core.cache.models.StoryDetailResponse).\n"
                  + " Expected:\n" + _infoStoryDetail + "\n"
                  + " Found:\n" + _existingStoryDetail);
        }
        // Same check for file_url_cache: two columns, fileKey at key position 1 and localPath
        // required.
        final HashMap<String, TableInfo.Column> _columnsFileUrlCache = new HashMap<String, TableInfo.Column>(2);
        _columnsFileUrlCache.put("fileKey", new TableInfo.Column("fileKey", "TEXT", true, 1));
        _columnsFileUrlCache.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileUrlCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileUrlCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileUrlCache = new TableInfo("file_url_cache", _columnsFileUrlCache, _foreignKeysFileUrlCache, _indicesFileUrlCache);
        final TableInfo _existingFileUrlCache = TableInfo.read(_db, "file_url_cache");
        if (!_infoFileUrlCache.equals(_existingFileUrlCache)) {
          throw new IllegalStateException("Migration didn't properly handle file_url_cache(com.garbetia.app.core.cache.models.FileURLCache).\n"
                  + " Expected:\n" + _infoFileUrlCache + "\n"
                  + " Found:\n" + _existingFileUrlCache);
        }
        // Example of a failure: a file whose lessons table was built without preReq reads back
        // with 19 columns, the 20 expected here do not match, equals returns false, and the open
        // stops with both layouts printed.
        final HashMap<String, TableInfo.Column> _columnsLessons = new HashMap<String, TableInfo.Column>(20);
        _columnsLessons.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsLessons.put("unlockStatus", new TableInfo.Column("unlockStatus", "INTEGER", true, 0));
        _columnsLessons.put("lessonOrder", new TableInfo.Column("lessonOrder", "INTEGER", true, 0));
        _columnsLessons.put("isBonus", new TableInfo.Column("isBonus", "INTEGER", true, 0));
        // displayName is declared nullable (notNull false), matching the TEXT column without NOT
        // NULL in createAllTables; flipping either side alone makes validation fail.
        _columnsLessons.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsLessons.put("displayNumber", new TableInfo.Column("displayNumber", "INTEGER", true, 0));
        _columnsLessons.put("eAfterCompletionName", new TableInfo.Column("eAfterCompletionName", "TEXT", false, 0));
        _columnsLessons.put("localAfterCompletionName", new TableInfo.Column("localAfterCompletionName", "TEXT", false, 0));
        _columnsLessons.put("isPitstop", new TableInfo.Column("isPitstop", "INTEGER", true, 0));
        _columnsLessons.put("pitstopId", new TableInfo.Column("pitstopId", "TEXT", false, 0));
        _columnsLessons.put("module", new TableInfo.Column("module", "TEXT", true, 0));
        _columnsLessons.put("isPreTestMandatory", new TableInfo.Column("isPreTestMandatory", "INTEGER", true, 0));
        // lessonId is the only column with key position 1 in this table, matching PRIMARY
        // KEY(`lessonId`).
        _columnsLessons.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 1));
        _columnsLessons.put("eName", new TableInfo.Column("eName", "TEXT", false, 0));
        _columnsLessons.put("localName", new TableInfo.Column("localName", "TEXT", false, 0));
        _columnsLessons.put("details", new TableInfo.Column("details", "TEXT", false, 0));
        _columnsLessons.put("wordListType", new TableInfo.Column("wordListType", "INTEGER", true, 0));
        _columnsLessons.put("showInPath", new TableInfo.Column("showInPath", "INTEGER", true, 0));
        _columnsLessons.put("isRecommended", new TableInfo.Column("isRecommended", "INTEGER", true, 0));
        _columnsLessons.put("preReq", new TableInfo.Column("preReq", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessons = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessons = new TableInfo("lessons", _columnsLessons, _foreignKeysLessons, _indicesLessons);
        final TableInfo _existingLessons = TableInfo.read(_db, "lessons");
        if (!_infoLessons.equals(_existingLessons)) {
          throw new IllegalStateException("Migration didn't properly handle lessons(com.garbetia.app.core.cache.models.Lesson).\n"
                  + " Expected:\n" + _infoLessons + "\n"
                  + " Found:\n" + _existingLessons);
        }
        // Both status columns are expected nullable; a migration that adds them as NOT NULL would
        // fail here even though the data fits.
        final HashMap<String, TableInfo.Column> _columnsLessonCacheStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsLessonCacheStatus.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 1));
        _columnsLessonCacheStatus.put("videoCacheStatus", new TableInfo.Column("videoCacheStatus", "INTEGER", false, 0));
        _columnsLessonCacheStatus.put("cacheStatus", new TableInfo.Column("cacheStatus", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonCacheStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonCacheStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonCacheStatus = new TableInfo("lesson_cache_status", _columnsLessonCacheStatus, _foreignKeysLessonCacheStatus, _indicesLessonCacheStatus);
        final TableInfo _existingLessonCacheStatus = TableInfo.read(_db, "lesson_cache_status");
        if (!_infoLessonCacheStatus.equals(_existingLessonCacheStatus)) {
          throw new IllegalStateException("Migration didn't properly handle lesson_cache_status(com.garbetia.app.core.cache.models.LessonCacheStatus).\n"
                  + " Expected:\n" + _infoLessonCacheStatus + "\n"
                  + " Found:\n" + _existingLessonCacheStatus);
        }
        // From here through pitstop_package each check expects exactly id (key position 1) plus
        // one required TEXT column, matching the shared shape of those tables.
        final HashMap<String, TableInfo.Column> _columnsSentencePackage = new HashMap<String, TableInfo.Column>(2);
        _columnsSentencePackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSentencePackage.put("sentences", new TableInfo.Column("sentences", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSentencePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSentencePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSentencePackage = new TableInfo("sentence_package", _columnsSentencePackage, _foreignKeysSentencePackage, _indicesSentencePackage);
        final TableInfo _existingSentencePackage = TableInfo.read(_db, "sentence_package");
        if (!_infoSentencePackage.equals(_existingSentencePackage)) {
          throw new IllegalStateException("Migration didn't properly handle sentence_package(com.garbetia.app.core.cache.models.SentencePackage).\n"
                  + " Expected:\n" + _infoSentencePackage + "\n"
                  + " Found:\n" + _existingSentencePackage);
        }
        final HashMap<String, TableInfo.Column> _columnsConversationPackage = new HashMap<String, TableInfo.Column>(2);
        _columnsConversationPackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsConversationPackage.put("conversation", new TableInfo.Column("conversation", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversationPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversationPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConversationPackage = new TableInfo("conversation_package", _columnsConversationPackage, _foreignKeysConversationPackage, _indicesConversationPackage);
        final TableInfo _existingConversationPackage = TableInfo.read(_db, "conversation_package");
        if (!_infoConversationPackage.equals(_existingConversationPackage)) {
          throw new IllegalStateException("Migration didn't properly handle conversation_package(com.garbetia.app.core.cache.models.ConversationPackage).\n"
                  + " Expected:\n" + _infoConversationPackage + "\n"
                  + " Found:\n" + _existingConversationPackage);
        }
        final HashMap<String, TableInfo.Column> _columnsExercisePackage = new HashMap<String, TableInfo.Column>(2);
        _columnsExercisePackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsExercisePackage.put("questionPackages", new TableInfo.Column("questionPackages", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExercisePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExercisePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExercisePackage = new TableInfo("exercise_package", _columnsExercisePackage, _foreignKeysExercisePackage, _indicesExercisePackage);
        final TableInfo _existingExercisePackage = TableInfo.read(_db, "exercise_package");
        if (!_infoExercisePackage.equals(_existingExercisePackage)) {
          throw new IllegalStateException("Migration didn't properly handle exercise_package(com.garbetia.app.core.cache.models.ExercisePackage).\n"
                  + " Expected:\n" + _infoExercisePackage + "\n"
                  + " Found:\n" + _existingExercisePackage);
        }
        // phonics_review and grammar_review are checked separately with identical column maps;
        // only the table name and the model class in the message differ.
        final HashMap<String, TableInfo.Column> _columnsPhonicsReview = new HashMap<String, TableInfo.Column>(2);
        _columnsPhonicsReview.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhonicsReview.put("review", new TableInfo.Column("review", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonicsReview = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonicsReview = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhonicsReview = new TableInfo("phonics_review", _columnsPhonicsReview, _foreignKeysPhonicsReview, _indicesPhonicsReview);
        final TableInfo _existingPhonicsReview = TableInfo.read(_db, "phonics_review");
        if (!_infoPhonicsReview.equals(_existingPhonicsReview)) {
          throw new IllegalStateException("Migration didn't properly handle phonics_review(com.garbetia.app.core.cache.models.PhonicsReviewPackage).\n"
                  + " Expected:\n" + _infoPhonicsReview + "\n"
                  + " Found:\n" + _existingPhonicsReview);
        }
        final HashMap<String, TableInfo.Column> _columnsGrammarReview = new HashMap<String, TableInfo.Column>(2);
        _columnsGrammarReview.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsGrammarReview.put("review", new TableInfo.Column("review", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGrammarReview = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGrammarReview = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGrammarReview = new TableInfo("grammar_review", _columnsGrammarReview, _foreignKeysGrammarReview, _indicesGrammarReview);
        final TableInfo _existingGrammarReview = TableInfo.read(_db, "grammar_review");
        if (!_infoGrammarReview.equals(_existingGrammarReview)) {
          throw new IllegalStateException("Migration didn't properly handle grammar_review(com.garbetia.app.core.cache.models.GrammarReviewPackage).\n"
                  + " Expected:\n" + _infoGrammarReview + "\n"
                  + " Found:\n" + _existingGrammarReview);
        }
        final HashMap<String, TableInfo.Column> _columnsStoriesPackage = new HashMap<String, TableInfo.Column>(2);
        _columnsStoriesPackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStoriesPackage.put("stories", new TableInfo.Column("stories", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoriesPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoriesPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoriesPackage = new TableInfo("stories_package", _columnsStoriesPackage, _foreignKeysStoriesPackage, _indicesStoriesPackage);
        final TableInfo _existingStoriesPackage = TableInfo.read(_db, "stories_package");
        if (!_infoStoriesPackage.equals(_existingStoriesPackage)) {
          throw new IllegalStateException("Migration didn't properly handle stories_package(com.garbetia.app.core.cache.models.StoriesPackage).\n"
                  + " Expected:\n" + _infoStoriesPackage + "\n"
                  + " Found:\n" + _existingStoriesPackage);
        }
        final HashMap<String, TableInfo.Column> _columnsWordListPackage = new HashMap<String, TableInfo.Column>(2);
        _columnsWordListPackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsWordListPackage.put("listOfWords", new TableInfo.Column("listOfWords", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordListPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordListPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordListPackage = new TableInfo("word_list_package", _columnsWordListPackage, _foreignKeysWordListPackage, _indicesWordListPackage);
        final TableInfo _existingWordListPackage = TableInfo.read(_db, "word_list_package");
        if (!_infoWordListPackage.equals(_existingWordListPackage)) {
          throw new IllegalStateException("Migration didn't properly handle word_list_package(com.garbetia.app.core.cache.models.WordListPackage).\n"
                  + " Expected:\n" + _infoWordListPackage + "\n"
                  + " Found:\n" + _existingWordListPackage);
        }
        final HashMap<String, TableInfo.Column> _columnsWordExercisePackage = new HashMap<String, TableInfo.Column>(2);
        _columnsWordExercisePackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsWordExercisePackage.put("exercises", new TableInfo.Column("exercises", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordExercisePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordExercisePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordExercisePackage = new TableInfo("word_exercise_package", _columnsWordExercisePackage, _foreignKeysWordExercisePackage, _indicesWordExercisePackage);
        final TableInfo _existingWordExercisePackage = TableInfo.read(_db, "word_exercise_package");
        if (!_infoWordExercisePackage.equals(_existingWordExercisePackage)) {
          throw new IllegalStateException("Migration didn't properly handle word_exercise_package(com.garbetia.app.core.cache.models.WordExercisePackage).\n"
                  + " Expected:\n" + _infoWordExercisePackage + "\n"
                  + " Found:\n" + _existingWordExercisePackage);
        }
        final HashMap<String, TableInfo.Column> _columnsPitstopPackage = new HashMap<String, TableInfo.Column>(2);
        _columnsPitstopPackage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPitstopPackage.put("wordLists", new TableInfo.Column("wordLists", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPitstopPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPitstopPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPitstopPackage = new TableInfo("pitstop_package", _columnsPitstopPackage, _foreignKeysPitstopPackage, _indicesPitstopPackage);
        final TableInfo _existingPitstopPackage = TableInfo.read(_db, "pitstop_package");
        if (!_infoPitstopPackage.equals(_existingPitstopPackage)) {
          throw new IllegalStateException("Migration didn't properly handle pitstop_package(com.garbetia.app.core.cache.models.PitstopPackage).\n"
                  + " Expected:\n" + _infoPitstopPackage + "\n"
                  + " Found:\n" + _existingPitstopPackage);
        }
        // Seven columns expected, including sortPhrase as required and bookmarkedAt and lessonId
        // as nullable.
        final HashMap<String, TableInfo.Column> _columnsPhraseHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsPhraseHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhraseHistory.put("phrase", new TableInfo.Column("phrase", "TEXT", true, 0));
        _columnsPhraseHistory.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsPhraseHistory.put("bookmarkedAt", new TableInfo.Column("bookmarkedAt", "TEXT", false, 0));
        _columnsPhraseHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0));
        _columnsPhraseHistory.put("sortPhrase", new TableInfo.Column("sortPhrase", "TEXT", true, 0));
        _columnsPhraseHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhraseHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhraseHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhraseHistory = new TableInfo("phrase_history", _columnsPhraseHistory, _foreignKeysPhraseHistory, _indicesPhraseHistory);
        final TableInfo _existingPhraseHistory = TableInfo.read(_db, "phrase_history");
        if (!_infoPhraseHistory.equals(_existingPhraseHistory)) {
          throw new IllegalStateException("Migration didn't properly handle phrase_history(com.garbetia.app.core.cache.models.PhraseHistory).\n"
                  + " Expected:\n" + _infoPhraseHistory + "\n"
                  + " Found:\n" + _existingPhraseHistory);
        }
        // word_history lists its columns in a different order than phrase_history; since the map
        // is keyed by name, the order of the put calls does not affect the check.
        final HashMap<String, TableInfo.Column> _columnsWordHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsWordHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsWordHistory.put("word", new TableInfo.Column("word", "TEXT", true, 0));
        _columnsWordHistory.put("sortWord", new TableInfo.Column("sortWord", "TEXT", true, 0));
        _columnsWordHistory.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsWordHistory.put("bookmarkedAt", new TableInfo.Column("bookmarkedAt", "TEXT", false, 0));
        _columnsWordHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0));
        _columnsWordHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordHistory = new TableInfo("word_history", _columnsWordHistory, _foreignKeysWordHistory, _indicesWordHistory);
        final TableInfo _existingWordHistory = TableInfo.read(_db, "word_history");
        if (!_infoWordHistory.equals(_existingWordHistory)) {
          throw new IllegalStateException("Migration didn't properly handle word_history(com.garbetia.app.core.cache.models.WordUserHistory).\n"
                  + " Expected:\n" + _infoWordHistory + "\n"
                  + " Found:\n" + _existingWordHistory);
        }
        // isComplete is expected as a nullable INTEGER, so a NOT NULL flag column added by a
        // migration would be rejected.
        final HashMap<String, TableInfo.Column> _columnsWordlistHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsWordlistHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsWordlistHistory.put("wordListId", new TableInfo.Column("wordListId", "TEXT", true, 0));
        _columnsWordlistHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0));
        _columnsWordlistHistory.put("currentComponent", new TableInfo.Column("currentComponent", "TEXT", false, 0));
        _columnsWordlistHistory.put("currentSubComponent", new TableInfo.Column("currentSubComponent", "TEXT", false, 0));
        _columnsWordlistHistory.put("isComplete", new TableInfo.Column("isComplete", "INTEGER", false, 0));
        _columnsWordlistHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordlistHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordlistHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordlistHistory = new TableInfo("wordlist_history", _columnsWordlistHistory, _foreignKeysWordlistHistory, _indicesWordlistHistory);
        final TableInfo _existingWordlistHistory = TableInfo.read(_db, "wordlist_history");
        if (!_infoWordlistHistory.equals(_existingWordlistHistory)) {
          throw new IllegalStateException("Migration didn't properly handle wordlist_history(com.garbetia.app.core.cache.models.WordListHistory).\n"
                  + " Expected:\n" + _infoWordlistHistory + "\n"
                  + " Found:\n" + _existingWordlistHistory);
        }
        // Both card columns must be nullable for this check to pass.
        final HashMap<String, TableInfo.Column> _columnsPhonemeCardHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsPhonemeCardHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhonemeCardHistory.put("soundCard", new TableInfo.Column("soundCard", "TEXT", false, 0));
        _columnsPhonemeCardHistory.put("letterCard", new TableInfo.Column("letterCard", "TEXT", false, 0));
        _columnsPhonemeCardHistory.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsPhonemeCardHistory.put("bookmarkedAt", new TableInfo.Column("bookmarkedAt", "TEXT", false, 0));
        _columnsPhonemeCardHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0));
        _columnsPhonemeCardHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonemeCardHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonemeCardHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhonemeCardHistory = new TableInfo("phoneme_card_history", _columnsPhonemeCardHistory, _foreignKeysPhonemeCardHistory, _indicesPhonemeCardHistory);
        final TableInfo _existingPhonemeCardHistory = TableInfo.read(_db, "phoneme_card_history");
        if (!_infoPhonemeCardHistory.equals(_existingPhonemeCardHistory)) {
          throw new IllegalStateException("Migration didn't properly handle phoneme_card_history(com.garbetia.app.core.cache.models.PhonemeCardHistory).\n"
                  + " Expected:\n" + _infoPhonemeCardHistory + "\n"
                  + " Found:\n" + _existingPhonemeCardHistory);
        }
        // Capacity 8 matches the eight put calls; level and sortLevel must both be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPhonicsStoryHistory = new HashMap<String, TableInfo.Column>(8);
        _columnsPhonicsStoryHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPhonicsStoryHistory.put("story", new TableInfo.Column("story", "TEXT", true, 0));
        _columnsPhonicsStoryHistory.put("level", new TableInfo.Column("level", "TEXT", true, 0));
        _columnsPhonicsStoryHistory.put("sortLevel", new TableInfo.Column("sortLevel", "TEXT", true, 0));
        _columnsPhonicsStoryHistory.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", true, 0));
        _columnsPhonicsStoryHistory.put("bookmarkedAt", new TableInfo.Column("bookmarkedAt", "TEXT", false, 0));
        _columnsPhonicsStoryHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", false, 0));
        _columnsPhonicsStoryHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonicsStoryHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonicsStoryHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhonicsStoryHistory = new TableInfo("phonics_story_history", _columnsPhonicsStoryHistory, _foreignKeysPhonicsStoryHistory, _indicesPhonicsStoryHistory);
        final TableInfo _existingPhonicsStoryHistory = TableInfo.read(_db, "phonics_story_history");
        if (!_infoPhonicsStoryHistory.equals(_existingPhonicsStoryHistory)) {
          throw new IllegalStateException("Migration didn't properly handle phonics_story_history(com.garbetia.app.core.cache.models.PhonicsStoriesHistory).\n"
                  + " Expected:\n" + _infoPhonicsStoryHistory + "\n"
                  + " Found:\n" + _existingPhonicsStoryHistory);
        }
        // lesson_history differs from wordlist_history: lessonId is required here and there is no
        // wordListId.
        final HashMap<String, TableInfo.Column> _columnsLessonHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsLessonHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsLessonHistory.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 0));
        _columnsLessonHistory.put("currentComponent", new TableInfo.Column("currentComponent", "TEXT", false, 0));
        _columnsLessonHistory.put("currentSubComponent", new TableInfo.Column("currentSubComponent", "TEXT", false, 0));
        _columnsLessonHistory.put("isComplete", new TableInfo.Column("isComplete", "INTEGER", false, 0));
        _columnsLessonHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonHistory = new TableInfo("lesson_history", _columnsLessonHistory, _foreignKeysLessonHistory, _indicesLessonHistory);
        final TableInfo _existingLessonHistory = TableInfo.read(_db, "lesson_history");
        if (!_infoLessonHistory.equals(_existingLessonHistory)) {
          throw new IllegalStateException("Migration didn't properly handle lesson_history(com.garbetia.app.core.cache.models.LessonHistory).\n"
                  + " Expected:\n" + _infoLessonHistory + "\n"
                  + " Found:\n" + _existingLessonHistory);
        }
        // isPretest is required here; lesson is the only nullable column in this table.
        final HashMap<String, TableInfo.Column> _columnsRawUserAnswer = new HashMap<String, TableInfo.Column>(8);
        _columnsRawUserAnswer.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRawUserAnswer.put("question_package", new TableInfo.Column("question_package", "TEXT", true, 0));
        _columnsRawUserAnswer.put("answer", new TableInfo.Column("answer", "TEXT", true, 0));
        _columnsRawUserAnswer.put("lesson", new TableInfo.Column("lesson", "TEXT", false, 0));
        _columnsRawUserAnswer.put("isCorrect", new TableInfo.Column("isCorrect", "INTEGER", true, 0));
        _columnsRawUserAnswer.put("isRepeatQuestion", new TableInfo.Column("isRepeatQuestion", "INTEGER", true, 0));
        _columnsRawUserAnswer.put("isPretest", new TableInfo.Column("isPretest", "INTEGER", true, 0));
        _columnsRawUserAnswer.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawUserAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawUserAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawUserAnswer = new TableInfo("raw_user_answer", _columnsRawUserAnswer, _foreignKeysRawUserAnswer, _indicesRawUserAnswer);
        final TableInfo _existingRawUserAnswer = TableInfo.read(_db, "raw_user_answer");
        if (!_infoRawUserAnswer.equals(_existingRawUserAnswer)) {
          throw new IllegalStateException("Migration didn't properly handle raw_user_answer(com.garbetia.app.core.cache.models.RawUserAnswerHistory).\n"
                  + " Expected:\n" + _infoRawUserAnswer + "\n"
                  + " Found:\n" + _existingRawUserAnswer);
        }
        // lesson is NOT NULL in this table, unlike in raw_user_answer, and the check enforces that
        // difference.
        final HashMap<String, TableInfo.Column> _columnsRawUserAudioAnswer = new HashMap<String, TableInfo.Column>(7);
        _columnsRawUserAudioAnswer.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRawUserAudioAnswer.put("question_package", new TableInfo.Column("question_package", "TEXT", true, 0));
        _columnsRawUserAudioAnswer.put("answer", new TableInfo.Column("answer", "TEXT", true, 0));
        _columnsRawUserAudioAnswer.put("lesson", new TableInfo.Column("lesson", "TEXT", true, 0));
        _columnsRawUserAudioAnswer.put("audioFile", new TableInfo.Column("audioFile", "TEXT", true, 0));
        _columnsRawUserAudioAnswer.put("isRepeatQuestion", new TableInfo.Column("isRepeatQuestion", "INTEGER", true, 0));
        _columnsRawUserAudioAnswer.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawUserAudioAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawUserAudioAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawUserAudioAnswer = new TableInfo("raw_user_audio_answer", _columnsRawUserAudioAnswer, _foreignKeysRawUserAudioAnswer, _indicesRawUserAudioAnswer);
        final TableInfo _existingRawUserAudioAnswer = TableInfo.read(_db, "raw_user_audio_answer");
        if (!_infoRawUserAudioAnswer.equals(_existingRawUserAudioAnswer)) {
          throw new IllegalStateException("Migration didn't properly handle raw_user_audio_answer(com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory).\n"
                  + " Expected:\n" + _infoRawUserAudioAnswer + "\n"
                  + " Found:\n" + _existingRawUserAudioAnswer);
        }
        // question_package carries key position 1, so the existing table must be keyed on it
        // rather than on an id column.
        final HashMap<String, TableInfo.Column> _columnsUserQuestionHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsUserQuestionHistory.put("question_package", new TableInfo.Column("question_package", "TEXT", true, 1));
        _columnsUserQuestionHistory.put("module", new TableInfo.Column("module", "TEXT", false, 0));
        _columnsUserQuestionHistory.put("lesson", new TableInfo.Column("lesson", "TEXT", true, 0));
        _columnsUserQuestionHistory.put("isMastered", new TableInfo.Column("isMastered", "INTEGER", true, 0));
        _columnsUserQuestionHistory.put("totalCorrect", new TableInfo.Column("totalCorrect", "INTEGER", true, 0));
        _columnsUserQuestionHistory.put("totalIncorrect", new TableInfo.Column("totalIncorrect", "INTEGER", true, 0));
        _columnsUserQuestionHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserQuestionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserQuestionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserQuestionHistory = new TableInfo("user_question_history", _columnsUserQuestionHistory, _foreignKeysUserQuestionHistory, _indicesUserQuestionHistory);
        final TableInfo _existingUserQuestionHistory = TableInfo.read(_db, "user_question_history");
        if (!_infoUserQuestionHistory.equals(_existingUserQuestionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle user_question_history(com.garbetia.app.core.cache.models.UserQuestionHistory).\n"
                  + " Expected:\n" + _infoUserQuestionHistory + "\n"
                  + " Found:\n" + _existingUserQuestionHistory);
        }
        // Ten expected columns; a file missing the trailing nullable pitstopId fails this check.
        final HashMap<String, TableInfo.Column> _columnsRawVocabUserAnswer = new HashMap<String, TableInfo.Column>(10);
        _columnsRawVocabUserAnswer.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRawVocabUserAnswer.put("wordList", new TableInfo.Column("wordList", "TEXT", false, 0));
        _columnsRawVocabUserAnswer.put("template", new TableInfo.Column("template", "TEXT", true, 0));
        _columnsRawVocabUserAnswer.put("lesson", new TableInfo.Column("lesson", "TEXT", false, 0));
        _columnsRawVocabUserAnswer.put("word", new TableInfo.Column("word", "TEXT", true, 0));
        _columnsRawVocabUserAnswer.put("answer", new TableInfo.Column("answer", "TEXT", true, 0));
        _columnsRawVocabUserAnswer.put("isCorrect", new TableInfo.Column("isCorrect", "INTEGER", true, 0));
        _columnsRawVocabUserAnswer.put("isRepeatQuestion", new TableInfo.Column("isRepeatQuestion", "INTEGER", true, 0));
        _columnsRawVocabUserAnswer.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        _columnsRawVocabUserAnswer.put("pitstopId", new TableInfo.Column("pitstopId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawVocabUserAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawVocabUserAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawVocabUserAnswer = new TableInfo("raw_vocab_user_answer", _columnsRawVocabUserAnswer, _foreignKeysRawVocabUserAnswer, _indicesRawVocabUserAnswer);
        final TableInfo _existingRawVocabUserAnswer = TableInfo.read(_db, "raw_vocab_user_answer");
        if (!_infoRawVocabUserAnswer.equals(_existingRawVocabUserAnswer)) {
          throw new IllegalStateException("Migration didn't properly handle raw_vocab_user_answer(com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory).\n"
                  + " Expected:\n" + _infoRawVocabUserAnswer + "\n"
                  + " Found:\n" + _existingRawVocabUserAnswer);
        }
        // Seven expected columns, with wordExercise and wordList both required.
        final HashMap<String, TableInfo.Column> _columnsVocabQuestionHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsVocabQuestionHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVocabQuestionHistory.put("wordExercise", new TableInfo.Column("wordExercise", "TEXT", true, 0));
        _columnsVocabQuestionHistory.put("wordList", new TableInfo.Column("wordList", "TEXT", true, 0));
        _columnsVocabQuestionHistory.put("isMastered", new TableInfo.Column("isMastered", "INTEGER", true, 0));
        _columnsVocabQuestionHistory.put("totalCorrect", new TableInfo.Column("totalCorrect", "INTEGER", true, 0));
        _columnsVocabQuestionHistory.put("totalIncorrect", new TableInfo.Column("totalIncorrect", "INTEGER", true, 0));
        _columnsVocabQuestionHistory.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVocabQuestionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVocabQuestionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVocabQuestionHistory = new TableInfo("vocab_question_history", _columnsVocabQuestionHistory, _foreignKeysVocabQuestionHistory, _indicesVocabQuestionHistory);
        final TableInfo _existingVocabQuestionHistory = TableInfo.read(_db, "vocab_question_history");
        if (!_infoVocabQuestionHistory.equals(_existingVocabQuestionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle vocab_question_history(com.garbetia.app.core.cache.models.UserVocabQuestionHistory).\n"
                  + " Expected:\n" + _infoVocabQuestionHistory + "\n"
                  + " Found:\n" + _existingVocabQuestionHistory);
        }
        // Last table checked; if every comparison above passes, the method returns normally and
        // the open continues.
        final HashMap<String, TableInfo.Column> _columnsLessonsCompletionStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsLessonsCompletionStatus.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 1));
        _columnsLessonsCompletionStatus.put("components", new TableInfo.Column("components", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonsCompletionStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonsCompletionStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonsCompletionStatus = new TableInfo("lessons_completion_status", _columnsLessonsCompletionStatus, _foreignKeysLessonsCompletionStatus, _indicesLessonsCompletionStatus);
        final TableInfo _existingLessonsCompletionStatus = TableInfo.read(_db, "lessons_completion_status");
        if (!_infoLessonsCompletionStatus.equals(_existingLessonsCompletionStatus)) {
          throw new IllegalStateException("Migration didn't properly handle lessons_completion_status(com.garbetia.app.core.cache.models.LessonCompletionStatus).\n"
                  + " Expected:\n" + _infoLessonsCompletionStatus + "\n"
                  + " Found:\n" + _existingLessonsCompletionStatus);
        }
      }
    }, "f1ae1fb631c2a38f8267960db2227bae", "09e70f7fd77354618315d48b19eb51f2");
    // The open configuration carries the app context, the file name from the builder and the
    // callback built above; with a null name the SQLite helper creates an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the same code works with whichever
    // SQLite helper implementation the app supplies; the returned helper is what the base class
    // keeps for all later access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the 25 tables whose changes the tracker watches; a table left out here is still usable,
  // but observers of it are never told about writes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "story_detail","file_url_cache","lessons","lesson_cache_status","sentence_package","conversation_package","exercise_package","phonics_review","grammar_review","stories_package","word_list_package","word_exercise_package","pitstop_package","phrase_history","word_history","wordlist_history","phoneme_card_history","phonics_story_history","lesson_history","raw_user_answer","raw_user_audio_answer","user_question_history","raw_vocab_user_answer","vocab_question_history","lessons_completion_status");
  }

  // Deletes every row of all 25 entity tables in one transaction; the tables themselves and
  // room_master_table remain.
  @Override
  public void clearAllTables() {
    // Throws when called from the main thread, because the deletes, checkpoint and VACUUM that
    // follow run on the calling thread and can take long.
    super.assertNotMainThread();
    // Opens or creates the file if needed, which may trigger the create, migrate and validate
    // hooks before any delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the base class rather than the raw connection so its transaction bookkeeping
      // stays consistent with these deletes.
      super.beginTransaction();
      // If any delete throws, setTransactionSuccessful is never reached and endTransaction rolls
      // every earlier delete back, so either all tables are emptied or none.
      _db.execSQL("DELETE FROM `story_detail`");
      _db.execSQL("DELETE FROM `file_url_cache`");
      _db.execSQL("DELETE FROM `lessons`");
      _db.execSQL("DELETE FROM `lesson_cache_status`");
      _db.execSQL("DELETE FROM `sentence_package`");
      _db.execSQL("DELETE FROM `conversation_package`");
      _db.execSQL("DELETE FROM `exercise_package`");
      _db.execSQL("DELETE FROM `phonics_review`");
      _db.execSQL("DELETE FROM `grammar_review`");
      _db.execSQL("DELETE FROM `stories_package`");
      _db.execSQL("DELETE FROM `word_list_package`");
      _db.execSQL("DELETE FROM `word_exercise_package`");
      _db.execSQL("DELETE FROM `pitstop_package`");
      _db.execSQL("DELETE FROM `phrase_history`");
      _db.execSQL("DELETE FROM `word_history`");
      _db.execSQL("DELETE FROM `wordlist_history`");
      _db.execSQL("DELETE FROM `phoneme_card_history`");
      _db.execSQL("DELETE FROM `phonics_story_history`");
      _db.execSQL("DELETE FROM `lesson_history`");
      _db.execSQL("DELETE FROM `raw_user_answer`");
      _db.execSQL("DELETE FROM `raw_user_audio_answer`");
      _db.execSQL("DELETE FROM `user_question_history`");
      _db.execSQL("DELETE FROM `raw_vocab_user_answer`");
      _db.execSQL("DELETE FROM `vocab_question_history`");
      _db.execSQL("DELETE FROM `lessons_completion_status`");
      // Marks the batch for commit; the actual commit happens in endTransaction in the finally
      // block.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failed delete, closing the transaction opened above either by commit or
      // rollback.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions are written into the main file;
      // the returned cursor is closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller was already inside an outer
      // transaction, endTransaction above only left the nested level, the check sees a transaction
      // still open, and VACUUM is skipped instead of failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the unlocked volatile read returns at once once the object
  // exists. On first use, if two threads both see null, one takes the lock on this and builds the
  // StoryDetailsDao_Impl; the other enters after it, finds the field set and returns the same
  // instance, so only one is ever stored.
  @Override
  public StoryDetailsDao storyDetailsDao() {
    if (_storyDetailsDao != null) {
      return _storyDetailsDao;
    } else {
      // Locks on the database object itself, the same monitor every accessor in this class uses,
      // so concurrent first calls to different accessors also wait on each other briefly.
      synchronized(this) {
        // The re-check inside the lock is what keeps a second waiting thread from replacing the
        // object the first thread just stored.
        if(_storyDetailsDao == null) {
          _storyDetailsDao = new StoryDetailsDao_Impl(this);
        }
        return _storyDetailsDao;
      }
    }
  }

  // Same lazy pattern as storyDetailsDao(), building one FileURLCacheDao_Impl bound to this
  // database.
  @Override
  public FileURLCacheDao fileURLCacheDao() {
    if (_fileURLCacheDao != null) {
      return _fileURLCacheDao;
    } else {
      synchronized(this) {
        if(_fileURLCacheDao == null) {
          _fileURLCacheDao = new FileURLCacheDao_Impl(this);
        }
        return _fileURLCacheDao;
      }
    }
  }

  // Returns one shared CourseDao_Impl per database object, created on the first call.
  @Override
  public CourseDao courseDao() {
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }

  // Returns one shared SentencePackageDao_Impl, created under the lock on first request.
  @Override
  public SentencePackageDao sentencePackageDao() {
    if (_sentencePackageDao != null) {
      return _sentencePackageDao;
    } else {
      synchronized(this) {
        if(_sentencePackageDao == null) {
          _sentencePackageDao = new SentencePackageDao_Impl(this);
        }
        return _sentencePackageDao;
      }
    }
  }

  // Returns one shared ConversationPackageDao_Impl, created under the lock on first request.
  @Override
  public ConversationPackageDao conversationPackageDao() {
    if (_conversationPackageDao != null) {
      return _conversationPackageDao;
    } else {
      synchronized(this) {
        if(_conversationPackageDao == null) {
          _conversationPackageDao = new ConversationPackageDao_Impl(this);
        }
        return _conversationPackageDao;
      }
    }
  }

  // Returns one shared ExercisePackageDao_Impl, created under the lock on first request.
  @Override
  public ExercisePackageDao exercisePackageDao() {
    if (_exercisePackageDao != null) {
      return _exercisePackageDao;
    } else {
      synchronized(this) {
        if(_exercisePackageDao == null) {
          _exercisePackageDao = new ExercisePackageDao_Impl(this);
        }
        return _exercisePackageDao;
      }
    }
  }

  // Returns one shared PhonicsReviewDao_Impl, created under the lock on first request.
  @Override
  public PhonicsReviewDao phonicsReviewDao() {
    if (_phonicsReviewDao != null) {
      return _phonicsReviewDao;
    } else {
      synchronized(this) {
        if(_phonicsReviewDao == null) {
          _phonicsReviewDao = new PhonicsReviewDao_Impl(this);
        }
        return _phonicsReviewDao;
      }
    }
  }

  // Returns one shared GrammarReviewDao_Impl, created under the lock on first request.
  @Override
  public GrammarReviewDao grammarReviewDao() {
    if (_grammarReviewDao != null) {
      return _grammarReviewDao;
    } else {
      synchronized(this) {
        if(_grammarReviewDao == null) {
          _grammarReviewDao = new GrammarReviewDao_Impl(this);
        }
        return _grammarReviewDao;
      }
    }
  }

  // Answers the superclass method storiesByLessonDao() with a StoriesByLessonPackageDao_Impl
  // stored in _storiesByLessonPackageDao.
  @Override
  public StoriesByLessonPackageDao storiesByLessonDao() {
    if (_storiesByLessonPackageDao != null) {
      return _storiesByLessonPackageDao;
    } else {
      synchronized(this) {
        if(_storiesByLessonPackageDao == null) {
          _storiesByLessonPackageDao = new StoriesByLessonPackageDao_Impl(this);
        }
        return _storiesByLessonPackageDao;
      }
    }
  }

  // Returns one shared WordListPackageDao_Impl, created under the lock on first request.
  @Override
  public WordListPackageDao wordListPackageDao() {
    if (_wordListPackageDao != null) {
      return _wordListPackageDao;
    } else {
      synchronized(this) {
        if(_wordListPackageDao == null) {
          _wordListPackageDao = new WordListPackageDao_Impl(this);
        }
        return _wordListPackageDao;
      }
    }
  }

  // Returns one shared WordExercisePackageDao_Impl, created under the lock on first request.
  @Override
  public WordExercisePackageDao wordExercisePackageDao() {
    if (_wordExercisePackageDao != null) {
      return _wordExercisePackageDao;
    } else {
      synchronized(this) {
        if(_wordExercisePackageDao == null) {
          _wordExercisePackageDao = new WordExercisePackageDao_Impl(this);
        }
        return _wordExercisePackageDao;
      }
    }
  }

  // Returns one shared PitstopPackageDao_Impl, created under the lock on first request.
  @Override
  public PitstopPackageDao pitstopPackageDao() {
    if (_pitstopPackageDao != null) {
      return _pitstopPackageDao;
    } else {
      synchronized(this) {
        if(_pitstopPackageDao == null) {
          _pitstopPackageDao = new PitstopPackageDao_Impl(this);
        }
        return _pitstopPackageDao;
      }
    }
  }

  // Returns one shared TrackingDao_Impl, created under the lock on first request; like every
  // accessor here, the object it returns is bound to this database instance and is not shared with
  // another one.
  @Override
  public TrackingDao trackingDao() {
    if (_trackingDao != null) {
      return _trackingDao;
    } else {
      synchronized(this) {
        if(_trackingDao == null) {
          _trackingDao = new TrackingDao_Impl(this);
        }
        return _trackingDao;
      }
    }
  }
}
