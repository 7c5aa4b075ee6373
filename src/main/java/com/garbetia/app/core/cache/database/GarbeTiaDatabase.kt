/*
 * Defines the app's single Room database: it registers every cached entity (content packages,
 * lessons with their cache and completion status, and the history and answer records) and exposes
 * one DAO accessor per table group. The companion object builds one shared instance lazily, under
 * double-checked locking, from the application context of GarbeTiaApp and the file name in dbName.
 * Callers reach the DAOs through `instance` or `getInstance()`. clearInstance drops the shared
 * reference so that the next access builds a new database, and only then does a changed dbName
 * take effect.
 */
package com.garbetia.app.core.cache.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.garbetia.app.GarbeTiaApp
import com.garbetia.app.core.cache.database.dao.ConversationPackageDao
import com.garbetia.app.core.cache.database.dao.CourseDao
import com.garbetia.app.core.cache.database.dao.ExercisePackageDao
import com.garbetia.app.core.cache.database.dao.FileURLCacheDao
import com.garbetia.app.core.cache.database.dao.GrammarReviewDao
import com.garbetia.app.core.cache.database.dao.PhonicsReviewDao
import com.garbetia.app.core.cache.database.dao.PitstopPackageDao
import com.garbetia.app.core.cache.database.dao.SentencePackageDao
import com.garbetia.app.core.cache.database.dao.StoriesByLessonPackageDao
import com.garbetia.app.core.cache.database.dao.StoryDetailsDao
import com.garbetia.app.core.cache.database.dao.TrackingDao
import com.garbetia.app.core.cache.database.dao.WordExercisePackageDao
import com.garbetia.app.core.cache.database.dao.WordListPackageDao
import com.garbetia.app.core.cache.models.ConversationPackage
import com.garbetia.app.core.cache.models.ExercisePackage
import com.garbetia.app.core.cache.models.FileURLCache
import com.garbetia.app.core.cache.models.GrammarReviewPackage
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.LessonCacheStatus
import com.garbetia.app.core.cache.models.LessonCompletionStatus
import com.garbetia.app.core.cache.models.LessonHistory
import com.garbetia.app.core.cache.models.PhonemeCardHistory
import com.garbetia.app.core.cache.models.PhonicsReviewPackage
import com.garbetia.app.core.cache.models.PhonicsStoriesHistory
import com.garbetia.app.core.cache.models.PhraseHistory
import com.garbetia.app.core.cache.models.PitstopPackage
import com.garbetia.app.core.cache.models.RawUserAnswerHistory
import com.garbetia.app.core.cache.models.RawUserAudioAnswerHistory
import com.garbetia.app.core.cache.models.RawUserVocabAnswerHistory
import com.garbetia.app.core.cache.models.SentencePackage
import com.garbetia.app.core.cache.models.StoriesPackage
import com.garbetia.app.core.cache.models.StoryDetailResponse
import com.garbetia.app.core.cache.models.UserQuestionHistory
import com.garbetia.app.core.cache.models.UserVocabQuestionHistory
import com.garbetia.app.core.cache.models.WordExercisePackage
import com.garbetia.app.core.cache.models.WordListHistory
import com.garbetia.app.core.cache.models.WordListPackage
import com.garbetia.app.core.cache.models.WordUserHistory

/**
 * Room checks each DAO query against the tables of the entities listed here at compile time, so a
 * table used by any DAO must appear in this list. Because the builder uses destructive fallback,
 * raising the version without a migration wipes and recreates the tables instead of failing.
 */
@Database(
    entities =
        [
            StoryDetailResponse::class,
            FileURLCache::class,
            Lesson::class,
            LessonCacheStatus::class,
            SentencePackage::class,
            ConversationPackage::class,
            ExercisePackage::class,
            PhonicsReviewPackage::class,
            GrammarReviewPackage::class,
            StoriesPackage::class,
            WordListPackage::class,
            WordExercisePackage::class,
            PitstopPackage::class,
            PhraseHistory::class,
            WordUserHistory::class,
            WordListHistory::class,
            PhonemeCardHistory::class,
            PhonicsStoriesHistory::class,
            LessonHistory::class,
            RawUserAnswerHistory::class,
            RawUserAudioAnswerHistory::class,
            UserQuestionHistory::class,
            RawUserVocabAnswerHistory::class,
            UserVocabQuestionHistory::class,
            LessonCompletionStatus::class,
        ],
    version = 5,
    exportSchema = false
)
/**
 * Registering Converters on the database applies it to every entity and DAO in it, for field types
 * SQLite cannot store directly.
 */
@TypeConverters(Converters::class)
public abstract class GarbeTiaDatabase : RoomDatabase() {
    public abstract fun storyDetailsDao(): StoryDetailsDao

    public abstract fun fileURLCacheDao(): FileURLCacheDao

    public abstract fun trackingDao(): TrackingDao

    public abstract fun courseDao(): CourseDao

    public abstract fun sentencePackageDao(): SentencePackageDao

    public abstract fun conversationPackageDao(): ConversationPackageDao

    public abstract fun exercisePackageDao(): ExercisePackageDao

    public abstract fun phonicsReviewDao(): PhonicsReviewDao

    public abstract fun grammarReviewDao(): GrammarReviewDao

    public abstract fun storiesByLessonDao(): StoriesByLessonPackageDao

    public abstract fun wordListPackageDao(): WordListPackageDao

    public abstract fun wordExercisePackageDao(): WordExercisePackageDao

    public abstract fun pitstopPackageDao(): PitstopPackageDao

    companion object {
        @Volatile private var INSTANCE: GarbeTiaDatabase? = null

        /**
         * This is read only inside buildDatabase, so changing it affects only the next build, for
         * example after clearInstance.
         */
        public var dbName = "Garbetia.db"

        /**
         * The property getter would otherwise compile to a JVM method named getInstance(), which
         * clashes with the function below, so it is renamed to instance().
         */
        public val instance: GarbeTiaDatabase @JvmName("instance") get() = getInstance()

        /**
         * Double-checked locking: the first read skips the lock once the database exists, and the
         * re-read inside the lock stops a second build when two threads both saw null.
         */
        public fun getInstance(): GarbeTiaDatabase {
            var database = INSTANCE
            if (database == null) {
                synchronized(this) {
                    database = INSTANCE
                    if (database == null) {
                        database = buildDatabase()
                        INSTANCE = database
                    }
                }
            }
            // By this point database is non-null on every path, because either a read found it or
            // buildDatabase returned it.
            return database!!
        }

        /**
         * Only the static reference is dropped and the existing database object is not closed
         * here; holders of the old object keep it, and the next getInstance builds a new one.
         */
        public fun clearInstance(): Unit {
            INSTANCE = null
        }

        /**
         * GarbeTiaApp.getInstance() must already be initialised before the first database access.
         * Destructive fallback drops all cached data on a version mismatch. allowMainThreadQueries
         * lets the synchronous DAO methods run on the UI thread without Room throwing.
         */
        private fun buildDatabase(): GarbeTiaDatabase {
            return Room.databaseBuilder(
                    GarbeTiaApp.getInstance().applicationContext,
                    GarbeTiaDatabase::class.java,
                    dbName
                )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }
    }
}
