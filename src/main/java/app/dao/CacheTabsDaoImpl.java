/*
 * Stores and reads CacheTabsModel rows through Room, using fixed SQL on a table of one integer id
 * and ten nullable string columns. The constructor prepares both insertion adapters and every
 * shared statement. Each write method then binds its argument, runs the statement inside a
 * transaction and hands the statement back. Each UPDATE sets a single column with no WHERE clause,
 * so it writes every row, while getCacheTabs maps only the first row returned into a model.
 * insertCacheTabs goes through the OR ABORT adapter and deleteAllCacheTabs empties the table.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.cybenex.app.model.CacheTabsModel;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheTabsDaoImpl implements CacheTabsDao {
  // The database that all adapters and statements are bound to; every method runs its check and
  // opens and ends its transactions through it.
  public final RoomDatabase __db;

  // INSERT OR REPLACE adapter: a row that clashes on a unique key is deleted and the new row is
  // written in its place.
  public final EntityInsertionAdapter<CacheTabsModel> __insertionAdapterOfCacheTabsModel;

  // INSERT OR ABORT adapter, the one insertCacheTabs uses; a clash fails the statement and leaves
  // the stored row unchanged.
  public final EntityInsertionAdapter<CacheTabsModel> __insertionAdapterOfCacheTabsModel_1;

  // Each UPDATE statement from here down to the notification list one is handed out by acquire()
  // and given back by release(), always as a pair.
  public final SharedSQLiteStatement __preparedStmtOfUpdateTodayWishData;

  public final SharedSQLiteStatement __preparedStmtOfUpdateHomeFeatureFeeds;

  public final SharedSQLiteStatement __preparedStmtOfUpdateHomeUnifiedFeeds;

  public final SharedSQLiteStatement __preparedStmtOfUpdateSociaFeedList;

  public final SharedSQLiteStatement __preparedStmtOfUpdateSociaFeedChannelList;

  public final SharedSQLiteStatement __preparedStmtOfUpdateSocialFeedPrivateChannelData;

  public final SharedSQLiteStatement __preparedStmtOfUpdateSocialFeedEmptyChannelData;

  public final SharedSQLiteStatement __preparedStmtOfUpdateRecognitionFeedList;

  public final SharedSQLiteStatement __preparedStmtOfUpdateNotificationList;

  // An unconditional DELETE, used by deleteAllCacheTabs.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllCacheTabs;

  // Only stores the database and builds the adapters and statements; each one supplies its SQL
  // through createQuery(), and nothing is executed here.
  public CacheTabsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheTabsModel = new EntityInsertionAdapter<CacheTabsModel>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholders must stay in the same order as the bind() slots below.
        // nullif(?, 0) stores an id of 0 as NULL and keeps any other value: id 0 binds NULL, and
        // id 7 stays 7.
        return "INSERT OR REPLACE INTO `CacheTabsModel` (`id`,`roomId`,`todayWishData`,`homeFeatureFeeds`,`homeUnifiedFeeds`,`sociaFeedChannelList`,`socialFeedEmptyChannelData`,`socialFeedPrivateChannelData`,`sociaFeedList`,`recognitionFeedList`,`notificationList`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CacheTabsModel entity) {
        // Slot 1 is the id, bound as a long with no null check; getCacheTabs reads it back with
        // getInt.
        statement.bindLong(1, entity.getId());
        // Slots 2 to 11 each bind NULL when the getter returns null and the string otherwise, so a
        // null field is stored as SQL NULL rather than handed to bindString.
        if (entity.getRoomId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRoomId());
        }
        if (entity.getTodayWishData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTodayWishData());
        }
        if (entity.getHomeFeatureFeeds() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHomeFeatureFeeds());
        }
        if (entity.getHomeUnifiedFeeds() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHomeUnifiedFeeds());
        }
        // Slot 6 is sociaFeedChannelList and slot 9 is sociaFeedList, following the query's column
        // order, not the order of the interface's setters.
        if (entity.getSociaFeedChannelList() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSociaFeedChannelList());
        }
        if (entity.getSocialFeedEmptyChannelData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSocialFeedEmptyChannelData());
        }
        if (entity.getSocialFeedPrivateChannelData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSocialFeedPrivateChannelData());
        }
        if (entity.getSociaFeedList() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSociaFeedList());
        }
        // Slots 10 and 11 close the list. A new column needs a new placeholder, a new slot here
        // and the same change in the second adapter.
        if (entity.getRecognitionFeedList() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRecognitionFeedList());
        }
        if (entity.getNotificationList() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNotificationList());
        }
      }
    };
    // Binds exactly as the REPLACE adapter above; only the conflict clause of its query differs.
    this.__insertionAdapterOfCacheTabsModel_1 = new EntityInsertionAdapter<CacheTabsModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint clash fails the statement and the row already stored is kept as
        // it was.
        return "INSERT OR ABORT INTO `CacheTabsModel` (`id`,`roomId`,`todayWishData`,`homeFeatureFeeds`,`homeUnifiedFeeds`,`sociaFeedChannelList`,`socialFeedEmptyChannelData`,`socialFeedPrivateChannelData`,`sociaFeedList`,`recognitionFeedList`,`notificationList`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CacheTabsModel entity) {
        // Uses the same slot layout as the first adapter, with the id first and the ten strings in
        // column order.
        statement.bindLong(1, entity.getId());
        if (entity.getRoomId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRoomId());
        }
        if (entity.getTodayWishData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTodayWishData());
        }
        if (entity.getHomeFeatureFeeds() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHomeFeatureFeeds());
        }
        if (entity.getHomeUnifiedFeeds() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHomeUnifiedFeeds());
        }
        if (entity.getSociaFeedChannelList() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSociaFeedChannelList());
        }
        if (entity.getSocialFeedEmptyChannelData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSocialFeedEmptyChannelData());
        }
        if (entity.getSocialFeedPrivateChannelData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSocialFeedPrivateChannelData());
        }
        if (entity.getSociaFeedList() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSociaFeedList());
        }
        if (entity.getRecognitionFeedList() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRecognitionFeedList());
        }
        if (entity.getNotificationList() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNotificationList());
        }
      }
    };
    // From here on each UPDATE sets one column and has no WHERE clause, so it writes the same
    // value into every row. On an empty table it changes nothing and adds no row.
    this.__preparedStmtOfUpdateTodayWishData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET todayWishData = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHomeFeatureFeeds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET homeFeatureFeeds = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHomeUnifiedFeeds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET homeUnifiedFeeds = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSociaFeedList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET sociaFeedList = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSociaFeedChannelList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET sociaFeedChannelList = ?";
        return _query;
      }
    };
    // Used by updateSocialFeedPrivateChannelData; this column sits in slot 8 of the insert
    // adapters.
    this.__preparedStmtOfUpdateSocialFeedPrivateChannelData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET socialFeedPrivateChannelData = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSocialFeedEmptyChannelData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET socialFeedEmptyChannelData = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecognitionFeedList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET recognitionFeedList = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotificationList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE CacheTabsModel SET notificationList = ?";
        return _query;
      }
    };
    // DELETE with no condition: every row goes, and getCacheTabs returns null until a new insert.
    this.__preparedStmtOfDeleteAllCacheTabs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CacheTabsModel";
        return _query;
      }
    };
  }

  // Returns an empty list: every column maps straight to a long or a String, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Adds one row. Because the id passes through nullif, a model whose id is still 0 is written
  // with a NULL id.
  @Override
  public void insertCacheTabs(final CacheTabsModel cacheTabsModel) {
    // Inserts through the OR ABORT adapter, so a conflicting row makes this throw instead of
    // overwriting. setTransactionSuccessful() is reached only when insert() returns normally, while endTransaction() runs either way.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      __insertionAdapterOfCacheTabsModel_1.insert(cacheTabsModel);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  // Writes todayWishData into every row: with two rows stored, both hold the new value afterwards
  // and their other columns are untouched.
  @Override
  public void updateTodayWishData(final String todayWishData) {
    // A null argument binds NULL and so clears the column in every row. The statement is taken
    // before the try, and release(_stmt) runs in finally after endTransaction(), so it happens even when the update
    // throws.
    this.__db.assertNotSuspendingTransaction();
    // The statement is acquired before binding. Each call rebinds slot 1, so no value carries over
    // from an earlier call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTodayWishData.acquire();
    // The UPDATE has a single placeholder, so index 1 is the only slot.
    int _argIndex = 1;
    if (todayWishData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, todayWishData);
    }
    // Binding happens before the transaction opens; the transaction wraps only the execution.
    this.__db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of changed rows, and that count is dropped, so
      // callers cannot tell an empty table from a written one.
      _stmt.executeUpdateDelete();
      // Reached only when the update returned; otherwise endTransaction rolls the change back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateTodayWishData.release(_stmt);
    }
  }

  // Same steps as updateTodayWishData, for homeFeatureFeeds; a null argument clears that column in
  // every row.
  @Override
  public void updateHomeFeatureFeeds(final String homeFeatureFeeds) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHomeFeatureFeeds.acquire();
    int _argIndex = 1;
    if (homeFeatureFeeds == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, homeFeatureFeeds);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateHomeFeatureFeeds.release(_stmt);
    }
  }

  // Sets homeUnifiedFeeds in every row; binding, transaction and release follow
  // updateTodayWishData.
  @Override
  public void updateHomeUnifiedFeeds(final String homeUnifiedFeeds) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHomeUnifiedFeeds.acquire();
    int _argIndex = 1;
    if (homeUnifiedFeeds == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, homeUnifiedFeeds);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateHomeUnifiedFeeds.release(_stmt);
    }
  }

  // Sets sociaFeedList, slot 9 of the insert adapters, in every row; a null argument stores SQL
  // NULL there.
  @Override
  public void updateSociaFeedList(final String sociaFeedList) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSociaFeedList.acquire();
    int _argIndex = 1;
    if (sociaFeedList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sociaFeedList);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateSociaFeedList.release(_stmt);
    }
  }

  // Sets sociaFeedChannelList, slot 6 of the insert adapters, in every row.
  @Override
  public void updateSociaFeedChannelList(final String sociaFeedChannelList) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSociaFeedChannelList.acquire();
    int _argIndex = 1;
    if (sociaFeedChannelList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sociaFeedChannelList);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateSociaFeedChannelList.release(_stmt);
    }
  }

  // Sets socialFeedPrivateChannelData in every row; a later getCacheTabs returns this value for
  // the first row it reads.
  @Override
  public void updateSocialFeedPrivateChannelData(final String socialFeedPrivateChannelData) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSocialFeedPrivateChannelData.acquire();
    int _argIndex = 1;
    if (socialFeedPrivateChannelData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, socialFeedPrivateChannelData);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateSocialFeedPrivateChannelData.release(_stmt);
    }
  }

  // Sets socialFeedEmptyChannelData in every row, with the same acquire, bind, transaction and
  // release steps.
  @Override
  public void updateSocialFeedEmptyChannelData(final String socialFeedEmptyChannelData) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSocialFeedEmptyChannelData.acquire();
    int _argIndex = 1;
    if (socialFeedEmptyChannelData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, socialFeedEmptyChannelData);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateSocialFeedEmptyChannelData.release(_stmt);
    }
  }

  // Sets recognitionFeedList in every row. With no row stored, nothing is written and getCacheTabs
  // still returns null.
  @Override
  public void updateRecognitionFeedList(final String recognitionFeedList) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecognitionFeedList.acquire();
    int _argIndex = 1;
    if (recognitionFeedList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recognitionFeedList);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfUpdateRecognitionFeedList.release(_stmt);
    }
  }

  // Sets notificationList, the last column, in every row; a null argument clears it.
  @Override
  public void updateNotificationList(final String notificationList) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotificationList.acquire();
    int _argIndex = 1;
    if (notificationList == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notificationList);
    }
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Pairs with the acquire() above and must receive the same statement object that acquire()
      // returned.
      __preparedStmtOfUpdateNotificationList.release(_stmt);
    }
  }

  // Empties the table. When it is already empty, the DELETE removes nothing and the transaction
  // still commits.
  @Override
  public void deleteAllCacheTabs() {
    this.__db.assertNotSuspendingTransaction();
    // Nothing is bound, because the DELETE has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCacheTabs.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfDeleteAllCacheTabs.release(_stmt);
    }
  }

  // Maps the first row of the table into a new model, or returns null for an empty table. There is
  // no ORDER BY, so with several rows SQLite decides which one comes first.
  @Override
  public CacheTabsModel getCacheTabs() {
    // Selects every column so that the name lookups below find all eleven.
    final String _sql = "SELECT * FROM CacheTabsModel";
    // Zero bind arguments, because the SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    // The false and null are maybeCopy and the cancellation signal: the cursor is used as returned
    // and the read cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name, so SELECT * works whatever the physical column order. A
      // missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfTodayWishData = CursorUtil.getColumnIndexOrThrow(_cursor, "todayWishData");
      final int _cursorIndexOfHomeFeatureFeeds = CursorUtil.getColumnIndexOrThrow(_cursor, "homeFeatureFeeds");
      final int _cursorIndexOfHomeUnifiedFeeds = CursorUtil.getColumnIndexOrThrow(_cursor, "homeUnifiedFeeds");
      final int _cursorIndexOfSociaFeedChannelList = CursorUtil.getColumnIndexOrThrow(_cursor, "sociaFeedChannelList");
      final int _cursorIndexOfSocialFeedEmptyChannelData = CursorUtil.getColumnIndexOrThrow(_cursor, "socialFeedEmptyChannelData");
      final int _cursorIndexOfSocialFeedPrivateChannelData = CursorUtil.getColumnIndexOrThrow(_cursor, "socialFeedPrivateChannelData");
      final int _cursorIndexOfSociaFeedList = CursorUtil.getColumnIndexOrThrow(_cursor, "sociaFeedList");
      final int _cursorIndexOfRecognitionFeedList = CursorUtil.getColumnIndexOrThrow(_cursor, "recognitionFeedList");
      final int _cursorIndexOfNotificationList = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationList");
      final CacheTabsModel _result;
      // Only the first row is read; any others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new CacheTabsModel();
        final int _tmpId;
        // The id has no null check, unlike every string column below.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpRoomId;
        // Each string column is null-checked first, so an SQL NULL, for example one left by an
        // update called with null, comes back as a null field.
        if (_cursor.isNull(_cursorIndexOfRoomId)) {
          _tmpRoomId = null;
        } else {
          _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        }
        // Fields are set one by one on a model made with the no-argument constructor.
        _result.setRoomId(_tmpRoomId);
        final String _tmpTodayWishData;
        if (_cursor.isNull(_cursorIndexOfTodayWishData)) {
          _tmpTodayWishData = null;
        } else {
          _tmpTodayWishData = _cursor.getString(_cursorIndexOfTodayWishData);
        }
        _result.setTodayWishData(_tmpTodayWishData);
        final String _tmpHomeFeatureFeeds;
        if (_cursor.isNull(_cursorIndexOfHomeFeatureFeeds)) {
          _tmpHomeFeatureFeeds = null;
        } else {
          _tmpHomeFeatureFeeds = _cursor.getString(_cursorIndexOfHomeFeatureFeeds);
        }
        _result.setHomeFeatureFeeds(_tmpHomeFeatureFeeds);
        final String _tmpHomeUnifiedFeeds;
        if (_cursor.isNull(_cursorIndexOfHomeUnifiedFeeds)) {
          _tmpHomeUnifiedFeeds = null;
        } else {
          _tmpHomeUnifiedFeeds = _cursor.getString(_cursorIndexOfHomeUnifiedFeeds);
        }
        _result.setHomeUnifiedFeeds(_tmpHomeUnifiedFeeds);
        final String _tmpSociaFeedChannelList;
        if (_cursor.isNull(_cursorIndexOfSociaFeedChannelList)) {
          _tmpSociaFeedChannelList = null;
        } else {
          _tmpSociaFeedChannelList = _cursor.getString(_cursorIndexOfSociaFeedChannelList);
        }
        _result.setSociaFeedChannelList(_tmpSociaFeedChannelList);
        final String _tmpSocialFeedEmptyChannelData;
        if (_cursor.isNull(_cursorIndexOfSocialFeedEmptyChannelData)) {
          _tmpSocialFeedEmptyChannelData = null;
        } else {
          _tmpSocialFeedEmptyChannelData = _cursor.getString(_cursorIndexOfSocialFeedEmptyChannelData);
        }
        _result.setSocialFeedEmptyChannelData(_tmpSocialFeedEmptyChannelData);
        final String _tmpSocialFeedPrivateChannelData;
        if (_cursor.isNull(_cursorIndexOfSocialFeedPrivateChannelData)) {
          _tmpSocialFeedPrivateChannelData = null;
        } else {
          _tmpSocialFeedPrivateChannelData = _cursor.getString(_cursorIndexOfSocialFeedPrivateChannelData);
        }
        _result.setSocialFeedPrivateChannelData(_tmpSocialFeedPrivateChannelData);
        final String _tmpSociaFeedList;
        if (_cursor.isNull(_cursorIndexOfSociaFeedList)) {
          _tmpSociaFeedList = null;
        } else {
          _tmpSociaFeedList = _cursor.getString(_cursorIndexOfSociaFeedList);
        }
        _result.setSociaFeedList(_tmpSociaFeedList);
        final String _tmpRecognitionFeedList;
        if (_cursor.isNull(_cursorIndexOfRecognitionFeedList)) {
          _tmpRecognitionFeedList = null;
        } else {
          _tmpRecognitionFeedList = _cursor.getString(_cursorIndexOfRecognitionFeedList);
        }
        _result.setRecognitionFeedList(_tmpRecognitionFeedList);
        final String _tmpNotificationList;
        if (_cursor.isNull(_cursorIndexOfNotificationList)) {
          _tmpNotificationList = null;
        } else {
          _tmpNotificationList = _cursor.getString(_cursorIndexOfNotificationList);
        }
        _result.setNotificationList(_tmpNotificationList);
      } else {
        // For an empty table the caller gets null, not a model with empty fields.
        _result = null;
      }
      return _result;
    } finally {
      // Both calls run in finally whether or not reading throws, with the cursor closed before release()
      // is called.
      _cursor.close();
      _statement.release();
    }
  }
}
