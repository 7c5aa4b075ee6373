/*
 * Caches story details in the story_detail table, one row per id with a bookmark flag, an image
 * list and a paragraph list. The constructor prepares an insert-or-replace adapter and a
 * delete-by-id adapter; addStoryDetailResponse and deleteStory run them inside transactions. get
 * queries by id and turns each row back into a StoryDetailResponse, mapping the stored integer to
 * a boolean and the two string columns to lists through the shared Converters.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.Paragraph;
import com.garbetia.app.core.cache.models.StoryDetailResponse;

import java.util.ArrayList;
import java.util.List;

public final class StoryDetailsDao_Impl implements StoryDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StoryDetailResponse> __insertionAdapterOfStoryDetailResponse;

  private final EntityDeletionOrUpdateAdapter<StoryDetailResponse> __deletionAdapterOfStoryDetailResponse;

  /**
   * Converters supplies fromArrayToListString and paragraphsToJson on write and their reverses
   * listStringtoArray and jsonToParagraphs on read.
   */
  private final Converters __converters = new Converters();

  public StoryDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoryDetailResponse = new EntityInsertionAdapter<StoryDetailResponse>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: bookmarked is 1, id 2, images 3,
        // paragraphs 4.
        return "INSERT OR REPLACE INTO `story_detail`(`bookmarked`,`id`,`images`,`paragraphs`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryDetailResponse value) {
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0.
        _tmp = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        // Images and paragraphs each become one string, and a null converter result is bound as
        // SQL NULL rather than an empty string.
        final String _tmp_1 = __converters.fromArrayToListString(value.getImages());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = __converters.paragraphsToJson(value.getParagraphs());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfStoryDetailResponse = new EntityDeletionOrUpdateAdapter<StoryDetailResponse>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the bookmark, images and paragraphs of the passed object do not
        // affect which row is deleted.
        return "DELETE FROM `story_detail` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryDetailResponse value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addStoryDetailResponse(final StoryDetailResponse storyDetail) {
    __db.beginTransaction();
    try {
      // If this insert throws, the success mark is never set and endTransaction in the finally
      // block rolls it back.
      long _result = __insertionAdapterOfStoryDetailResponse.insertAndReturnId(storyDetail);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStory(final StoryDetailResponse storyDetail) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfStoryDetailResponse.handle(storyDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StoryDetailResponse> get(final String id) {
    final String _sql = "SELECT * from story_detail  where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; id = NULL is never true, so the result is an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column is found by name once, before the loop, and a missing column throws here
      // instead of misreading data.
      final int _cursorIndexOfBookmarked = _cursor.getColumnIndexOrThrow("bookmarked");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
      final int _cursorIndexOfParagraphs = _cursor.getColumnIndexOrThrow("paragraphs");
      final List<StoryDetailResponse> _result = new ArrayList<StoryDetailResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryDetailResponse _item;
        final boolean _tmpBookmarked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        // Any nonzero value reads as true, so a stored 1 comes back as bookmarked and 0 as not.
        _tmpBookmarked = _tmp != 0;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final List<String> _tmpImages;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImages);
        _tmpImages = __converters.listStringtoArray(_tmp_1);
        final List<Paragraph> _tmpParagraphs;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParagraphs);
        _tmpParagraphs = __converters.jsonToParagraphs(_tmp_2);
        // Arguments follow the constructor's order of bookmarked, id, images, paragraphs, which
        // here matches the column order.
        _item = new StoryDetailResponse(_tmpBookmarked,_tmpId,_tmpImages,_tmpParagraphs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
