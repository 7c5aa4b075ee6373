/*
 * Caches sentence packages in the sentence_package table, one row per id, with the package's
 * sentence list held in a single string column. The constructor builds an insert adapter and a
 * delete adapter that addSentencePackage and deleteSentencePackage each run inside their own
 * transaction. get runs a pooled query by id and rebuilds every matching row through the same
 * Converters instance the insert adapter uses, so both directions of the column conversion stay
 * paired.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.Sentence;
import com.garbetia.app.core.cache.models.SentencePackage;

import java.util.ArrayList;
import java.util.List;

public final class SentencePackageDao_Impl implements SentencePackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SentencePackage> __insertionAdapterOfSentencePackage;

  private final EntityDeletionOrUpdateAdapter<SentencePackage> __deletionAdapterOfSentencePackage;

  /**
   * Shared by bind and get: sentenceListToJson produces the stored string and jsonToSentenceList
   * turns it back into a list.
   */
  private final Converters __converters = new Converters();

  public SentencePackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSentencePackage = new EntityInsertionAdapter<SentencePackage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an id already in the table overwrite that row instead of
        // failing, so saving package "a" twice leaves one row holding the later sentences.
        return "INSERT OR REPLACE INTO `sentence_package`(`id`,`sentences`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SentencePackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // A null string from the converter is stored as SQL NULL, and get later passes that null
        // back into jsonToSentenceList.
        final String _tmp = __converters.sentenceListToJson(value.getSentences());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSentencePackage = new EntityDeletionOrUpdateAdapter<SentencePackage>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the row goes whatever sentences it holds, even if they differ
        // from the object passed in.
        return "DELETE FROM `sentence_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SentencePackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addSentencePackage(final SentencePackage sentencePackage) {
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the write back.
      long _result = __insertionAdapterOfSentencePackage.insertAndReturnId(sentencePackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSentencePackage(final SentencePackage sentencePackage) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSentencePackage.handle(sentencePackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SentencePackage> get(final String id) {
    final String _sql = "SELECT * from sentence_package  where id = ?";
    // The query comes from a shared pool sized for one argument and must go back through release,
    // which the finally block does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true in SQL, so that call returns an empty
    // list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Lookup by name throws if the table lacks the column instead of reading the wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSentences = _cursor.getColumnIndexOrThrow("sentences");
      // Sized to the row count; an id with no row yields an empty list, never null.
      final List<SentencePackage> _result = new ArrayList<SentencePackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SentencePackage _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final ArrayList<Sentence> _tmpSentences;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSentences);
        _tmpSentences = __converters.jsonToSentenceList(_tmp);
        _item = new SentencePackage(_tmpId,_tmpSentences);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
