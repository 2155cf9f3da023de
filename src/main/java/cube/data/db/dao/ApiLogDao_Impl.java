/*
 * Implements ApiLogDao over a RoomDatabase, moving ApiLog objects to and from rows of four
 * columns: apiKey, hashCode, lastRequestTimestamp and lastResponseTimestamp. The constructor
 * builds four statement adapters once, and each pairs an SQL string with a bind that fills
 * numbered placeholders from an ApiLog. Each write method runs one adapter inside its own
 * transaction. queryApiLog works the other way: it binds the key, reads the cursor by column name
 * and copies the first row into a new ApiLog.
 */
package cube.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cube.data.model.db.ApiLog;

public class ApiLogDao_Impl extends ApiLogDao {
  private final RoomDatabase __db;

  /**
   * Used by save; OR ABORT makes a constraint conflict fail with an exception instead of changing
   * the existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfApiLog;

  /**
   * Used by saveOrUpdate; OR REPLACE drops a conflicting row and writes the new values in its
   * place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfApiLog_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfApiLog;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfApiLog;

  public ApiLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApiLog = new EntityInsertionAdapter<ApiLog>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ApiLog`(`apiKey`,`hashCode`,`lastRequestTimestamp`,`lastResponseTimestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiLog value) {
        // Placeholders are 1-based and follow the column list, so position 1 is apiKey; null
        // strings are stored as SQL NULL through bindNull.
        if (value.apiKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.apiKey);
        }
        if (value.hashCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hashCode);
        }
        stmt.bindLong(3, value.lastRequestTimestamp);
        stmt.bindLong(4, value.lastResponseTimestamp);
      }
    };
    this.__insertionAdapterOfApiLog_1 = new EntityInsertionAdapter<ApiLog>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ApiLog`(`apiKey`,`hashCode`,`lastRequestTimestamp`,`lastResponseTimestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiLog value) {
        if (value.apiKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.apiKey);
        }
        if (value.hashCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hashCode);
        }
        stmt.bindLong(3, value.lastRequestTimestamp);
        stmt.bindLong(4, value.lastResponseTimestamp);
      }
    };
    this.__deletionAdapterOfApiLog = new EntityDeletionOrUpdateAdapter<ApiLog>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on apiKey alone; the other fields of the passed object play no part.
        return "DELETE FROM `ApiLog` WHERE `apiKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiLog value) {
        if (value.apiKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.apiKey);
        }
      }
    };
    this.__updateAdapterOfApiLog = new EntityDeletionOrUpdateAdapter<ApiLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ApiLog` SET `apiKey` = ?,`hashCode` = ?,`lastRequestTimestamp` = ?,`lastResponseTimestamp` = ? WHERE `apiKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiLog value) {
        if (value.apiKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.apiKey);
        }
        if (value.hashCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.hashCode);
        }
        stmt.bindLong(3, value.lastRequestTimestamp);
        stmt.bindLong(4, value.lastResponseTimestamp);
        // Position 5 feeds the WHERE clause from the same apiKey field as position 1. The key is
        // therefore rewritten to its own value and the row is found by it, and a key with no row
        // updates nothing.
        if (value.apiKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.apiKey);
        }
      }
    };
  }

  @Override
  public void save(final ApiLog apiLog) {
    // setTransactionSuccessful is reached only if the adapter returns normally. endTransaction in
    // finally then commits, and it rolls back when an exception escapes.
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiLog.insert(apiLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveOrUpdate(final ApiLog apiLog) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiLog_1.insert(apiLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ApiLog apiLog) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfApiLog.handle(apiLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ApiLog apiLog) {
    __db.beginTransaction();
    try {
      __updateAdapterOfApiLog.handle(apiLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ApiLog queryApiLog(final String apiKey) {
    final String _sql = "SELECT * FROM ApiLog WHERE apiKey = ?";
    // The pooled query object taken here is handed back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null apiKey binds NULL; apiKey = NULL is never true in SQL, so the method then returns
    // null.
    if (apiKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apiKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result lacks a column, so a missing column fails here
      // before any row is read.
      final int _cursorIndexOfApiKey = _cursor.getColumnIndexOrThrow("apiKey");
      final int _cursorIndexOfHashCode = _cursor.getColumnIndexOrThrow("hashCode");
      final int _cursorIndexOfLastRequestTimestamp = _cursor.getColumnIndexOrThrow("lastRequestTimestamp");
      final int _cursorIndexOfLastResponseTimestamp = _cursor.getColumnIndexOrThrow("lastResponseTimestamp");
      final ApiLog _result;
      // Only the first row is copied; no match yields null, not an exception.
      if(_cursor.moveToFirst()) {
        _result = new ApiLog();
        _result.apiKey = _cursor.getString(_cursorIndexOfApiKey);
        _result.hashCode = _cursor.getString(_cursorIndexOfHashCode);
        _result.lastRequestTimestamp = _cursor.getLong(_cursorIndexOfLastRequestTimestamp);
        _result.lastResponseTimestamp = _cursor.getLong(_cursorIndexOfLastResponseTimestamp);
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
