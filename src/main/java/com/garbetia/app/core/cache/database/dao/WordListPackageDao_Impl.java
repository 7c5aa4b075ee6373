/*
 * Caches word list packages in the word_list_package table as an id plus one ListOfWords value
 * converted to a string. The constructor sets up the insert-or-replace and delete-by-id adapters
 * used by addWordListPackage and deleteWordListPackage, each of which wraps its statement in a
 * transaction. get queries rows by id and rebuilds WordListPackage objects through the same
 * Converters instance, so stored strings are read back by the counterpart of the method that wrote
 * them.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.ListOfWords;
import com.garbetia.app.core.cache.models.WordListPackage;

import java.util.ArrayList;
import java.util.List;

public final class WordListPackageDao_Impl implements WordListPackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WordListPackage> __insertionAdapterOfWordListPackage;

  private final EntityDeletionOrUpdateAdapter<WordListPackage> __deletionAdapterOfWordListPackage;

  /**
   * Holds listOfWordsToJson for writing and jsonToListOfWords for reading; both sides must agree
   * on the stored string form.
   */
  private final Converters __converters = new Converters();

  public WordListPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordListPackage = new EntityInsertionAdapter<WordListPackage>(__db) {
      @Override
      public String createQuery() {
        // A package saved again under the same id replaces its earlier row because of OR REPLACE.
        return "INSERT OR REPLACE INTO `word_list_package`(`id`,`listOfWords`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The ListOfWords value is flattened into one string; when the converter gives null the
        // column holds SQL NULL.
        final String _tmp = __converters.listOfWordsToJson(value.getListOfWords());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfWordListPackage = new EntityDeletionOrUpdateAdapter<WordListPackage>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides the deleted row; the list of words in the passed object is never
        // bound.
        return "DELETE FROM `word_list_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addWordListPackage(final WordListPackage wordListPackage) {
    __db.beginTransaction();
    try {
      // If the insert fails, setTransactionSuccessful is never reached and the finally block ends
      // the transaction without committing.
      long _result = __insertionAdapterOfWordListPackage.insertAndReturnId(wordListPackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWordListPackage(final WordListPackage wordListPackage) {
    __db.beginTransaction();
    try {
      // handle binds the object's id into the delete and runs it; a thrown exception leaves the
      // transaction uncommitted.
      __deletionAdapterOfWordListPackage.handle(wordListPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WordListPackage> get(final String id) {
    final String _sql = "SELECT * from word_list_package where id = ?";
    // The statement is taken from a pool sized for one argument and is released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null id the query compares id = NULL, which is never true, so no rows come back.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Columns are looked up by name and throw if absent, before any row is read.
      final int _cursorIndexOfListOfWords = _cursor.getColumnIndexOrThrow("listOfWords");
      final List<WordListPackage> _result = new ArrayList<WordListPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordListPackage _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final ListOfWords _tmpListOfWords;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfListOfWords);
        // A NULL column reaches jsonToListOfWords as a null string.
        _tmpListOfWords = __converters.jsonToListOfWords(_tmp);
        _item = new WordListPackage(_tmpId,_tmpListOfWords);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor reading it has been closed.
      _statement.release();
    }
  }
}
