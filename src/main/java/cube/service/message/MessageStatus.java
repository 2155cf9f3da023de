/*
 * Message states with numeric values used in transport and storage; parse reverses the mapping.
 */
package cube.service.message;

/**
 * 消息状态。
 */
public enum MessageStatus {

    None(0),
    Sending(1),
    Succeed(2),
    Failed(3);

    /**
     * 传输和存储时使用的状态值。
     */
    public final int status;

    MessageStatus(int status) {
        this.status = status;
    }

    /**
     * 由状态值得到消息状态，未知的值为 None。
     */
    public static MessageStatus parse(int status) {
        // parse(2) gives Succeed, while parse(-1) matches nothing and falls back to None.
        for (MessageStatus s : values()) {
            if (s.status == status) {
                return s;
            }
        }
        return None;
    }
}
