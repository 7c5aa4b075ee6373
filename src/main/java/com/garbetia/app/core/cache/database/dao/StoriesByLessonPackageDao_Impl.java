/*
 * Caches story packages in the stories_package table, where each row pairs an id with one Stories
 * value converted to a string. Writes go through two adapters built once in the constructor:
 * addStoriesPackage inserts or overwrites by id and deleteStoriesPackage removes by id, each
 * wrapped in a transaction that commits only if the statement finishes. get reads rows for an id
 * back into StoriesPackage objects using the same Converters instance.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.Stories;
import com.garbetia.app.core.cache.models.StoriesPackage;

import java.util.ArrayList;
import java.util.List;

public final class StoriesByLessonPackageDao_Impl implements StoriesByLessonPackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StoriesPackage> __insertionAdapterOfStoriesPackage;

  private final EntityDeletionOrUpdateAdapter<StoriesPackage> __deletionAdapterOfStoriesPackage;

  /**
   * One instance holds both storiesToJson for writes and jsonToStories for reads, so a change to
   * one method must keep the other able to read its output.
   */
  private final Converters __converters = new Converters();

  public StoriesByLessonPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoriesPackage = new EntityInsertionAdapter<StoriesPackage>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a package whose id already exists swaps out the stored
        // stories rather than raising a constraint error.
        return "INSERT OR REPLACE INTO `stories_package`(`id`,`stories`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoriesPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The whole Stories value becomes one column string; a null result is bound as SQL NULL.
        final String _tmp = __converters.storiesToJson(value.getStories());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfStoriesPackage = new EntityDeletionOrUpdateAdapter<StoriesPackage>(__db) {
      @Override
      public String createQuery() {
        // Matching is by id only, so the stories field of the object passed to delete plays no
        // part.
        return "DELETE FROM `stories_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoriesPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addStoriesPackage(final StoriesPackage storiesPackage) {
    __db.beginTransaction();
    try {
      // The returned long comes from insertAndReturnId; the transaction commits only when this
      // call returns normally.
      long _result = __insertionAdapterOfStoriesPackage.insertAndReturnId(storiesPackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStoriesPackage(final StoriesPackage storiesPackage) {
    __db.beginTransaction();
    try {
      // handle binds the id and runs the delete; an exception skips setTransactionSuccessful, so
      // the transaction ends without committing.
      __deletionAdapterOfStoriesPackage.handle(storiesPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StoriesPackage> get(final String id) {
    final String _sql = "SELECT * from stories_package  where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL gives the condition id = NULL, which matches no row.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStories = _cursor.getColumnIndexOrThrow("stories");
      final List<StoriesPackage> _result = new ArrayList<StoriesPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoriesPackage _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Stories _tmpStories;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStories);
        // A NULL column reaches jsonToStories as a null string, so that converter decides what a
        // package stored without stories reads back as.
        _tmpStories = __converters.jsonToStories(_tmp);
        _item = new StoriesPackage(_tmpId,_tmpStories);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
