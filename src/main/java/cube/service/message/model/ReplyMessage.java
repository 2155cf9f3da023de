/*
 * Reply message holding the quoted source message and the reply message. Each is nested as its own
 * full JSON under "source" and "reply".
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复消息：被回复的原消息和回复的内容。
 */
public class ReplyMessage extends MessageEntity {

    private MessageEntity source;

    private MessageEntity reply;

    public ReplyMessage(long sn) {
        super(MessageType.Reply, sn);
    }

    public void setSource(MessageEntity source) {
        this.source = source;
    }

    public void setReply(MessageEntity reply) {
        this.reply = reply;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        // An unset part is left out. Each nested toJSON logs its own JSON errors rather than
        // throwing them here.
        if (source != null) {
            json.put("source", source.toJSON());
        }
        if (reply != null) {
            json.put("reply", reply.toJSON());
        }
    }
}
