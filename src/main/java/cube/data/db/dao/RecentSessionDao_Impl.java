/*
 * Stores and reads RecentSessionDb rows in a SQLite table through a Room database. The constructor
 * builds four statement adapters once: a plain insert, an insert-or-replace, a delete by sessionId
 * and a full-row update by sessionId. Each write method runs its adapter inside a transaction on
 * the shared database. Each read method binds its arguments to a pooled query, copies every cursor
 * row into a new RecentSessionDb, and closes the cursor and releases the query in a finally block.
 */
package cube.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import cube.data.model.db.RecentSessionDb;

import java.util.ArrayList;
import java.util.List;

public class RecentSessionDao_Impl extends RecentSessionDao {
  /**
   * Shared by every adapter and method here; it supplies transactions, compiled statements and
   * query cursors.
   */
  private final RoomDatabase __db;

  /**
   * Used only by save; conflicts abort instead of replacing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentSessionDb;

  /**
   * Used by both saveOrUpdate overloads; its statement replaces a conflicting row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentSessionDb_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecentSessionDb;

  /**
   * Rewrites every column of the row whose sessionId matches the entity's own sessionId.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecentSessionDb;

  public RecentSessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery once and reuses the statement, calling bind before each
    // execution.
    this.__insertionAdapterOfRecentSessionDb = new EntityInsertionAdapter<RecentSessionDb>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a uniqueness constraint makes the insert throw, and
        // nothing from that statement is kept.
        return "INSERT OR ABORT INTO `RecentSessionDb`(`sessionId`,`displayName`,`content`,`messageType`,`messageJson`,`messageStatus`,`unreadCount`,`sessionType`,`messageSN`,`time`,`topTime`,`extension`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binding is positional: index n fills the n-th "?" in createQuery, so the column list and
      // these bind calls must stay in the same order. A new column needs both changed together.
      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSessionDb value) {
        // Nullable object fields need an explicit bindNull, because bindString does not accept a
        // null value.
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        if (value.messageType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageType);
        }
        if (value.messageJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageJson);
        }
        // These six are primitive fields and are never null; the int fields widen to long for
        // bindLong.
        stmt.bindLong(6, value.messageStatus);
        stmt.bindLong(7, value.unreadCount);
        stmt.bindLong(8, value.sessionType);
        stmt.bindLong(9, value.messageSN);
        stmt.bindLong(10, value.time);
        stmt.bindLong(11, value.topTime);
        if (value.extension == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.extension);
        }
      }
    };
    // Binds the same twelve columns as the plain insert, so a schema change must be made in all
    // three adapters that list them.
    this.__insertionAdapterOfRecentSessionDb_1 = new EntityInsertionAdapter<RecentSessionDb>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, SQLite deletes the existing row that conflicts and inserts this one.
        // Every column then takes the new entity's values, including nulls and zeros, so no old
        // field survives.
        return "INSERT OR REPLACE INTO `RecentSessionDb`(`sessionId`,`displayName`,`content`,`messageType`,`messageJson`,`messageStatus`,`unreadCount`,`sessionType`,`messageSN`,`time`,`topTime`,`extension`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSessionDb value) {
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        if (value.messageType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageType);
        }
        if (value.messageJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageJson);
        }
        stmt.bindLong(6, value.messageStatus);
        stmt.bindLong(7, value.unreadCount);
        stmt.bindLong(8, value.sessionType);
        stmt.bindLong(9, value.messageSN);
        stmt.bindLong(10, value.time);
        stmt.bindLong(11, value.topTime);
        if (value.extension == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.extension);
        }
      }
    };
    this.__deletionAdapterOfRecentSessionDb = new EntityDeletionOrUpdateAdapter<RecentSessionDb>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the other fields of the entity passed to delete do not matter.
        return "DELETE FROM `RecentSessionDb` WHERE `sessionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSessionDb value) {
        // A null sessionId binds NULL, and "=" never matches NULL, so such an entity deletes
        // nothing.
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
      }
    };
    this.__updateAdapterOfRecentSessionDb = new EntityDeletionOrUpdateAdapter<RecentSessionDb>(__db) {
      @Override
      public String createQuery() {
        // Thirteen parameters: twelve for SET and a thirteenth for WHERE. Because sessionId is
        // both set and matched from the same field, this statement cannot change a row's key.
        return "UPDATE OR ABORT `RecentSessionDb` SET `sessionId` = ?,`displayName` = ?,`content` = ?,`messageType` = ?,`messageJson` = ?,`messageStatus` = ?,`unreadCount` = ?,`sessionType` = ?,`messageSN` = ?,`time` = ?,`topTime` = ?,`extension` = ? WHERE `sessionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSessionDb value) {
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        if (value.messageType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageType);
        }
        if (value.messageJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageJson);
        }
        stmt.bindLong(6, value.messageStatus);
        stmt.bindLong(7, value.unreadCount);
        stmt.bindLong(8, value.sessionType);
        stmt.bindLong(9, value.messageSN);
        stmt.bindLong(10, value.time);
        stmt.bindLong(11, value.topTime);
        if (value.extension == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.extension);
        }
        // Parameter 13 feeds the WHERE clause. It repeats the entity's sessionId so the update
        // targets the row that already holds that key.
        if (value.sessionId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sessionId);
        }
      }
    };
  }

  /**
   * Inserts one row. If the insert throws, for example on a conflict, setTransactionSuccessful is
   * skipped and endTransaction rolls the transaction back before the exception reaches the caller.
   */
  @Override
  public void save(RecentSessionDb recentSession) {
    this.__db.beginTransaction();
    try {
      __insertionAdapterOfRecentSessionDb.insert(recentSession);
      // Marks the transaction to commit. It must come after the write and before endTransaction,
      // or the write is discarded.
      this.__db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the transaction is always closed and the database
      // is never left inside an open transaction.
      this.__db.endTransaction();
    }
  }

  /**
   * Inserts the row or fully replaces the row it conflicts with. The caller gets no signal telling
   * which of the two happened.
   */
  @Override
  public void saveOrUpdate(RecentSessionDb recentSession) {
    this.__db.beginTransaction();
    try {
      __insertionAdapterOfRecentSessionDb_1.insert(recentSession);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * The whole list shares one transaction. If any element's insert throws, none of the list is
   * kept, and an empty list commits an empty transaction.
   */
  @Override
  public void saveOrUpdate(List<RecentSessionDb> recentSessions) {
    this.__db.beginTransaction();
    try {
      // Elements are written in list order. If two elements conflict with each other, the later
      // one replaces the earlier one, so the last copy wins.
      __insertionAdapterOfRecentSessionDb_1.insert(recentSessions);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * A sessionId with no stored row deletes nothing and raises no error; handle's affected-row
   * count is not returned.
   */
  @Override
  public void delete(RecentSessionDb recentSession) {
    this.__db.beginTransaction();
    try {
      __deletionAdapterOfRecentSessionDb.handle(recentSession);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * If no row has this sessionId, the update touches nothing, and the method does not report that
   * case.
   */
  @Override
  public void update(RecentSessionDb recentSession) {
    this.__db.beginTransaction();
    try {
      __updateAdapterOfRecentSessionDb.handle(recentSession);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Returns every row: rows with larger topTime come first, and time breaks ties within equal
   * topTime. For example, (topTime 5, time 1), (topTime 0, time 9) and (topTime 0, time 3) come
   * back in exactly that order. An empty table gives an empty list, never null.
   */
  @Override
  public List<RecentSessionDb> findAll() {
    final String _sql = "SELECT * FROM RecentSessionDb order by topTime desc,time desc";
    // The second argument is the count of "?" parameters, which is zero here. The query object
    // comes from Room's pool, so it must be released and not used afterward.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reads run without a transaction, unlike the writes above.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column, so the schema and this mapping must match.
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("messageJson");
      final int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfMessageSN = _cursor.getColumnIndexOrThrow("messageSN");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTopTime = _cursor.getColumnIndexOrThrow("topTime");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      // The list is presized to the cursor's row count to avoid growing it during the loop.
      final List<RecentSessionDb> _result = new ArrayList<RecentSessionDb>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row one; an empty
      // cursor skips the loop.
      while(_cursor.moveToNext()) {
        final RecentSessionDb _item;
        _item = new RecentSessionDb();
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
        _item.messageJson = _cursor.getString(_cursorIndexOfMessageJson);
        // Integer columns go back into int fields and timestamps into long fields, matching how
        // they were bound.
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.sessionType = _cursor.getInt(_cursorIndexOfSessionType);
        _item.messageSN = _cursor.getLong(_cursorIndexOfMessageSN);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.topTime = _cursor.getLong(_cursorIndexOfTopTime);
        _item.extension = _cursor.getString(_cursorIndexOfExtension);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single session by key. When more than one row matched, only the first row the
   * cursor yields would be returned.
   */
  @Override
  public RecentSessionDb queryRecentSession(String sessionId) {
    final String _sql = "SELECT * FROM RecentSessionDb WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sessionId binds NULL, which the "=" comparison never matches, so the method returns
    // null in that case.
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("messageJson");
      final int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfMessageSN = _cursor.getColumnIndexOrThrow("messageSN");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTopTime = _cursor.getColumnIndexOrThrow("topTime");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final RecentSessionDb _result;
      // moveToFirst returns false when nothing matched, and the method then returns null rather
      // than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new RecentSessionDb();
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.messageType = _cursor.getString(_cursorIndexOfMessageType);
        _result.messageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _result.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.sessionType = _cursor.getInt(_cursorIndexOfSessionType);
        _result.messageSN = _cursor.getLong(_cursorIndexOfMessageSN);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.topTime = _cursor.getLong(_cursorIndexOfTopTime);
        _result.extension = _cursor.getString(_cursorIndexOfExtension);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the rows whose sessionId is in the given list. The list must not be null, because
   * ids.size() is called on it. The result has no ORDER BY, so row order is not tied to the order
   * of ids.
   */
  @Override
  public List<RecentSessionDb> queryRecentSession(List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from RecentSessionDb where sessionId in (");
    final int _inputSize = ids.size();
    // Appends one comma-separated "?" per id. For example, three ids produce "in (?,?,?)" with
    // parameters 1 to 3. An empty list produces "in ()", which SQLite accepts and which matches no
    // rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The parameter count must equal the number of placeholders, or binding would run past the
    // slots that acquire reserved.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in list order, starting at parameter 1. A null id binds NULL and matches nothing,
    // and a duplicate id still returns its row only once, because IN tests membership.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("messageJson");
      final int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfMessageSN = _cursor.getColumnIndexOrThrow("messageSN");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTopTime = _cursor.getColumnIndexOrThrow("topTime");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      // Presized from the cursor, so the list's size is the number of distinct stored ids found.
      final List<RecentSessionDb> _result = new ArrayList<RecentSessionDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentSessionDb _item_1;
        _item_1 = new RecentSessionDb();
        _item_1.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item_1.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item_1.content = _cursor.getString(_cursorIndexOfContent);
        _item_1.messageType = _cursor.getString(_cursorIndexOfMessageType);
        _item_1.messageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item_1.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item_1.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item_1.sessionType = _cursor.getInt(_cursorIndexOfSessionType);
        _item_1.messageSN = _cursor.getLong(_cursorIndexOfMessageSN);
        _item_1.time = _cursor.getLong(_cursorIndexOfTime);
        _item_1.topTime = _cursor.getLong(_cursorIndexOfTopTime);
        _item_1.extension = _cursor.getString(_cursorIndexOfExtension);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose time lies in the half-open range (start, end], newest first, and ignores
   * topTime. For example, with start 100 and end 200, times 100, 150 and 200 give 200 and 150 but
   * not 100. If start >= end, no row qualifies and the list is empty.
   */
  @Override
  public List<RecentSessionDb> queryRecentSession(long start, long end) {
    final String _sql = "select * from RecentSessionDb where time > ? and time <= ? order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Parameter 1 is the exclusive lower bound and parameter 2 the inclusive upper bound; swapping
    // them inverts the range and yields nothing.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("messageJson");
      final int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
      final int _cursorIndexOfMessageSN = _cursor.getColumnIndexOrThrow("messageSN");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTopTime = _cursor.getColumnIndexOrThrow("topTime");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      // One RecentSessionDb is built per matching row, in the cursor's time-descending order.
      final List<RecentSessionDb> _result = new ArrayList<RecentSessionDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentSessionDb _item;
        _item = new RecentSessionDb();
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
        _item.messageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.sessionType = _cursor.getInt(_cursorIndexOfSessionType);
        _item.messageSN = _cursor.getLong(_cursorIndexOfMessageSN);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.topTime = _cursor.getLong(_cursorIndexOfTopTime);
        _item.extension = _cursor.getString(_cursorIndexOfExtension);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup as the other reads: the cursor is closed, then the query goes back to Room's
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
