/*
 * SIMPLE is the only constant, and it is MessageEntity's default. Each constant carries its
 * lowercase wire string in type.
 */
package cube.service.message.model;

/**
 * 消息同步方式。
 */
public enum SyncType {

    /**
     * 只同步消息序列号和时间戳。
     */
    SIMPLE("simple");

    /**
     * 传给服务器的同步方式值。
     */
    public final String type;

    SyncType(String type) {
        this.type = type;
    }
}
