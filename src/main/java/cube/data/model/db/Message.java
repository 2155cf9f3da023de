/*
 * Room entity for a stored chat message. A few fields are copied out of a MessageEntity as
 * queryable columns, with an index over sender, sendTimestamp and status. The whole entity's
 * string form is kept in json, which getMessageEntity parses back through the CubeEngine message
 * service.
 */
package cube.data.model.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import cube.service.CubeEngine;
import cube.service.message.model.MessageEntity;

/**
 * 消息记录
 */
@Entity(indices = {@Index(value = {"sender","sendTimestamp","status"})})
public class Message {

    // The message serial number is the primary key, so two messages with the same sn map to the
    // same row.
    @PrimaryKey
    public long sn;

    public String type;

    public String sender;

    public String receiver;

    public String groupId;

    public long sendTimestamp;

    public long timestamp;

    public String json;

    public int status;

    public boolean receipted;

    public boolean anonymous;

    public boolean recalled;

    public String direction;

    public Message() {
    }

    @Ignore
    public Message(MessageEntity messageEntity, int status) {
        this.sn = messageEntity.getSerialNumber();
        this.type = messageEntity.getType().type;
        this.sender = messageEntity.getSender().getCubeId();
        this.receiver = messageEntity.getReceiver().getCubeId();
        this.groupId = messageEntity.getGroupId();
        this.sendTimestamp = messageEntity.getSendTimestamp();
        this.json = messageEntity.toString();
        this.status = status;
        this.timestamp = messageEntity.getTimestamp();
        this.receipted = messageEntity.isReceipted();
        this.anonymous = messageEntity.isAnonymous();
        this.recalled = messageEntity.isRecalled();
        this.direction = messageEntity.getDirection().name();
    }

    /**
     * 获取消息对象
     */
    public MessageEntity getMessageEntity() {
        // Parses json afresh on every call through the CubeEngine singleton's message service;
        // nothing is cached on this object.
        return CubeEngine.getInstance().getMessageService().parseMessage(this.json);
    }

    // Leaves out status, timestamp, direction and the flag columns.
    @Override
    public String toString() {
        return "Message{" +
                "sn=" + sn +
                ", type='" + type + '\'' +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", groupId='" + groupId + '\'' +
                ", sendTimestamp=" + sendTimestamp +
                ", json='" + json + '\'' +
                '}';
    }
}
