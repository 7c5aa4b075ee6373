/*
 * Maps file keys to local paths in the file_url_cache table. Adding writes one key and path row,
 * deleting removes rows by key, and getURL returns the rows stored for a key. Both columns are
 * plain strings, so no conversion step sits between the entity and the table. Writes run inside
 * their own transaction, and the read frees its cursor and pooled statement when it is done.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.models.FileURLCache;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FileURLCacheDao_Impl implements FileURLCacheDao {
  /**
   * The insert and delete adapters and the getURL query all run against this handle.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFileURLCache;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileURLCache;

  public FileURLCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Positions 1 and 2 follow the column list, fileKey then localPath. With OR REPLACE, adding a
    // key that clashes on a unique constraint overwrites the stored path instead of raising an
    // error.
    this.__insertionAdapterOfFileURLCache = new EntityInsertionAdapter<FileURLCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `file_url_cache`(`fileKey`,`localPath`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileURLCache value) {
        if (value.getFileKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileKey());
        }
        // A null path is stored as SQL NULL, and getURL hands it back as null.
        if (value.getLocalPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalPath());
        }
      }
    };
    // Only fileKey is bound, so any row with that key is removed whatever its stored path is. A
    // null key binds NULL and so matches nothing.
    this.__deletionAdapterOfFileURLCache = new EntityDeletionOrUpdateAdapter<FileURLCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `file_url_cache` WHERE `fileKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileURLCache value) {
        if (value.getFileKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileKey());
        }
      }
    };
  }

  @Override
  public long add(FileURLCache fileURLCache) {
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. If the insert throws, the transaction is
      // never marked successful and endTransaction rolls it back.
      long _result = __insertionAdapterOfFileURLCache.insertAndReturnId(fileURLCache);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FileURLCache fileURLCache) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting an absent key passes
      // silently.
      __deletionAdapterOfFileURLCache.handle(fileURLCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FileURLCache> getURL(String fileKey) {
    final String _sql = "SELECT * from file_url_cache  where fileKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Because fileKey = NULL is never true, a null key returns an empty list rather than rows with
    // a null key.
    if (fileKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is resolved once by name; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfFileKey = _cursor.getColumnIndexOrThrow("fileKey");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final List<FileURLCache> _result = new ArrayList<FileURLCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileURLCache _item;
        final String _tmpFileKey;
        if (_cursor.isNull(_cursorIndexOfFileKey)) {
          _tmpFileKey = null;
        } else {
          _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
        }
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        // Each row becomes a new FileURLCache built from the two strings, either of which may be
        // null.
        _item = new FileURLCache(_tmpFileKey,_tmpLocalPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool on both normal and exceptional
      // exit.
      _cursor.close();
      _statement.release();
    }
  }
}
