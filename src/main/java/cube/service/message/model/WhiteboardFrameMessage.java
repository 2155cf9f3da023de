/*
 * FileMessage with the Whiteboard type and no extra fields, so its JSON has the plain file layout.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

/**
 * 白板帧消息，文件是白板的一帧。
 */
public class WhiteboardFrameMessage extends FileMessage {

    public WhiteboardFrameMessage(long sn) {
        super(MessageType.Whiteboard, sn);
    }
}
