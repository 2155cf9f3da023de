/*
 * Holder for sync data; SnsEntity pairs one message's serial number with its timestamp.
 */
package cube.service.message.model;

/**
 * 消息同步数据。
 */
public class MessageSyncData {

    /**
     * 一条消息的序列号和时间戳。
     */
    public static class SnsEntity {

        public long sn;

        public long timestamp;
    }
}
