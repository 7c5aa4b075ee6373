/*
 * Caches word exercise packages in the word_exercise_package table, storing each package's
 * exercise list as one string beside its id. Saving and deleting go through adapters created in
 * the constructor, each run inside a transaction that commits only if the statement succeeds. get
 * fetches rows for an id and rebuilds WordExercisePackage objects, converting the stored string
 * back with the same Converters instance used for writing.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.WordExercise;
import com.garbetia.app.core.cache.models.WordExercisePackage;

import java.util.ArrayList;
import java.util.List;

public final class WordExercisePackageDao_Impl implements WordExercisePackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WordExercisePackage> __insertionAdapterOfWordExercisePackage;

  private final EntityDeletionOrUpdateAdapter<WordExercisePackage> __deletionAdapterOfWordExercisePackage;

  /**
   * Pairs wordExercisesToJson on write with jsonToWordExercises on read, so whatever the first
   * produces the second must accept.
   */
  private final Converters __converters = new Converters();

  public WordExercisePackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordExercisePackage = new EntityInsertionAdapter<WordExercisePackage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a repeated id into an overwrite: saving package "a" with new exercises
        // replaces the old row instead of adding a second one or throwing.
        return "INSERT OR REPLACE INTO `word_exercise_package`(`id`,`exercises`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordExercisePackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The exercise list is converted before binding; a null result becomes SQL NULL in the
        // exercises column.
        final String _tmp = __converters.wordExercisesToJson(value.getExercises());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfWordExercisePackage = new EntityDeletionOrUpdateAdapter<WordExercisePackage>(__db) {
      @Override
      public String createQuery() {
        // Deletion is keyed on id alone, so any WordExercisePackage carrying the same id removes
        // the stored row.
        return "DELETE FROM `word_exercise_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordExercisePackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addWordExercisePackage(final WordExercisePackage wordExercisePackage) {
    __db.beginTransaction();
    try {
      // Returns the long from insertAndReturnId once the insert has run; the commit happens only
      // through setTransactionSuccessful and endTransaction below.
      long _result = __insertionAdapterOfWordExercisePackage.insertAndReturnId(wordExercisePackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWordExercisePackage(final WordExercisePackage wordExercisePackage) {
    __db.beginTransaction();
    try {
      // An exception from handle leaves the transaction unmarked, so endTransaction discards the
      // delete.
      __deletionAdapterOfWordExercisePackage.handle(wordExercisePackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WordExercisePackage> get(final String id) {
    final String _sql = "SELECT * from word_exercise_package  where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // NULL is bound for a null id, and id = NULL matches nothing, giving an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfExercises = _cursor.getColumnIndexOrThrow("exercises");
      // The list capacity equals the cursor's row count, so an unknown id returns an empty list
      // rather than null.
      final List<WordExercisePackage> _result = new ArrayList<WordExercisePackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordExercisePackage _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final ArrayList<WordExercise> _tmpExercises;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExercises);
        // A NULL column arrives as a null string, and jsonToWordExercises decides what that
        // becomes.
        _tmpExercises = __converters.jsonToWordExercises(_tmp);
        _item = new WordExercisePackage(_tmpId,_tmpExercises);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen whether the loop finishes or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
