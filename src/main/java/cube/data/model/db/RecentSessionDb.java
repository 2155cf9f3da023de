/*
 * Room entity with one row per recent conversation, keyed by sessionId. The message-based
 * constructor derives the session key and display name from a MessageEntity and keeps the
 * message's string form in messageJson, which getMessageEntity parses back through the CubeEngine
 * message service. equals and hashCode compare only sessionId, so two objects for the same
 * conversation are equal in sets and maps even when their last message differs.
 */
package cube.data.model.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import cube.service.CubeEngine;
import cube.service.message.SessionType;
import cube.service.message.model.MessageEntity;
import cube.service.message.model.TextMessage;

/**
 * 本地最近会话记录
 */
@Entity
public class RecentSessionDb {
    @PrimaryKey
    @NonNull
    public String sessionId;     // 对话跟随者ID，会话分为私聊（对方的联系人ID）、群聊（群的唯一ID）
    public String displayName;     // 会话显示名称

    public String content;         // 最后一条消息的摘要，比如文本消息是消息的内容
    public String messageType;    // 消息类型
    public String messageJson;      // 消息实体的JSON格式
    public int messageStatus;     // 消息状态
    /**
     * The message-based constructor does not set this, so it starts at 0.
     */
    public int unreadCount;
    public int sessionType;   //会话类型
    public long messageSN;      // 消息序列号
    public long time;       // 消息时间戳
    public long topTime;      // 置顶时间戳（如果为0表示不置顶）
    public String extension;        // 扩展数据

    public RecentSessionDb() {
    }

    /**
     * 直接通过消息实体获取
     */
    @Ignore
    public RecentSessionDb(MessageEntity messageEntity, SessionType type) {
        // Group messages are keyed by group ID; otherwise the key is the other party, the receiver
        // for a sent message and the sender for a received one. For example, a private message
        // received from user A gets sessionId A.
        this.sessionId = messageEntity.isGroupMessage() ? messageEntity.getGroupId() : messageEntity.isSendMessage() ? messageEntity.getReceiver().getCubeId() : messageEntity.getSender().getCubeId();
        // Chooses the display name by the same three cases as the session key.
        this.displayName = messageEntity.isGroupMessage() ? messageEntity.getGroup().displayName : messageEntity.isSendMessage() ? messageEntity.getReceiver().getDisplayName() : messageEntity.getSender().getDisplayName();
        // Only text messages get a summary; every other type leaves content null.
        this.content = messageEntity instanceof TextMessage ? ((TextMessage) messageEntity).getContent() : null;
        this.messageType = messageEntity.getType().type;
        this.messageJson = messageEntity.toString();
        this.messageStatus = messageEntity.getStatus().status;
        this.sessionType = type.type;
        this.messageSN = messageEntity.getSerialNumber();
        // unreadCount and topTime stay 0, which by topTime's own rule means not pinned, and
        // extension stays null.
        this.time = messageEntity.getTimestamp();
    }

    /**
     * 获取消息对象
     */
    public MessageEntity getMessageEntity() {
        // Parses messageJson anew on each call through the CubeEngine singleton.
        return CubeEngine.getInstance().getMessageService().parseMessage(this.messageJson);
    }

    @Override
    public String toString() {
        return "RecentSession{" +
                "sessionId='" + sessionId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", content='" + content + '\'' +
                ", messageType='" + messageType + '\'' +
                ", messageJson='" + messageJson + '\'' +
                ", messageStatus=" + messageStatus +
                ", unreadCount=" + unreadCount +
                ", sessionType=" + sessionType +
                ", messageSN=" + messageSN +
                ", time=" + time +
                ", topTime=" + topTime +
                ", extension='" + extension + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecentSessionDb that = (RecentSessionDb) o;
        return sessionId.equals(that.sessionId);
    }

    @Override
    public int hashCode() {
        return sessionId.hashCode();
    }
}
