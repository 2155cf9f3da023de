/*
 * Message direction with no extra values; it is stored and sent by constant name.
 */
package cube.service.message;

/**
 * 消息方向，以常量名存储和传输。
 */
public enum MessageDirection {
    None,
    Send,
    Receive
}
