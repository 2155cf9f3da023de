/*
 * FileMessage with the WhiteboardClip type and no extra fields, so its JSON has the plain file
 * layout.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

/**
 * 白板录制消息，文件是白板的一段录制。
 */
public class WhiteboardClipMessage extends FileMessage {

    public WhiteboardClipMessage(long sn) {
        super(MessageType.WhiteboardClip, sn);
    }
}
