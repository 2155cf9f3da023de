/*
 * Room data-access object for the Message table: Room generates the abstract methods from their
 * annotations, and delete(long) combines two of them. Most chat queries share one filter. It
 * matches a one-to-one row when groupId is null and the chat id is the sender or receiver, or a
 * group row when groupId equals the chat id.
 */
package cube.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import cube.data.model.db.Message;
import cube.data.model.reponse.MessageSnListData;
import cube.service.message.model.MessageSyncData;

import java.util.List;

@Dao
public abstract class MessageDao {
    /**
     * The default conflict strategy aborts, so saving a row whose key already exists throws;
     * saveOrUpdate uses REPLACE to overwrite it.
     */
    @Insert
    public abstract void save(Message message);
    @Update
    public abstract void update(Message message);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(Message message);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(List<Message> messages);
    @Delete
    public abstract void delete(Message message);
    @Delete
    public abstract void delete(List<Message> messages);
    @Query("SELECT * FROM Message WHERE sn = :sn")
    public abstract Message queryMessage(long sn);
    @Query("select * from Message where sn in (:sns)")
    public abstract List<Message> queryMessages(List<Long> sns);
    /**
     * AND binds tighter than OR, and the outer parentheses make the receipted and time conditions
     * apply to both one-to-one and group rows; results run newest first, up to and including time.
     */
    @Query("select * from Message where (groupId is null and ((sender = :chatId or receiver = :chatId)) or (groupId is not null and groupId = :chatId)) and receipted == :isReceipted and timestamp <= :time order by timestamp desc")
    public abstract List<Message> queryMessages(String chatId,long time,boolean isReceipted);
    @Query("select * from message where sender = :senderId and status = :status and sendTimestamp > :sendTime")
    public abstract List<Message> queryMessages(String senderId,int status,long sendTime);
    /**
     * The window excludes startTime and includes endTime, so a message stamped 200 is returned by
     * the window 100–200 but not by 200–300.
     */
    @Query("select * from message where (groupId is null and ((sender = :chatId or receiver = :chatId)) or (groupId is not null and groupId = :chatId)) and timestamp > :startTime and timestamp <= :endTime order by timestamp desc")
    public abstract List<Message> queryMessages(String chatId,long startTime,long endTime);
    /**
     * Only sn and timestamp are selected, and Room maps these columns onto the sync entity by
     * name; the next query is the same but fills a different result type.
     */
    @Query("select sn, timestamp from message where timestamp > :startTime and timestamp <= :endTime order by timestamp desc")
    public abstract List<MessageSyncData.SnsEntity> queryMessagesForTcp(long startTime,long endTime);
    @Query("select sn, timestamp from message where timestamp > :startTime and timestamp <= :endTime order by timestamp desc")
    public abstract List<MessageSnListData.MessageSn> queryMessages(long startTime,long endTime);
    @Query("SELECT * FROM Message where (groupId is null and ((sender = :chatId or receiver = :chatId)) or (groupId is not null and groupId = :chatId)) and receipted == :isReceipted")
    public abstract List<Message> queryUnreadMessages(String chatId,boolean isReceipted);
    /**
     * One-to-one chats count only messages sent by the partner, and group chats leave out messages
     * sent by cubeId.
     */
    @Query("SELECT count(*) FROM Message where (groupId is null and (sender = :chatId) or (groupId is not null and groupId = :chatId and sender != :cubeId)) and receipted == :isReceipted")
    public abstract int queryUnreadNumber(String chatId,String cubeId,boolean isReceipted);
    @Query("SELECT count(*) FROM Message where sender != :cubeId and receipted == :isReceipted")
    public abstract int queryUnreadNumber(String cubeId,boolean isReceipted);

    @Query("SELECT * FROM Message where sn in (:sns)")
    public abstract List<Message> queryMessageList(List<Long> sns);

    /**
     * The row is looked up first because the Delete methods take entities; an unknown sn leaves
     * the table unchanged.
     */
    public void delete(long sn) {
        Message message = queryMessage(sn);
        if (message != null) {
            delete(message);
        }
    }

    @Query("SELECT * FROM Message order by timestamp desc")
    public abstract List<Message> findAll();
}
