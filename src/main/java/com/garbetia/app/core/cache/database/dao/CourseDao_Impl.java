/*
 * Stores and reads a course cache in a Room database across three tables: lessons, per-lesson
 * cache flags in lesson_cache_status, and per-lesson completion records in
 * lessons_completion_status. The constructor builds insertion, deletion and update adapters and
 * reusable shared statements once, and every write method runs its single statement inside a
 * transaction that commits only if setTransactionSuccessful is reached. Every read acquires a
 * pooled RoomSQLiteQuery, walks the cursor row by row to rebuild model objects, then closes the
 * cursor and releases the query in finally. One Converters instance turns status, details and
 * component lists into JSON text on the way in and back on the way out, and non-null booleans are
 * stored as 0 or 1.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.ComponentCompletion;
import com.garbetia.app.core.cache.models.Lesson;
import com.garbetia.app.core.cache.models.LessonCacheStatus;
import com.garbetia.app.core.cache.models.LessonCompletionStatus;
import com.garbetia.app.core.cache.models.LessonDetails;
import com.garbetia.app.core.cache.models.LessonStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CourseDao on one RoomDatabase and holds no cached query results, so every read goes
 * to the database at the moment it is called.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  // Database that every adapter, shared statement and query in this class runs against; its
  // transaction calls bracket each write method.
  private final RoomDatabase __db;

  // Writes whole Lesson rows into lessons with INSERT OR REPLACE; both lesson add overloads go
  // through it.
  private final EntityInsertionAdapter<Lesson> __insertionAdapterOfLesson;

  // Writes LessonCacheStatus rows with INSERT OR REPLACE, so a row that clashes with an existing
  // one on a unique key replaces it rather than failing.
  private final EntityInsertionAdapter<LessonCacheStatus> __insertionAdapterOfLessonCacheStatus;

  // Inserts completion records with INSERT OR ABORT: a conflicting row is not overwritten, the
  // statement fails, and the exception leaves addLessonCompletionStatus before its transaction is
  // marked successful.
  private final EntityInsertionAdapter<LessonCompletionStatus> __insertionAdapterOfLessonCompletionStatus;

  // Deletes lessons by lessonId alone; bind reads no other field of the passed Lesson.
  private final EntityDeletionOrUpdateAdapter<Lesson> __deletionAdapterOfLesson;

  // Rewrites the components of a completion record that already exists, matched by lessonId.
  private final EntityDeletionOrUpdateAdapter<LessonCompletionStatus> __updateAdapterOfLessonCompletionStatus;

  // Reusable statement that empties the lessons table; it is acquired and released around each
  // deleteAllLessons call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLessons;

  // Reusable statement for one video flag; the value and the lesson id are bound fresh on each
  // use.
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoCacheStatus;

  // Reusable statement for the cacheStatus flag, kept separate from the video flag so each can
  // change on its own.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCacheStatus;

  // One converter instance shared by all bind methods and all readers; field initializers run
  // before the constructor body, so it exists before any adapter is built.
  private final Converters __converters = new Converters();

  // Creates every adapter and shared statement against the given database; the SQL they hold runs
  // only when a DAO method uses them.
  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLesson = new EntityInsertionAdapter<Lesson>(__db) {
      @Override
      public String createQuery() {
        // The 20 column names and 20 placeholders must stay in the same order as the bind indexes
        // below: index 1 is status, 13 is lessonId and 20 is preReq. Adding or moving a column
        // means changing this list, the bind calls and the reader constructor calls together.
        return "INSERT OR REPLACE INTO `lessons`(`status`,`unlockStatus`,`lessonOrder`,`isBonus`,`displayName`,`displayNumber`,`eAfterCompletionName`,`localAfterCompletionName`,`isPitstop`,`pitstopId`,`module`,`isPreTestMandatory`,`lessonId`,`eName`,`localName`,`details`,`wordListType`,`showInPath`,`isRecommended`,`preReq`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills one INSERT row from a Lesson; when a list is inserted, this runs once for each
      // element.
      @Override
      public void bind(SupportSQLiteStatement stmt, Lesson value) {
        final String _tmp;
        // The status object is stored as JSON text; if the converter returns null, the column gets
        // SQL NULL instead of a string.
        _tmp = __converters.lessonStatusToJson(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final int _tmp_1;
        // Booleans become 1 or 0, so an unlocked lesson stores unlockStatus = 1; the readers turn
        // any nonzero value back into true.
        _tmp_1 = value.getUnlockStatus() ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        // Plain int fields go in unchanged as SQLite integers.
        stmt.bindLong(3, value.getLessonOrder());
        final int _tmp_2;
        _tmp_2 = value.isBonus() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // Each nullable text field is checked first because SQL NULL has to go through bindNull,
        // and the Android bindString rejects a null value.
        if (value.getDisplayName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayName());
        }
        stmt.bindLong(6, value.getDisplayNumber());
        if (value.getEAfterCompletionName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEAfterCompletionName());
        }
        if (value.getLocalAfterCompletionName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalAfterCompletionName());
        }
        final int _tmp_3;
        _tmp_3 = value.isPitstop() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getPitstopId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPitstopId());
        }
        if (value.getModule() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getModule());
        }
        // isPreTestMandatory is an int here, not a boolean, so a value such as 2 is stored as 2
        // and read back as 2.
        stmt.bindLong(12, value.isPreTestMandatory());
        // A null lessonId is bound as NULL. The delete and update statements that match on
        // lessonId can never find such a row, because NULL = NULL is not true in SQL.
        if (value.getLessonId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLessonId());
        }
        if (value.getEName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEName());
        }
        if (value.getLocalName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLocalName());
        }
        final String _tmp_4;
        // Details are serialized the same way as status, so this column can only be read back
        // through jsonToLessonDetails.
        _tmp_4 = __converters.lessonDetailsToJson(value.getDetails());
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_4);
        }
        final int _tmp_5;
        // This path writes wordListType as 0 or 1. getLessons accepts either NULL or 0 as not a
        // word list, and both read back as false.
        _tmp_5 = value.getWordListType() ? 1 : 0;
        stmt.bindLong(17, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getShowInPath() ? 1 : 0;
        stmt.bindLong(18, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRecommended() ? 1 : 0;
        stmt.bindLong(19, _tmp_7);
        // Last placeholder; preReq is stored as given, or as NULL.
        if (value.getPreReq() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPreReq());
        }
      }
    };
    this.__insertionAdapterOfLessonCacheStatus = new EntityInsertionAdapter<LessonCacheStatus>(__db) {
      @Override
      public String createQuery() {
        // Three columns in this order; the bind indexes 1 to 3 below follow it.
        return "INSERT OR REPLACE INTO `lesson_cache_status`(`lessonId`,`videoCacheStatus`,`cacheStatus`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonCacheStatus value) {
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLessonId());
        }
        final Integer _tmp;
        // The flags are nullable Booleans with three states: null is stored as NULL, true as 1 and
        // false as 0. getCacheStatus maps them back the same way.
        if (value.getVideoCacheStatus() == null) {
          _tmp = null;
        } else {
          _tmp = value.getVideoCacheStatus() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        if (value.getCacheStatus() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCacheStatus() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfLessonCompletionStatus = new EntityInsertionAdapter<LessonCompletionStatus>(__db) {
      @Override
      public String createQuery() {
        // On a conflict this aborts and throws instead of replacing. Existing records are changed
        // through updateLessonCompletionStatus, and a null from getLessonCompletionStatus shows
        // which of the two cases applies.
        return "INSERT OR ABORT INTO `lessons_completion_status`(`lessonId`,`components`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonCompletionStatus value) {
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLessonId());
        }
        final String _tmp;
        // The whole components list is stored as one JSON text column; a null from the converter
        // becomes SQL NULL.
        _tmp = __converters.componentCompletionToJson(value.getComponents());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfLesson = new EntityDeletionOrUpdateAdapter<Lesson>(__db) {
      @Override
      public String createQuery() {
        // Matches only on lessonId, so every row carrying that id is removed.
        return "DELETE FROM `lessons` WHERE `lessonId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lesson value) {
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLessonId());
        }
      }
    };
    this.__updateAdapterOfLessonCompletionStatus = new EntityDeletionOrUpdateAdapter<LessonCompletionStatus>(__db) {
      @Override
      public String createQuery() {
        // lessonId is both set and matched. Binding the same id at positions 1 and 3 leaves the
        // key as it is and replaces only components, so a record cannot be moved to a different id
        // through this statement.
        return "UPDATE OR ABORT `lessons_completion_status` SET `lessonId` = ?,`components` = ? WHERE `lessonId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LessonCompletionStatus value) {
        if (value.getLessonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLessonId());
        }
        final String _tmp;
        _tmp = __converters.componentCompletionToJson(value.getComponents());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The third bind is the WHERE value; it must equal the first so the key stays unchanged.
        if (value.getLessonId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLessonId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllLessons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in lessons is removed; the statement names no other table.
        final String _query = "DELETE FROM lessons";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVideoCacheStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new flag value and placeholder 2 is the lesson id, bound in that
        // order by updateVideoCacheStatus.
        final String _query = "UPDATE lesson_cache_status SET videoCacheStatus = ? WHERE lessonId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCacheStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the video-flag statement, but it writes the cacheStatus column.
        final String _query = "UPDATE lesson_cache_status SET cacheStatus = ? WHERE lessonId = ?";
        return _query;
      }
    };
  }

  // Inserts all lessons in one transaction and returns their row ids in list order. If any insert
  // throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole batch, so
  // no lesson from the list is kept. An empty list returns an empty id list.
  @Override
  public List<Long> add(final List<Lesson> lessons) {
    // beginTransaction sits before the try so that endTransaction in finally runs only for a
    // transaction that was actually begun.
    __db.beginTransaction();
    try {
      // Each element is bound and executed through the shared lesson adapter, and the ids are
      // collected in the same order as the input.
      List<Long> _result = __insertionAdapterOfLesson.insertAndReturnIdsList(lessons);
      // Marks the transaction for commit; without this line, endTransaction would roll the inserts
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one lesson. With OR REPLACE, a clashing existing row is removed and the new one
  // inserted, and the returned value is the id of the inserted row.
  @Override
  public long add(final Lesson lesson) {
    __db.beginTransaction();
    try {
      // The insert runs inside the transaction opened above, so a thrown exception leaves nothing
      // behind.
      long _result = __insertionAdapterOfLesson.insertAndReturnId(lesson);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one cache-status row and returns the row id SQLite gives it.
  @Override
  public long add(final LessonCacheStatus lessonCacheStatus) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLessonCacheStatus.insertAndReturnId(lessonCacheStatus);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Has no return value; a conflicting record makes the insert throw out of this method, and the
  // transaction rolls back.
  @Override
  public void addLessonCompletionStatus(final LessonCompletionStatus lessonCompletionStatus) {
    __db.beginTransaction();
    try {
      // Runs the ABORT insert; success means a new completion row now exists.
      __insertionAdapterOfLessonCompletionStatus.insert(lessonCompletionStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by lessonId. Deleting a lesson that is not stored changes nothing and raises no error.
  @Override
  public void delete(final Lesson lesson) {
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; the count it returns is not passed on.
      __deletionAdapterOfLesson.handle(lesson);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates a record in place. If no row has that lessonId, the update matches nothing and the
  // call still returns normally, because the changed-row count from handle is dropped.
  @Override
  public void updateLessonCompletionStatus(final LessonCompletionStatus lessonCompletionStatus) {
    __db.beginTransaction();
    try {
      // The update runs inside a transaction like the other writes, so a failure here leaves the
      // old components untouched.
      __updateAdapterOfLessonCompletionStatus.handle(lessonCompletionStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the lessons table inside a transaction and returns nothing.
  @Override
  public void deleteAllLessons() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLessons.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the DELETE; the number of removed rows is not kept.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is not handed to another caller
      // while this transaction is still open.
      __preparedStmtOfDeleteAllLessons.release(_stmt);
    }
  }

  // Sets the video flag on the cache-status rows for one lesson and returns how many rows changed.
  // It returns 0 when no row exists yet for that id, and in that case no row is created.
  @Override
  public int updateVideoCacheStatus(final String id, final int videoCacheStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoCacheStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int is stored as given. The queries here select only rows where a flag equals 1, so a
      // stored 2 reads back as true in getCacheStatus but does not match those = 1 filters.
      _stmt.bindLong(_argIndex, videoCacheStatus);
      _argIndex = 2;
      // A null id binds NULL, which matches no row, so the result is 0.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // executeUpdateDelete returns the number of rows the UPDATE changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returns the statement for reuse, on success and on failure alike.
      __preparedStmtOfUpdateVideoCacheStatus.release(_stmt);
    }
  }

  // Same as updateVideoCacheStatus but for cacheStatus. The two flags are set independently, so
  // setting this one to 0 while the video flag is still 1 leaves the lesson counted as cached.
  @Override
  public int updateCacheStatus(final String id, final int cacheStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCacheStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding follows the SQL order: the value first, then the id used in the WHERE clause.
      _stmt.bindLong(_argIndex, cacheStatus);
      _argIndex = 2;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // A result of 0 means no status row exists for the id, so nothing was written.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCacheStatus.release(_stmt);
    }
  }

  // Returns the lessons of one module, leaving out word-list rows, ordered by lessonOrder
  // ascending; it returns an empty list when nothing matches.
  @Override
  public List<Lesson> getLessons(final String mModule) {
    // wordListType is tested for NULL as well as 0 because NULL never equals 0 in SQL; without the
    // is null branch, such rows would be dropped.
    final String _sql = "SELECT * from lessons where (wordListType is null or wordListType = 0) and module = ? order by lessonOrder";
    // Takes a pooled query object sized for one argument; the finally block releases it after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null module binds NULL. Because module = NULL is never true, the result is an empty list.
    if (mModule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mModule);
    }
    // Runs outside any transaction, so the call sees the table as it is when the query runs.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per query instead of assuming the SELECT *
      // order; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      // The list is sized to the row count up front, so it does not need to grow while filling.
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once and ends at once
      // when the result is empty.
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        // The stored JSON text, or null, is turned back into a LessonStatus by the converter that
        // matches lessonStatusToJson.
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        // Any nonzero integer counts as true; a NULL reads as 0 through getInt and so as false.
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        // Kept as a raw int, the same way the adapter bound it.
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        // Details come back from JSON through jsonToLessonDetails, the reverse of the write side.
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        // The arguments follow the Lesson constructor's parameter order, which here matches the
        // column order of the insert adapter.
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even if a
      // converter throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up by id but returns a list: empty when no lesson has the id, otherwise one entry for
  // each row with that id.
  @Override
  public List<Lesson> getLesson(final String mLessonId) {
    // Has no wordListType or module filter, so word-list rows and pitstops are returned too.
    final String _sql = "SELECT * from lessons where lessonId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, so no row matches and the list is empty.
    if (mLessonId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mLessonId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      // A lessonId that is stored once yields a single-element list.
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        // Builds each Lesson with the same field mapping as getLessons, so a stored row reads back
        // the same way through either method.
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lessons whose pitstopId equals the argument. The query has no ORDER BY, so the
  // list order follows whatever SQLite returns, not lessonOrder.
  @Override
  public List<Lesson> getPitstop(final String mPitstopId) {
    final String _sql = "SELECT * from lessons where pitstopId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pitstop id binds NULL and matches nothing. Lessons stored with a NULL pitstopId
    // cannot be found through this method.
    if (mPitstopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mPitstopId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      // Several lessons can share one pitstopId, and each becomes its own element.
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        // pitstopId reads back as the same text that was bound, or null.
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the non-word-list lessons across all modules, ordered by lessonOrder. Lessons from
  // different modules with equal lessonOrder end up next to each other in no set order.
  @Override
  public List<Lesson> getLessons() {
    final String _sql = "SELECT * from lessons where (wordListType is null or wordListType = 0) ORDER BY lessonOrder";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      // The mapping below reads the same columns by name as the module-filtered overload.
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lessons of one module that have a cache-status row with either flag equal to 1,
  // ordered by lessonOrder.
  @Override
  public List<Lesson> getCachedLessons(final String mModule) {
    // The inner join drops lessons with no lesson_cache_status row, and a NULL flag never equals
    // 1. For example, videoCacheStatus 0 with cacheStatus 1 is included, while NULL with 0 is not.
    // Unlike getLessons, this query does not filter out word-list rows or pitstops.
    final String _sql = "SELECT * from lessons a, lesson_cache_status b where a.lessonId = b.lessonId and module = ? and (videoCacheStatus = 1 or cacheStatus = 1) ORDER BY lessonOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null module binds NULL, so the join returns no rows.
    if (mModule == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mModule);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      // SELECT * over the join yields a lessonId column from each table; the join condition makes
      // the two values equal, so either one gives the lesson's id.
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      final int _cursorIndexOfLessonId_1 = _cursor.getColumnIndexOrThrow("lessonId");
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        final String _tmpLessonId_1;
        _tmpLessonId_1 = _cursor.getString(_cursorIndexOfLessonId_1);
        // Only lesson columns go into the Lesson; the cache flags act as a filter and are not
        // returned.
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns cached lessons across all modules, leaving out pitstops, ordered by lessonOrder.
  @Override
  public List<Lesson> getCachedLessons() {
    // The insert adapter writes isPitstop as 0 or 1, so = 0 keeps the non-pitstop rows written
    // through that path; a NULL in isPitstop would be excluded as well. This query has no module
    // or wordListType filter.
    final String _sql = "SELECT * from lessons a, lesson_cache_status b where a.lessonId = b.lessonId and (videoCacheStatus = 1 or cacheStatus = 1) and isPitstop = 0 ORDER BY lessonOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUnlockStatus = _cursor.getColumnIndexOrThrow("unlockStatus");
      final int _cursorIndexOfLessonOrder = _cursor.getColumnIndexOrThrow("lessonOrder");
      final int _cursorIndexOfIsBonus = _cursor.getColumnIndexOrThrow("isBonus");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfDisplayNumber = _cursor.getColumnIndexOrThrow("displayNumber");
      final int _cursorIndexOfEAfterCompletionName = _cursor.getColumnIndexOrThrow("eAfterCompletionName");
      final int _cursorIndexOfLocalAfterCompletionName = _cursor.getColumnIndexOrThrow("localAfterCompletionName");
      final int _cursorIndexOfIsPitstop = _cursor.getColumnIndexOrThrow("isPitstop");
      final int _cursorIndexOfPitstopId = _cursor.getColumnIndexOrThrow("pitstopId");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfIsPreTestMandatory = _cursor.getColumnIndexOrThrow("isPreTestMandatory");
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("eName");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfWordListType = _cursor.getColumnIndexOrThrow("wordListType");
      final int _cursorIndexOfShowInPath = _cursor.getColumnIndexOrThrow("showInPath");
      final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
      final int _cursorIndexOfPreReq = _cursor.getColumnIndexOrThrow("preReq");
      final int _cursorIndexOfLessonId_1 = _cursor.getColumnIndexOrThrow("lessonId");
      final List<Lesson> _result = new ArrayList<Lesson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Lesson _item;
        final LessonStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.jsonToLessonStatus(_tmp);
        final boolean _tmpUnlockStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUnlockStatus);
        _tmpUnlockStatus = _tmp_1 != 0;
        final int _tmpLessonOrder;
        _tmpLessonOrder = _cursor.getInt(_cursorIndexOfLessonOrder);
        final boolean _tmpIsBonus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBonus);
        _tmpIsBonus = _tmp_2 != 0;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpDisplayNumber;
        _tmpDisplayNumber = _cursor.getInt(_cursorIndexOfDisplayNumber);
        final String _tmpEAfterCompletionName;
        _tmpEAfterCompletionName = _cursor.getString(_cursorIndexOfEAfterCompletionName);
        final String _tmpLocalAfterCompletionName;
        _tmpLocalAfterCompletionName = _cursor.getString(_cursorIndexOfLocalAfterCompletionName);
        final boolean _tmpIsPitstop;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPitstop);
        // Every Lesson returned here has isPitstop false, because the WHERE clause already removed
        // the others.
        _tmpIsPitstop = _tmp_3 != 0;
        final String _tmpPitstopId;
        _tmpPitstopId = _cursor.getString(_cursorIndexOfPitstopId);
        final String _tmpModule;
        _tmpModule = _cursor.getString(_cursorIndexOfModule);
        final int _tmpIsPreTestMandatory;
        _tmpIsPreTestMandatory = _cursor.getInt(_cursorIndexOfIsPreTestMandatory);
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        final String _tmpLocalName;
        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
        final LessonDetails _tmpDetails;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfDetails);
        _tmpDetails = __converters.jsonToLessonDetails(_tmp_4);
        final boolean _tmpWordListType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWordListType);
        _tmpWordListType = _tmp_5 != 0;
        final boolean _tmpShowInPath;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowInPath);
        _tmpShowInPath = _tmp_6 != 0;
        final boolean _tmpIsRecommended;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRecommended);
        _tmpIsRecommended = _tmp_7 != 0;
        final String _tmpPreReq;
        _tmpPreReq = _cursor.getString(_cursorIndexOfPreReq);
        final String _tmpLessonId_1;
        _tmpLessonId_1 = _cursor.getString(_cursorIndexOfLessonId_1);
        _item = new Lesson(_tmpStatus,_tmpUnlockStatus,_tmpLessonOrder,_tmpIsBonus,_tmpDisplayName,_tmpDisplayNumber,_tmpEAfterCompletionName,_tmpLocalAfterCompletionName,_tmpIsPitstop,_tmpPitstopId,_tmpModule,_tmpIsPreTestMandatory,_tmpLessonId,_tmpEName,_tmpLocalName,_tmpDetails,_tmpWordListType,_tmpShowInPath,_tmpIsRecommended,_tmpPreReq);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the cache-status rows for a lesson only when at least one flag is 1. A lesson whose
  // flags are both 0 or NULL gives an empty list, the same as a lesson with no row at all.
  @Override
  public List<LessonCacheStatus> getCacheStatus(final String mLessonId) {
    // The id filter and the flag test must both hold; a null id matches nothing.
    final String _sql = "SELECT * from lesson_cache_status where (videoCacheStatus = 1 or cacheStatus = 1) and lessonId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mLessonId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mLessonId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfVideoCacheStatus = _cursor.getColumnIndexOrThrow("videoCacheStatus");
      final int _cursorIndexOfCacheStatus = _cursor.getColumnIndexOrThrow("cacheStatus");
      // Usually holds zero or one element, but every row with a matching lessonId that passes the
      // flag test is included.
      final List<LessonCacheStatus> _result = new ArrayList<LessonCacheStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LessonCacheStatus _item;
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final Boolean _tmpVideoCacheStatus;
        final Integer _tmp;
        // isNull is checked first because getInt cannot tell NULL from 0; this keeps the three
        // states the adapter wrote.
        if (_cursor.isNull(_cursorIndexOfVideoCacheStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfVideoCacheStatus);
        }
        // Null stays null, 0 becomes false and any other value becomes true. Given the WHERE
        // clause, at least one of the two flags in each returned row is true.
        _tmpVideoCacheStatus = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpCacheStatus;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCacheStatus)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCacheStatus);
        }
        _tmpCacheStatus = _tmp_1 == null ? null : _tmp_1 != 0;
        // Rebuilt in the same field order the insertion adapter binds: id, video flag, then cache
        // flag.
        _item = new LessonCacheStatus(_tmpLessonId,_tmpVideoCacheStatus,_tmpCacheStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches the completion record for one lesson, or null when there is none. A null means the
  // record has to be created with addLessonCompletionStatus, because the update method would match
  // nothing.
  @Override
  public LessonCompletionStatus getLessonCompletionStatus(final String mLessonId) {
    final String _sql = "SELECT * from lessons_completion_status where lessonId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, matches no row, and leads to a null result.
    if (mLessonId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mLessonId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLessonId = _cursor.getColumnIndexOrThrow("lessonId");
      final int _cursorIndexOfComponents = _cursor.getColumnIndexOrThrow("components");
      final LessonCompletionStatus _result;
      // Only the first row is read; any further rows with the same lessonId are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpLessonId;
        _tmpLessonId = _cursor.getString(_cursorIndexOfLessonId);
        final ArrayList<ComponentCompletion> _tmpComponents;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfComponents);
        // The JSON text comes back as an ArrayList of ComponentCompletion through the converter,
        // which also receives null when the column is NULL.
        _tmpComponents = __converters.jsonToComponentCompletion(_tmp);
        _result = new LessonCompletionStatus(_tmpLessonId,_tmpComponents);
      } else {
        // No row gives null rather than an empty record, so callers must check for null before
        // using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including when the converter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
