/*
 * Chat session kind with the numeric value used when stored: 0 for contact and 1 for group.
 */
package cube.service.message;

/**
 * 会话类型。
 */
public enum SessionType {

    /**
     * 与联系人的私聊。
     */
    Contact(0),

    /**
     * 群聊。
     */
    Group(1);

    /**
     * 存储时使用的类型值。
     */
    public final int type;

    SessionType(int type) {
        this.type = type;
    }
}
