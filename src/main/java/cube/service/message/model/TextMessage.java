/*
 * Text message whose content string is written as the top-level "content" key. A null content
 * drops the key, leaving only the common part.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息。
 */
public class TextMessage extends MessageEntity {

    private String content;

    public TextMessage(long sn) {
        super(MessageType.Text, sn);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("content", content);
    }
}
