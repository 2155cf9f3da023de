/*
 * Rich content message made of several messages, written as a "contents" array of each part's full
 * JSON, with null parts skipped.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文混排消息，由多条消息组成。
 */
public class RichContentMessage extends MessageEntity {

    /**
     * The given list is held as is, so changes made to it after construction appear in later JSON.
     */
    private final List<MessageEntity> contents;

    public RichContentMessage(List<MessageEntity> contents, long sn) {
        super(MessageType.RichContent, sn);
        this.contents = contents;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("contents", toJSONArray(contents));
    }
}
