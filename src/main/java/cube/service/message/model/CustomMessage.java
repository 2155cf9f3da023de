/*
 * Custom message with an app-defined body string and an expires number, both written as top-level
 * keys of the message JSON.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息，内容由应用自己定义。
 */
public class CustomMessage extends MessageEntity {

    private String body;

    private int expires;

    public CustomMessage(long sn) {
        super(MessageType.Custom, sn);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        // A null body drops the key, because org.json removes a key that is put with null. Expires
        // is always written and is 0 when unset.
        json.put("body", body);
        json.put("expires", expires);
    }
}
