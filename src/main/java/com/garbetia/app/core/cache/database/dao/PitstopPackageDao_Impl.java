/*
 * Stores pitstop packages in the pitstop_package table, each pairing an id with a list of WordList
 * objects held as one JSON column. A Converters instance owned by the class turns that list into
 * text on insert and back into a list on every read. Inserts and deletes each run in a transaction
 * of their own. get and getAllPitstops share the same row-mapping steps and differ only in their
 * WHERE clause and argument count.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.PitstopPackage;
import com.garbetia.app.core.cache.models.WordList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PitstopPackageDao_Impl implements PitstopPackageDao {
  /**
   * Handle for the two adapters, both queries and the transactions the write methods open.
   */
  private final RoomDatabase __db;

  /**
   * Shared by the insert adapter and both read methods, so wordListsToJson and jsonToWordLists
   * always come from one instance.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter __insertionAdapterOfPitstopPackage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPitstopPackage;

  public PitstopPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind order follows the column list: id at 1, the JSON word lists at 2. With OR REPLACE,
    // saving a package whose id clashes on a unique key overwrites the stored row.
    this.__insertionAdapterOfPitstopPackage = new EntityInsertionAdapter<PitstopPackage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pitstop_package`(`id`,`wordLists`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PitstopPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        // All word lists of the package become a single string; a null result binds SQL NULL.
        _tmp = __converters.wordListsToJson(value.getWordLists());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // Rows are chosen by id alone, so the word lists of the argument play no part in the delete.
    this.__deletionAdapterOfPitstopPackage = new EntityDeletionOrUpdateAdapter<PitstopPackage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pitstop_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PitstopPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addPitstopPackage(PitstopPackage pitstopPackage) {
    __db.beginTransaction();
    try {
      // If the insert throws, the success flag is never set and endTransaction rolls the change
      // back. Otherwise the row id from SQLite is returned.
      long _result = __insertionAdapterOfPitstopPackage.insertAndReturnId(pitstopPackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePitstopPackage(PitstopPackage pitstopPackage) {
    __db.beginTransaction();
    try {
      // The row count handle reports is dropped, so removing an id that is not stored passes
      // without notice.
      __deletionAdapterOfPitstopPackage.handle(pitstopPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PitstopPackage> get(String id) {
    final String _sql = "SELECT * from pitstop_package where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL and matches no row, so the result is empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordLists = _cursor.getColumnIndexOrThrow("wordLists");
      // The capacity comes from the cursor's row count. For example, one match gives a one-element
      // list.
      final List<PitstopPackage> _result = new ArrayList<PitstopPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PitstopPackage _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final ArrayList<WordList> _tmpWordLists;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWordLists)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWordLists);
        }
        // A NULL column goes to the converter as null, and what that yields depends on Converters.
        _tmpWordLists = __converters.jsonToWordLists(_tmp);
        _item = new PitstopPackage(_tmpId,_tmpWordLists);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit, returning the pooled statement and closing the cursor even if parsing
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row in the table with no filter, in whatever order SQLite returns them. An empty
   * table yields an empty list rather than null.
   */
  @Override
  public List<PitstopPackage> getAllPitstops() {
    final String _sql = "SELECT * from pitstop_package";
    // The query has no placeholders, so it is acquired with an argument count of 0 and nothing is
    // bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordLists = _cursor.getColumnIndexOrThrow("wordLists");
      // The list is presized to the total row count. For example, a table of four pitstops gives
      // capacity 4 and four packages, added in cursor order.
      final List<PitstopPackage> _result = new ArrayList<PitstopPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PitstopPackage _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final ArrayList<WordList> _tmpWordLists;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWordLists)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWordLists);
        }
        // Each row's word-list text is decoded by the same converter that get uses, so a NULL
        // column is handled in the same way.
        _tmpWordLists = __converters.jsonToWordLists(_tmp);
        _item = new PitstopPackage(_tmpId,_tmpWordLists);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed here on both normal return and exception,
      // just as in get.
      _cursor.close();
      _statement.release();
    }
  }
}
