/*
 * Implements the abstract database for Room. Room calls createOpenHelper with the builder's
 * configuration, and the callback built there creates the four tables on a fresh file, checks the
 * real schema against the expected one after a migration, and hooks the invalidation tracker up
 * when the file opens. createInvalidationTracker names the tables whose writes are reported to
 * observers. clearAllTables empties every table in one transaction. Each DAO getter creates its
 * DAO lazily, once per database object, so a database rebuilt by updateDB gets new DAOs.
 */
package cube.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cube.data.db.dao.ApiLogDao;
import cube.data.db.dao.ApiLogDao_Impl;
import cube.data.db.dao.FileDao;
import cube.data.db.dao.FileDao_Impl;
import cube.data.db.dao.MessageDao;
import cube.data.db.dao.MessageDao_Impl;
import cube.data.db.dao.RecentSessionDao;
import cube.data.db.dao.RecentSessionDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class BaseRoomDatabase_Impl extends BaseRoomDatabase {
  /**
   * Volatile so the unlocked first check in each getter sees a fully built DAO published by
   * another thread.
   */
  private volatile ApiLogDao _apiLogDao;

  private volatile FileDao _fileDao;

  private volatile MessageDao _messageDao;

  private volatile RecentSessionDao _recentSessionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches DatabaseConfig.DB_VERSION. RoomOpenHelper is also given two
    // hash strings, the first equal to the one written into room_master_table. When a file is
    // opened, the stored hash is compared with these, and a mismatch stops the open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column marked NOT NULL maps a primitive field. apiKey is the only key, so saving
        // the same apiKey with a conflict-replacing insert overwrites the row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ApiLog` (`apiKey` TEXT NOT NULL, `hashCode` TEXT, `lastRequestTimestamp` INTEGER NOT NULL, `lastResponseTimestamp` INTEGER NOT NULL, PRIMARY KEY(`apiKey`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileInfoDb` (`fileId` TEXT NOT NULL, `name` TEXT, `progress` INTEGER NOT NULL, `size` INTEGER NOT NULL, `type` TEXT, `md5` TEXT, `createTime` INTEGER NOT NULL, `expires` INTEGER NOT NULL, `sn` INTEGER NOT NULL, `permission` INTEGER NOT NULL, `pause` INTEGER NOT NULL, `parentId` TEXT, `url` TEXT, `path` TEXT, `isUpload` INTEGER NOT NULL, `secondUpload` INTEGER NOT NULL, PRIMARY KEY(`fileId`))");
        // Non-unique index on name. It has no IF NOT EXISTS, so it must only run on a file where
        // the table was just created or dropped; dropping a table drops its indexes too.
        _db.execSQL("CREATE  INDEX `index_FileInfoDb_name` ON `FileInfoDb` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`sn` INTEGER NOT NULL, `type` TEXT, `sender` TEXT, `receiver` TEXT, `groupId` TEXT, `sendTimestamp` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `json` TEXT, `status` INTEGER NOT NULL, `receipted` INTEGER NOT NULL, `anonymous` INTEGER NOT NULL, `recalled` INTEGER NOT NULL, `direction` TEXT, PRIMARY KEY(`sn`))");
        // Under SQLite's leftmost-prefix rule, this composite index serves lookups on sender
        // alone, on sender plus sendTimestamp, or on all three columns. It does not serve a lookup
        // on sendTimestamp alone.
        _db.execSQL("CREATE  INDEX `index_Message_sender_sendTimestamp_status` ON `Message` (`sender`, `sendTimestamp`, `status`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentSessionDb` (`sessionId` TEXT NOT NULL, `displayName` TEXT, `content` TEXT, `messageType` TEXT, `messageJson` TEXT, `messageStatus` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `sessionType` INTEGER NOT NULL, `messageSN` INTEGER NOT NULL, `time` INTEGER NOT NULL, `topTime` INTEGER NOT NULL, `extension` TEXT, PRIMARY KEY(`sessionId`))");
        // Holds the schema identity hash that RoomOpenHelper reads back on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id and INSERT OR REPLACE keep exactly one row, so recreating the tables
        // overwrites the hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7229086a1c81af1b843372e397062081\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when the schema is destroyed and rebuilt. The indexes go with their tables, so
        // createAllTables can recreate them afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `ApiLog`");
        _db.execSQL("DROP TABLE IF EXISTS `FileInfoDb`");
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentSessionDb`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // initInstance adds no callbacks, so this loop has nothing to run for databases built
        // there.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored before the tracker is set up, because the tracker works on
        // this same connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table is built from its column name, type, NOT NULL flag and primary-key
        // position, plus its foreign keys and indexes. It is compared with TableInfo.read of the
        // real file. For example, a migration that left hashCode NOT NULL would fail the ApiLog
        // comparison and throw with both schemas in the message.
        final HashMap<String, TableInfo.Column> _columnsApiLog = new HashMap<String, TableInfo.Column>(4);
        // The last argument is the column's position in the primary key: 1 for the single key
        // column, 0 for every other column.
        _columnsApiLog.put("apiKey", new TableInfo.Column("apiKey", "TEXT", true, 1));
        _columnsApiLog.put("hashCode", new TableInfo.Column("hashCode", "TEXT", false, 0));
        _columnsApiLog.put("lastRequestTimestamp", new TableInfo.Column("lastRequestTimestamp", "INTEGER", true, 0));
        _columnsApiLog.put("lastResponseTimestamp", new TableInfo.Column("lastResponseTimestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiLog = new TableInfo("ApiLog", _columnsApiLog, _foreignKeysApiLog, _indicesApiLog);
        final TableInfo _existingApiLog = TableInfo.read(_db, "ApiLog");
        if (! _infoApiLog.equals(_existingApiLog)) {
          throw new IllegalStateException("Migration didn't properly handle ApiLog(cube.data.model.db.ApiLog).\n"
                  + " Expected:\n" + _infoApiLog + "\n"
                  + " Found:\n" + _existingApiLog);
        }
        // The map is sized 16 for the 16 FileInfoDb columns. Any column added to createAllTables
        // must also be added here, or validation fails after a migration.
        final HashMap<String, TableInfo.Column> _columnsFileInfoDb = new HashMap<String, TableInfo.Column>(16);
        _columnsFileInfoDb.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 1));
        _columnsFileInfoDb.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFileInfoDb.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        _columnsFileInfoDb.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsFileInfoDb.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsFileInfoDb.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsFileInfoDb.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsFileInfoDb.put("expires", new TableInfo.Column("expires", "INTEGER", true, 0));
        _columnsFileInfoDb.put("sn", new TableInfo.Column("sn", "INTEGER", true, 0));
        _columnsFileInfoDb.put("permission", new TableInfo.Column("permission", "INTEGER", true, 0));
        _columnsFileInfoDb.put("pause", new TableInfo.Column("pause", "INTEGER", true, 0));
        _columnsFileInfoDb.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsFileInfoDb.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsFileInfoDb.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsFileInfoDb.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", true, 0));
        _columnsFileInfoDb.put("secondUpload", new TableInfo.Column("secondUpload", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileInfoDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileInfoDb = new HashSet<TableInfo.Index>(1);
        // Must match the index created in createAllTables by name, uniqueness and column list;
        // otherwise the comparison below fails.
        _indicesFileInfoDb.add(new TableInfo.Index("index_FileInfoDb_name", false, Arrays.asList("name")));
        final TableInfo _infoFileInfoDb = new TableInfo("FileInfoDb", _columnsFileInfoDb, _foreignKeysFileInfoDb, _indicesFileInfoDb);
        final TableInfo _existingFileInfoDb = TableInfo.read(_db, "FileInfoDb");
        if (! _infoFileInfoDb.equals(_existingFileInfoDb)) {
          throw new IllegalStateException("Migration didn't properly handle FileInfoDb(cube.data.model.reponse.FileInfoDb).\n"
                  + " Expected:\n" + _infoFileInfoDb + "\n"
                  + " Found:\n" + _existingFileInfoDb);
        }
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(13);
        _columnsMessage.put("sn", new TableInfo.Column("sn", "INTEGER", true, 1));
        _columnsMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsMessage.put("sender", new TableInfo.Column("sender", "TEXT", false, 0));
        _columnsMessage.put("receiver", new TableInfo.Column("receiver", "TEXT", false, 0));
        _columnsMessage.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0));
        _columnsMessage.put("sendTimestamp", new TableInfo.Column("sendTimestamp", "INTEGER", true, 0));
        _columnsMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsMessage.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        _columnsMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMessage.put("receipted", new TableInfo.Column("receipted", "INTEGER", true, 0));
        _columnsMessage.put("anonymous", new TableInfo.Column("anonymous", "INTEGER", true, 0));
        _columnsMessage.put("recalled", new TableInfo.Column("recalled", "INTEGER", true, 0));
        _columnsMessage.put("direction", new TableInfo.Column("direction", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(1);
        // Column order matters in the comparison, so sender, sendTimestamp, status must keep the
        // same order as in the CREATE INDEX statement.
        _indicesMessage.add(new TableInfo.Index("index_Message_sender_sendTimestamp_status", false, Arrays.asList("sender", "sendTimestamp", "status")));
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "Message");
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle Message(cube.data.model.db.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // RecentSessionDb has no indexes, so the expected set stays empty, and any index added by
        // a migration would make the check fail.
        final HashMap<String, TableInfo.Column> _columnsRecentSessionDb = new HashMap<String, TableInfo.Column>(12);
        _columnsRecentSessionDb.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1));
        _columnsRecentSessionDb.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsRecentSessionDb.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsRecentSessionDb.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0));
        _columnsRecentSessionDb.put("messageJson", new TableInfo.Column("messageJson", "TEXT", false, 0));
        _columnsRecentSessionDb.put("messageStatus", new TableInfo.Column("messageStatus", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("sessionType", new TableInfo.Column("sessionType", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("messageSN", new TableInfo.Column("messageSN", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("topTime", new TableInfo.Column("topTime", "INTEGER", true, 0));
        _columnsRecentSessionDb.put("extension", new TableInfo.Column("extension", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSessionDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentSessionDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentSessionDb = new TableInfo("RecentSessionDb", _columnsRecentSessionDb, _foreignKeysRecentSessionDb, _indicesRecentSessionDb);
        final TableInfo _existingRecentSessionDb = TableInfo.read(_db, "RecentSessionDb");
        if (! _infoRecentSessionDb.equals(_existingRecentSessionDb)) {
          throw new IllegalStateException("Migration didn't properly handle RecentSessionDb(cube.data.model.db.RecentSessionDb).\n"
                  + " Expected:\n" + _infoRecentSessionDb + "\n"
                  + " Found:\n" + _existingRecentSessionDb);
        }
      }
    }, "7229086a1c81af1b843372e397062081", "2dfcccb8b9b5c328c689fa5649576351");
    // The file name comes from the builder, which is the per-user name from DatabaseConfig. The
    // helper factory is whatever the builder configured, and initInstance leaves it at Room's
    // default.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to any of these four table names notify observers registered on them, such as DAO
    // queries that return observable results.
    return new InvalidationTracker(this, "ApiLog","FileInfoDb","Message","RecentSessionDb");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the builder in initInstance does not allow
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ApiLog`");
      _db.execSQL("DELETE FROM `FileInfoDb`");
      _db.execSQL("DELETE FROM `Message`");
      _db.execSQL("DELETE FROM `RecentSessionDb`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint copies the write-ahead log into the main file. It runs in finally, so
      // it happens even when a delete failed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // endTransaction only closes the nested one, so the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApiLogDao getApiLogDao() {
    // Once set, the DAO is returned without locking. The first callers lock on this database, and
    // the second null check means only one ApiLogDao_Impl is ever made per database object.
    if (_apiLogDao != null) {
      return _apiLogDao;
    } else {
      synchronized(this) {
        if(_apiLogDao == null) {
          _apiLogDao = new ApiLogDao_Impl(this);
        }
        return _apiLogDao;
      }
    }
  }

  @Override
  public FileDao getFileDao() {
    // Same lazy, once-per-database creation as getApiLogDao, under the same lock.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    // Same lazy, once-per-database creation as getApiLogDao.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public RecentSessionDao getRecentSessionDao() {
    // Same lazy, once-per-database creation as getApiLogDao.
    if (_recentSessionDao != null) {
      return _recentSessionDao;
    } else {
      synchronized(this) {
        if(_recentSessionDao == null) {
          _recentSessionDao = new RecentSessionDao_Impl(this);
        }
        return _recentSessionDao;
      }
    }
  }
}
