/*
 * Receipt message with no putContent override, so its JSON holds only what MessageEntity.toJSON
 * writes.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

/**
 * 回执消息，只有公共部分，不存入历史记录。
 */
public class ReceiptMessage extends MessageEntity {

    public ReceiptMessage(long sn) {
        super(MessageType.Receipt, sn);
    }
}
