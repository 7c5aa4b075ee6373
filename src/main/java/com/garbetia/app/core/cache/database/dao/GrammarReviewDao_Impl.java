/*
 * Keeps grammar review packages in the grammar_review table, keyed by id. The GrammarReview
 * payload is held as one JSON string in the review column. A Converters instance owned by the
 * class encodes that payload when a package is saved and decodes it when rows are read. Insert and
 * delete each run inside a transaction they open and close themselves. get queries by id with a
 * pooled statement and builds one package per returned row.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.GrammarReview;
import com.garbetia.app.core.cache.models.GrammarReviewPackage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GrammarReviewDao_Impl implements GrammarReviewDao {
  /**
   * All writes and the query run against this database handle, and it holds the transactions the
   * write methods open.
   */
  private final RoomDatabase __db;

  /**
   * The same converter serves the insert adapter and get, so encoding and decoding of
   * GrammarReview stay paired.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter __insertionAdapterOfGrammarReviewPackage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGrammarReviewPackage;

  public GrammarReviewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement lists id then review, and bind must fill positions 1 and 2 in that order.
    // Under OR REPLACE, a package whose id clashes on a unique key replaces the existing row.
    this.__insertionAdapterOfGrammarReviewPackage = new EntityInsertionAdapter<GrammarReviewPackage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `grammar_review`(`id`,`review`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GrammarReviewPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        // The review is serialized before binding, and a null string from the converter is stored
        // as SQL NULL.
        _tmp = __converters.grammarReviewToJson(value.getReview());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // Deletion keys on id only, so the review content of the argument is ignored when choosing the
    // row.
    this.__deletionAdapterOfGrammarReviewPackage = new EntityDeletionOrUpdateAdapter<GrammarReviewPackage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `grammar_review` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GrammarReviewPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addGrammarReviewPackage(GrammarReviewPackage grammarReviewPackage) {
    __db.beginTransaction();
    try {
      // A failure during the insert skips setTransactionSuccessful, and the finally block then
      // rolls back. On success the row id SQLite assigned is returned.
      long _result = __insertionAdapterOfGrammarReviewPackage.insertAndReturnId(grammarReviewPackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGrammarReviewPackage(GrammarReviewPackage grammarReviewPackage) {
    __db.beginTransaction();
    try {
      // Whatever row count handle reports is not returned, so a delete that matched no row looks
      // the same as one that did.
      __deletionAdapterOfGrammarReviewPackage.handle(grammarReviewPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GrammarReviewPackage> get(String id) {
    final String _sql = "SELECT * from grammar_review where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL matches no row, so the result is an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfReview = _cursor.getColumnIndexOrThrow("review");
      // The capacity comes from the cursor's row count. For example, a cursor holding one row
      // yields a list of one package.
      final List<GrammarReviewPackage> _result = new ArrayList<GrammarReviewPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GrammarReviewPackage _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final GrammarReview _tmpReview;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReview)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReview);
        }
        // When the column is NULL the converter receives null, and the outcome is decided inside
        // Converters.
        _tmpReview = __converters.jsonToGrammarReview(_tmp);
        _item = new GrammarReviewPackage(_tmpId,_tmpReview);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Always runs, so the cursor closes and the pooled statement is released even if decoding
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
