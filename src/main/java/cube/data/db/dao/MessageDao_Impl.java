/*
 * Stores and reads Message rows in the Message table of a Room database for MessageDao. The
 * constructor builds four statement adapters around the shared RoomDatabase, and they turn a
 * Message into bound arguments for insert, insert-or-replace, delete by sn and update by sn. Each
 * write method wraps its adapter call in a transaction that commits only if the call returns
 * normally. Each read method acquires a pooled RoomSQLiteQuery, binds its arguments and runs it on
 * the same database. It copies every cursor row into a new Message or a smaller sn-and-timestamp
 * record, then closes the cursor and releases the query in a finally block. Conversation filters
 * match a one-to-one chat by sender or receiver when groupId is null, and a group chat by groupId
 * otherwise.
 */
package cube.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import cube.data.model.db.Message;
import cube.data.model.reponse.MessageSnListData;
import cube.service.message.model.MessageSyncData;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in the five final fields that the constructor sets once; no method reassigns
 * them afterward.
 */
public class MessageDao_Impl extends MessageDao {

    /**
     * Every method uses this database: writes call beginTransaction and endTransaction on it,
     * reads call its query method, and each adapter is built on it.
     */
    private final RoomDatabase database;

    /**
     * Plain insert: on a constraint conflict, insert throws instead of overwriting, so save fails
     * rather than replacing a stored row.
     */
    private final EntityInsertionAdapter insertionAdapterOfMessage;

    /**
     * Same column list and binding as the plain insert, but with OR REPLACE, so a conflicting row
     * is removed and the new values are written; both saveOrUpdate methods use it.
     */
    private final EntityInsertionAdapter replaceAdapterOfMessage;

    /**
     * Matches rows by sn alone; every other field of the Message passed in is ignored.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfMessage;

    /**
     * Rewrites all thirteen columns of the row whose sn equals the message's sn.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapterOfMessage;


    /**
     * Only builds the four adapters around the given database; nothing runs against the table
     * until a write method calls an adapter.
     */
    public MessageDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(roomDatabase) {

            public String createQuery() {
                // This column order fixes the meaning of each ? position, so bind below must fill
                // positions 1 to 13 in exactly this order; adding a column means changing both
                // together.
                return "INSERT OR ABORT INTO `Message`(`sn`,`type`,`sender`,`receiver`,`groupId`,`sendTimestamp`,`timestamp`,`json`,`status`,`receipted`,`anonymous`,`recalled`,`direction`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }


            @Override
            public void bind(SupportSQLiteStatement statement, Message message) {
                // sn is a primitive long and is always bound as a number. The String fields below
                // need the null check because bindString does not accept null, so a missing value
                // is stored as SQL NULL instead.
                statement.bindLong(1, message.sn);
                if (message.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, message.type);
                }
                if (message.sender == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, message.sender);
                }
                if (message.receiver == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.receiver);
                }
                if (message.groupId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, message.groupId);
                }
                // Both timestamps and status are primitives, so they are always bound; an unset
                // field is stored as 0, never as NULL.
                statement.bindLong(6, message.sendTimestamp);
                statement.bindLong(7, message.timestamp);
                if (message.json == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, message.json);
                }
                statement.bindLong(9, message.status);
                // Booleans are stored as 1 or 0, and the query methods map them back with != 0.
                statement.bindLong(10, message.receipted ? 1 : 0);
                statement.bindLong(11, message.anonymous ? 1 : 0);
                statement.bindLong(12, message.recalled ? 1 : 0);
                if (message.direction == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, message.direction);
                }
            }
        };
        this.replaceAdapterOfMessage = new EntityInsertionAdapter<Message>(roomDatabase) {

            public String createQuery() {
                // OR REPLACE means that when the new row conflicts with a stored one, SQLite
                // deletes the old row and inserts this one, so every column takes the new values,
                // including any bound as NULL here.
                return "INSERT OR REPLACE INTO `Message`(`sn`,`type`,`sender`,`receiver`,`groupId`,`sendTimestamp`,`timestamp`,`json`,`status`,`receipted`,`anonymous`,`recalled`,`direction`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }


            @Override
            public void bind(SupportSQLiteStatement statement, Message message) {
                // This binding mirrors the insertion adapter position for position; a change to
                // one column's mapping must be made in all three full binding adapters.
                statement.bindLong(1, message.sn);
                if (message.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, message.type);
                }
                if (message.sender == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, message.sender);
                }
                if (message.receiver == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.receiver);
                }
                if (message.groupId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, message.groupId);
                }
                statement.bindLong(6, message.sendTimestamp);
                statement.bindLong(7, message.timestamp);
                if (message.json == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, message.json);
                }
                statement.bindLong(9, message.status);
                statement.bindLong(10, message.receipted ? 1 : 0);
                statement.bindLong(11, message.anonymous ? 1 : 0);
                statement.bindLong(12, message.recalled ? 1 : 0);
                if (message.direction == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, message.direction);
                }
            }
        };
        this.deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(roomDatabase) {

            public String createQuery() {
                // Only the key is matched, so a Message that holds just the right sn is enough to
                // delete its row; an sn with no row deletes nothing and raises no error.
                return "DELETE FROM `Message` WHERE `sn` = ?";
            }


            @Override
            public void bind(SupportSQLiteStatement statement, Message message) {
                statement.bindLong(1, message.sn);
            }
        };
        this.updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(roomDatabase) {

            public String createQuery() {
                // Fourteen placeholders: positions 1 to 13 set the columns and position 14 selects
                // the row. OR ABORT makes a constraint conflict fail the statement.
                return "UPDATE OR ABORT `Message` SET `sn` = ?,`type` = ?,`sender` = ?,`receiver` = ?,`groupId` = ?,`sendTimestamp` = ?,`timestamp` = ?,`json` = ?,`status` = ?,`receipted` = ?,`anonymous` = ?,`recalled` = ?,`direction` = ? WHERE `sn` = ?";
            }


            @Override
            public void bind(SupportSQLiteStatement statement, Message message) {
                statement.bindLong(1, message.sn);
                if (message.type == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, message.type);
                }
                if (message.sender == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, message.sender);
                }
                if (message.receiver == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.receiver);
                }
                if (message.groupId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, message.groupId);
                }
                statement.bindLong(6, message.sendTimestamp);
                statement.bindLong(7, message.timestamp);
                if (message.json == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, message.json);
                }
                statement.bindLong(9, message.status);
                statement.bindLong(10, message.receipted ? 1 : 0);
                statement.bindLong(11, message.anonymous ? 1 : 0);
                statement.bindLong(12, message.recalled ? 1 : 0);
                if (message.direction == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, message.direction);
                }
                // Position 14 is the WHERE key and takes the same sn as position 1, so the key
                // column is rewritten with its own value and this adapter cannot move a row to a
                // new sn. If no row has that sn, nothing changes.
                statement.bindLong(14, message.sn);
            }
        };
    }


    @Override
    public void save(Message message) {
        // If insert throws, for example on a conflict under OR ABORT, setTransactionSuccessful is
        // skipped. endTransaction in the finally block then rolls back, and the exception goes on
        // to the caller.
        this.database.beginTransaction();
        try {
            this.insertionAdapterOfMessage.insert(message);
            // Must come after the adapter call and before endTransaction, because endTransaction
            // commits only when this flag was set on the way through.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void saveOrUpdate(Message message) {
        // Same transaction pattern as save, but through the replace adapter, so an existing
        // conflicting row is overwritten instead of causing an error.
        this.database.beginTransaction();
        try {
            this.replaceAdapterOfMessage.insert(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void saveOrUpdate(List<Message> messages) {
        // All messages are written in one transaction, one element at a time in list order with
        // the same statement. If any element fails, the whole batch is rolled back and nothing
        // from the list stays stored.
        this.database.beginTransaction();
        try {
            this.replaceAdapterOfMessage.insert(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void delete(Message message) {
        // A single delete inside a transaction; handle returns the number of rows removed, which
        // this method discards.
        this.database.beginTransaction();
        try {
            this.deletionAdapterOfMessage.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void delete(List<Message> messages) {
        this.database.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per message within this one
            // transaction, so on an exception none of the listed rows are removed.
            this.deletionAdapterOfMessage.handleMultiple(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void update(Message message) {
        // Wrapped like the other writes; a message whose sn matches no row leaves the table
        // unchanged and the method returns normally.
        this.database.beginTransaction();
        try {
            this.updateAdapterOfMessage.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public Message queryMessage(long sn) {
        Message message;
        // acquire takes a statement from a pool shared across queries, sized for one argument. It
        // must be given back by release, and the finally block does that even if reading the
        // cursor throws.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE sn = ?", 1);
        statement.bindLong(1, sn);
        Cursor cursor = this.database.query(statement);
        try {
            // Column indexes are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if a column is missing, so a schema change that drops
            // or renames one fails here rather than reading the wrong column.
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            // moveToFirst is false for an empty result, which gives null; if several rows matched,
            // only the first is used.
            if (cursor.moveToFirst()) {
                Message found = new Message();
                found.sn = cursor.getLong(snIndex);
                found.type = cursor.getString(typeIndex);
                found.sender = cursor.getString(senderIndex);
                found.receiver = cursor.getString(receiverIndex);
                found.groupId = cursor.getString(groupIdIndex);
                found.sendTimestamp = cursor.getLong(sendTimestampIndex);
                found.timestamp = cursor.getLong(timestampIndex);
                found.json = cursor.getString(jsonIndex);
                found.status = cursor.getInt(statusIndex);
                // Boolean columns come back as integers and any nonzero value reads as true, so a
                // stored 1 gives true and 0 gives false.
                found.receipted = cursor.getInt(receiptedIndex) != 0;
                found.anonymous = cursor.getInt(anonymousIndex) != 0;
                found.recalled = cursor.getInt(recalledIndex) != 0;
                found.direction = cursor.getString(directionIndex);
                message = found;
            } else {
                message = null;
            }
            return message;
        } finally {
            // The cursor is closed before the statement goes back to the pool, and both steps run
            // on every exit path, including exceptions.
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryMessages(List<Long> sns) {
        StringBuilder newStringBuilder = StringUtil.newStringBuilder();
        newStringBuilder.append("select * from Message where sn in (");
        int size = sns.size();
        // appendPlaceholders writes size question marks separated by commas. The count passed to
        // acquire must equal size so that every placeholder has an argument slot.
        StringUtil.appendPlaceholders(newStringBuilder, size);
        newStringBuilder.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(newStringBuilder.toString(), 0 + size);
        // Placeholder positions are 1-based, so binding starts at 1 and advances once per list
        // element, null elements included, to stay aligned with the question marks.
        int argIndex = 1;
        for (Long sn : sns) {
            // A null element is bound as SQL NULL, and sn IN (NULL) is never true, so such an
            // entry matches no row.
            if (sn == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindLong(argIndex, sn.longValue());
            }
            argIndex++;
        }
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            // getCount makes the cursor count every matched row up front, and that count presizes
            // the list so it never has to grow.
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once, and the
            // loop body never runs when the result is empty.
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryMessages(String chatId, long time, boolean isReceipted) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from Message where (groupId is null and ((sender = ? or receiver = ?)) or (groupId is not null and groupId = ?)) and receipted == ? and timestamp <= ? order by timestamp desc", 5);
        // chatId fills three placeholders, so it is bound three times. With a null chatId every
        // equality test compares with NULL and is never true, so the list comes back empty.
        if (chatId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatId);
        }
        if (chatId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, chatId);
        }
        if (chatId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, chatId);
        }
        // The flag is bound as 1 or 0 to match how the adapters store booleans.
        statement.bindLong(4, isReceipted ? 1 : 0);
        // timestamp <= ? makes the bound inclusive, so a row stamped exactly at time is returned.
        statement.bindLong(5, time);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryMessages(String senderId, int status, long sendTime) {
        // The table name is written in lower case here; SQLite matches table names regardless of
        // case, so this reads the same Message table. The query has no order by, so callers cannot
        // rely on row order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from message where sender = ? and status = ? and sendTimestamp > ?", 3);
        if (senderId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, senderId);
        }
        // The int status is widened to a long for binding and compared with the integer status
        // column.
        statement.bindLong(2, status);
        statement.bindLong(3, sendTime);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryMessages(String chatId, long startTime, long endTime) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from message where (groupId is null and ((sender = ? or receiver = ?)) or (groupId is not null and groupId = ?)) and timestamp > ? and timestamp <= ? order by timestamp desc", 5);
        if (chatId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatId);
        }
        if (chatId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, chatId);
        }
        if (chatId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, chatId);
        }
        // Position 4 is the exclusive lower bound and position 5 the inclusive upper bound. If
        // startTime is not below endTime, no row can satisfy both bounds and the list is empty.
        statement.bindLong(4, startTime);
        statement.bindLong(5, endTime);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<MessageSnListData.MessageSn> queryMessages(long startTime, long endTime) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select sn, timestamp from message where timestamp > ? and timestamp <= ? order by timestamp desc", 2);
        statement.bindLong(1, startTime);
        statement.bindLong(2, endTime);
        Cursor cursor = this.database.query(statement);
        try {
            // Only the two selected columns exist in this cursor, so looking up any other column
            // name here would throw.
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            ArrayList<MessageSnListData.MessageSn> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                MessageSnListData.MessageSn messageSn = new MessageSnListData.MessageSn();
                messageSn.sn = cursor.getLong(snIndex);
                messageSn.timestamp = cursor.getLong(timestampIndex);
                arrayList.add(messageSn);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<MessageSyncData.SnsEntity> queryMessagesForTcp(long startTime, long endTime) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select sn, timestamp from message where timestamp > ? and timestamp <= ? order by timestamp desc", 2);
        statement.bindLong(1, startTime);
        statement.bindLong(2, endTime);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            ArrayList<MessageSyncData.SnsEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                MessageSyncData.SnsEntity snsEntity = new MessageSyncData.SnsEntity();
                snsEntity.sn = cursor.getLong(snIndex);
                snsEntity.timestamp = cursor.getLong(timestampIndex);
                arrayList.add(snsEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryUnreadMessages(String chatId, boolean isReceipted) {
        // Same one-to-one-or-group match as the other conversation queries. In SQLite, == means
        // the same as =, so receipted == ? is a plain equality test against the bound 1 or 0.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Message where (groupId is null and ((sender = ? or receiver = ?)) or (groupId is not null and groupId = ?)) and receipted == ?", 4);
        if (chatId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatId);
        }
        if (chatId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, chatId);
        }
        if (chatId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, chatId);
        }
        statement.bindLong(4, isReceipted ? 1 : 0);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public int queryUnreadNumber(String chatId, String cubeId, boolean isReceipted) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM Message where (groupId is null and (sender = ?) or (groupId is not null and groupId = ? and sender != ?)) and receipted == ?", 4);
        if (chatId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatId);
        }
        if (chatId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, chatId);
        }
        // cubeId feeds only the group branch's sender != ? test; a null cubeId makes that test
        // never true, so no group rows are counted.
        if (cubeId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, cubeId);
        }
        statement.bindLong(4, isReceipted ? 1 : 0);
        Cursor cursor = this.database.query(statement);
        try {
            // count(*) yields exactly one row, so moveToFirst succeeds and column 0 holds the
            // count; the 0 fallback covers only a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public int queryUnreadNumber(String cubeId, boolean isReceipted) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM Message where sender != ? and receipted == ?", 2);
        if (cubeId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, cubeId);
        }
        statement.bindLong(2, isReceipted ? 1 : 0);
        Cursor cursor = this.database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> queryMessageList(List<Long> sns) {
        StringBuilder newStringBuilder = StringUtil.newStringBuilder();
        newStringBuilder.append("SELECT * FROM Message where sn in (");
        int size = sns.size();
        StringUtil.appendPlaceholders(newStringBuilder, size);
        newStringBuilder.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(newStringBuilder.toString(), 0 + size);
        int argIndex = 1;
        for (Long sn : sns) {
            if (sn == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindLong(argIndex, sn.longValue());
            }
            argIndex++;
        }
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    @Override
    public List<Message> findAll() {
        // This query has no arguments, so the pooled statement is run without any binding.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Message order by timestamp desc", 0);
        Cursor cursor = this.database.query(statement);
        try {
            int snIndex = cursor.getColumnIndexOrThrow("sn");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int senderIndex = cursor.getColumnIndexOrThrow("sender");
            int receiverIndex = cursor.getColumnIndexOrThrow("receiver");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int sendTimestampIndex = cursor.getColumnIndexOrThrow("sendTimestamp");
            int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int receiptedIndex = cursor.getColumnIndexOrThrow("receipted");
            int anonymousIndex = cursor.getColumnIndexOrThrow("anonymous");
            int recalledIndex = cursor.getColumnIndexOrThrow("recalled");
            int directionIndex = cursor.getColumnIndexOrThrow("direction");
            // Presized to the row count, which for this query is the number of rows in the whole
            // table.
            ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.sn = cursor.getLong(snIndex);
                message.type = cursor.getString(typeIndex);
                message.sender = cursor.getString(senderIndex);
                message.receiver = cursor.getString(receiverIndex);
                message.groupId = cursor.getString(groupIdIndex);
                message.sendTimestamp = cursor.getLong(sendTimestampIndex);
                message.timestamp = cursor.getLong(timestampIndex);
                message.json = cursor.getString(jsonIndex);
                message.status = cursor.getInt(statusIndex);
                message.receipted = cursor.getInt(receiptedIndex) != 0;
                message.anonymous = cursor.getInt(anonymousIndex) != 0;
                message.recalled = cursor.getInt(recalledIndex) != 0;
                message.direction = cursor.getString(directionIndex);
                arrayList.add(message);
            }
            return arrayList;
        } finally {
            cursor.close();
            // Every value was copied out of the cursor inside the loop, so the returned list stays
            // usable after the cursor is closed and the statement released here.
            statement.release();
        }
    }
}
