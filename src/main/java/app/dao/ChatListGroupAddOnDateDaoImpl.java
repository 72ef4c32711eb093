/*
 * Stores and reads ChatListGroupAddOnDate rows through Room, using one INSERT OR REPLACE adapter
 * and one parameterised SELECT. Inserts run inside a transaction. The read binds the room id,
 * returns the first matching currentUserAddedOn text or null, and always closes its cursor and
 * releases its query.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cybenex.hechat.models.ChatListGroupAddOnDate;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatListGroupAddOnDateDaoImpl implements ChatListGroupAddOnDateDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ChatListGroupAddOnDate> __insertionAdapterOfChatListGroupAddOnDate;

  public ChatListGroupAddOnDateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatListGroupAddOnDate = new EntityInsertionAdapter<ChatListGroupAddOnDate>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL. OR REPLACE swaps out any row that clashes on a
        // unique key instead of failing.
        return "INSERT OR REPLACE INTO `ChatListGroupAddOnDate` (`id`,`roomId`,`currentUserAddedOn`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChatListGroupAddOnDate entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getRoomId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRoomId());
        }
        if (entity.getCurrentUserAddedOn() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCurrentUserAddedOn());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The transaction is committed only if insert() returns; otherwise endTransaction in finally
  // rolls it back.
  @Override
  public void insertAddedOnDate(final ChatListGroupAddOnDate date) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      __insertionAdapterOfChatListGroupAddOnDate.insert(date);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public String getCurrentUserAddedOn(final String roomId) {
    // With no ORDER BY or LIMIT, a room with several rows yields whichever row SQLite returns
    // first.
    final String _sql = "select currentUserAddedOn from ChatListGroupAddOnDate where roomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null roomId binds NULL, and roomId = NULL matches no row in SQL, so the result is then
    // null.
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        final String _tmp;
        // Column 0 is the only selected column; a stored NULL and a missing row both give null.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
