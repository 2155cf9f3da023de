/*
 * Message types, each tied to the lowercase string used on the wire; parse maps a string back to a
 * constant and falls back to UnKnown.
 */
package cube.service.message;

/**
 * 消息类型。
 */
public enum MessageType {

    Text("text"),
    Custom("custom"),
    Card("card"),
    File("file"),
    Image("image"),
    VoiceClip("voice"),
    VideoClip("video"),
    Whiteboard("whiteboard"),
    WhiteboardClip("whiteboard-clip"),
    Reply("reply"),
    RichContent("rich"),
    Location("location"),
    History("history"),
    Receipt("receipt"),
    UnKnown("unknown");

    /**
     * 传输时使用的类型值。
     */
    public final String type;

    MessageType(String type) {
        this.type = type;
    }

    /**
     * 由类型值得到消息类型，未知的值为 UnKnown。
     */
    public static MessageType parse(String type) {
        // The match is exact and case-sensitive: "voice" gives VoiceClip, "Voice" or null gives
        // UnKnown, and "unknown" also gives UnKnown.
        for (MessageType t : values()) {
            if (t.type.equals(type)) {
                return t;
            }
        }
        return UnKnown;
    }
}
