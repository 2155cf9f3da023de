/*
 * Message for unrecognised or missing types. The no-argument constructor uses serial number 0, and
 * no content is written.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

/**
 * 不认识的类型或没有类型的消息。
 */
public class UnKnownMessage extends MessageEntity {

    public UnKnownMessage() {
        this(0);
    }

    public UnKnownMessage(long sn) {
        super(MessageType.UnKnown, sn);
    }
}
