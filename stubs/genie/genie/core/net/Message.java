// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.core.net;

/**
 * Bytes to be sent as one message.
 */
public class Message {

    private final byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
