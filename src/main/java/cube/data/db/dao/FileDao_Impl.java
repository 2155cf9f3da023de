/*
 * Implements FileDao over a RoomDatabase, copying FileInfoDb objects into SQL rows and back. The
 * constructor builds two statement adapters once: a replace-on-conflict insert whose bind maps
 * sixteen fields onto numbered placeholders, and a delete keyed on fileId. Each of the four write
 * methods wraps one adapter call in a transaction. The three queries bind their arguments to a
 * pooled statement, read the cursor by column name and build new FileInfoDb objects. A single
 * lookup returns one object or null, and the other two return a list.
 */
package cube.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import cube.data.model.reponse.FileInfoDb;

import java.util.ArrayList;
import java.util.List;

public class FileDao_Impl extends FileDao {
  /**
   * Database on which all statements and transactions run; each adapter is also built on it.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter shared by both saveOrUpdate overloads; a row with a conflicting key
   * is replaced by the new one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileInfoDb;

  /**
   * Deletes by fileId alone; used by both delete overloads.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileInfoDb;

  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileInfoDb = new EntityInsertionAdapter<FileInfoDb>(__db) {
      @Override
      public String createQuery() {
        // The sixteen columns listed here fix the placeholder order that bind must follow, and the
        // read methods mirror that order field by field.
        return "INSERT OR REPLACE INTO `FileInfoDb`(`fileId`,`name`,`progress`,`size`,`type`,`md5`,`createTime`,`expires`,`sn`,`permission`,`pause`,`parentId`,`url`,`path`,`isUpload`,`secondUpload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfoDb value) {
        // String fields go through a null check so that a null field is stored as SQL NULL. The
        // binds use 1-based placeholder positions.
        if (value.fileId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // Numeric fields are bound as longs with no null branch.
        stmt.bindLong(3, value.progress);
        stmt.bindLong(4, value.size);
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        if (value.md5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.md5);
        }
        stmt.bindLong(7, value.createTime);
        stmt.bindLong(8, value.expires);
        stmt.bindLong(9, value.sn);
        stmt.bindLong(10, value.permission);
        final int _tmp;
        // SQLite has no boolean type, so pause is stored as 1 for true and 0 for false; the read
        // methods turn any nonzero value back into true.
        _tmp = value.pause ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.parentId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.parentId);
        }
        if (value.url == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.url);
        }
        if (value.path == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.path);
        }
        final int _tmp_1;
        // isUpload and secondUpload use the same 1/0 encoding as pause.
        _tmp_1 = value.isUpload ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.secondUpload ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
      }
    };
    this.__deletionAdapterOfFileInfoDb = new EntityDeletionOrUpdateAdapter<FileInfoDb>(__db) {
      @Override
      public String createQuery() {
        // Only fileId identifies the row to delete; every other field of the passed object is
        // ignored.
        return "DELETE FROM `FileInfoDb` WHERE `fileId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInfoDb value) {
        // A null fileId binds NULL, which matches no row, so such an object deletes nothing.
        if (value.fileId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileId);
        }
      }
    };
  }

  @Override
  public void saveOrUpdate(final FileInfoDb fileInfoDb) {
    // setTransactionSuccessful is reached only if the adapter returns normally. endTransaction in
    // finally then commits, and it rolls back when an exception is thrown.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileInfoDb.insert(fileInfoDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveOrUpdate(final List<FileInfoDb> list) {
    __db.beginTransaction();
    try {
      // All items are inserted in one transaction, so a failure on any item also rolls back the
      // items before it; an empty list writes nothing.
      __insertionAdapterOfFileInfoDb.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FileInfoDb file) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileInfoDb.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<FileInfoDb> files) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per item, and the shared transaction makes the list
      // delete all-or-nothing.
      __deletionAdapterOfFileInfoDb.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FileInfoDb queryFileInfo(final String fileId) {
    final String _sql = "SELECT * FROM FileInfoDb WHERE fileId = ?";
    // acquire takes a pooled query object for one argument; release in the finally block returns
    // it once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null fileId binds NULL, and since fileId = NULL is never true, the method then returns
    // null.
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name before any row is read. getColumnIndexOrThrow throws
      // if the result lacks a column, so a table missing any of these sixteen columns fails at
      // this point.
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfExpires = _cursor.getColumnIndexOrThrow("expires");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfPermission = _cursor.getColumnIndexOrThrow("permission");
      final int _cursorIndexOfPause = _cursor.getColumnIndexOrThrow("pause");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfIsUpload = _cursor.getColumnIndexOrThrow("isUpload");
      final int _cursorIndexOfSecondUpload = _cursor.getColumnIndexOrThrow("secondUpload");
      final FileInfoDb _result;
      // Only the first row is copied; with no row the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new FileInfoDb();
        _result.fileId = _cursor.getString(_cursorIndexOfFileId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.progress = _cursor.getLong(_cursorIndexOfProgress);
        _result.size = _cursor.getLong(_cursorIndexOfSize);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.md5 = _cursor.getString(_cursorIndexOfMd5);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.expires = _cursor.getLong(_cursorIndexOfExpires);
        _result.sn = _cursor.getLong(_cursorIndexOfSn);
        _result.permission = _cursor.getInt(_cursorIndexOfPermission);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPause);
        _result.pause = _tmp != 0;
        _result.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.path = _cursor.getString(_cursorIndexOfPath);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
        _result.isUpload = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSecondUpload);
        _result.secondUpload = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even if copying a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfoDb> queryFileById(final List<String> fileIds) {
    // The IN list needs one placeholder per id, so the SQL is built on each call. For ids [a, b,
    // c] it becomes select * from FileInfoDb where fileId in (?,?,?) with three arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from FileInfoDb where fileId in (");
    // A null list throws NullPointerException here, before any query runs.
    final int _inputSize = fileIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order starting at position 1. A null id binds NULL and matches
    // nothing, and duplicate ids still return each matching row only once.
    for (String _item : fileIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfExpires = _cursor.getColumnIndexOrThrow("expires");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfPermission = _cursor.getColumnIndexOrThrow("permission");
      final int _cursorIndexOfPause = _cursor.getColumnIndexOrThrow("pause");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfIsUpload = _cursor.getColumnIndexOrThrow("isUpload");
      final int _cursorIndexOfSecondUpload = _cursor.getColumnIndexOrThrow("secondUpload");
      // The list is presized to the cursor's row count. Rows come back in the order the query
      // yields them, which need not match the order of fileIds.
      final List<FileInfoDb> _result = new ArrayList<FileInfoDb>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits every row and leaves an empty
      // list, not null, when nothing matches.
      while(_cursor.moveToNext()) {
        final FileInfoDb _item_1;
        _item_1 = new FileInfoDb();
        _item_1.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.progress = _cursor.getLong(_cursorIndexOfProgress);
        _item_1.size = _cursor.getLong(_cursorIndexOfSize);
        _item_1.type = _cursor.getString(_cursorIndexOfType);
        _item_1.md5 = _cursor.getString(_cursorIndexOfMd5);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.expires = _cursor.getLong(_cursorIndexOfExpires);
        _item_1.sn = _cursor.getLong(_cursorIndexOfSn);
        _item_1.permission = _cursor.getInt(_cursorIndexOfPermission);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPause);
        _item_1.pause = _tmp != 0;
        _item_1.parentId = _cursor.getString(_cursorIndexOfParentId);
        _item_1.url = _cursor.getString(_cursorIndexOfUrl);
        _item_1.path = _cursor.getString(_cursorIndexOfPath);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
        _item_1.isUpload = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSecondUpload);
        _item_1.secondUpload = _tmp_2 != 0;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInfoDb> queryFileByKey(final String keyword) {
    // The keyword is bound as the LIKE pattern unchanged, so callers supply the wildcards. For
    // example, %doc% matches any name containing doc, while doc alone matches only a name equal to
    // doc, ignoring case for ASCII letters.
    final String _sql = "SELECT * FROM FileInfoDb WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null keyword binds NULL, and name LIKE NULL is never true, so the result is an empty list.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfExpires = _cursor.getColumnIndexOrThrow("expires");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfPermission = _cursor.getColumnIndexOrThrow("permission");
      final int _cursorIndexOfPause = _cursor.getColumnIndexOrThrow("pause");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfIsUpload = _cursor.getColumnIndexOrThrow("isUpload");
      final int _cursorIndexOfSecondUpload = _cursor.getColumnIndexOrThrow("secondUpload");
      // Uses the same row-to-object copy as queryFileById: each matching row becomes a new
      // FileInfoDb, added in cursor order.
      final List<FileInfoDb> _result = new ArrayList<FileInfoDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileInfoDb _item;
        _item = new FileInfoDb();
        _item.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.progress = _cursor.getLong(_cursorIndexOfProgress);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.expires = _cursor.getLong(_cursorIndexOfExpires);
        _item.sn = _cursor.getLong(_cursorIndexOfSn);
        _item.permission = _cursor.getInt(_cursorIndexOfPermission);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPause);
        _item.pause = _tmp != 0;
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
        _item.isUpload = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSecondUpload);
        _item.secondUpload = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are released on both a normal return and an exception.
      _cursor.close();
      _statement.release();
    }
  }
}
