/*
 * Keeps conversation packages in the conversation_package table and reads them back by id. On the
 * way in, one shared Converters instance turns each package's Conversation into a JSON string, and
 * on the way out it turns that string back into an object. Writes go through two statement
 * adapters built once in the constructor, and each write runs in its own transaction. Reads take a
 * pooled query, walk the cursor row by row, and free both in a finally block.
 */
package com.garbetia.app.core.cache.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garbetia.app.core.cache.database.Converters;
import com.garbetia.app.core.cache.models.Conversation;
import com.garbetia.app.core.cache.models.ConversationPackage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ConversationPackageDao_Impl implements ConversationPackageDao {
  /**
   * Every adapter and query in this class runs against this handle, and the transactions opened by
   * the write methods belong to it.
   */
  private final RoomDatabase __db;

  /**
   * The insert adapter and get both use this one instance, so a conversation is written and read
   * back through the same pair of conversions.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter __insertionAdapterOfConversationPackage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConversationPackage;

  public ConversationPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list fixes the bind positions: index 1 is id and index 2 is the JSON
    // conversation. Changing one without the other would put each value in the wrong column. With
    // OR REPLACE, a row that clashes on a unique key overwrites the old row instead of failing.
    this.__insertionAdapterOfConversationPackage = new EntityInsertionAdapter<ConversationPackage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `conversation_package`(`id`,`conversation`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        // When the converter returns null, the value is bound as SQL NULL rather than handed to
        // bindString.
        _tmp = __converters.conversationToJson(value.getConversation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // Only the id is bound, so deletion matches on the key alone, whatever the conversation holds.
    // A null id binds NULL, and id = NULL matches no row.
    this.__deletionAdapterOfConversationPackage = new EntityDeletionOrUpdateAdapter<ConversationPackage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `conversation_package` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationPackage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public long addConversationPackage(ConversationPackage conversationPackage) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back. The returned long is the SQLite row id of the written row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConversationPackage.insertAndReturnId(conversationPackage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteConversationPackage(ConversationPackage conversationPackage) {
    __db.beginTransaction();
    try {
      // handle reports how many rows were deleted, but that count is dropped here. A package with
      // no matching row therefore deletes nothing and gives no signal.
      __deletionAdapterOfConversationPackage.handle(conversationPackage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConversationPackage> get(String id) {
    final String _sql = "SELECT * from conversation_package  where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Because id = NULL is never true in SQL, a null argument always yields an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop. If a column is missing,
      // getColumnIndexOrThrow throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfConversation = _cursor.getColumnIndexOrThrow("conversation");
      final List<ConversationPackage> _result = new ArrayList<ConversationPackage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationPackage _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final Conversation _tmpConversation;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfConversation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfConversation);
        }
        // A NULL column reaches the converter as null, and what comes back in that case is up to
        // Converters.
        _tmpConversation = __converters.jsonToConversation(_tmp);
        _item = new ConversationPackage(_tmpId,_tmpConversation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a conversion inside the
      // loop throws.
      _cursor.close();
      _statement.release();
    }
  }
}
