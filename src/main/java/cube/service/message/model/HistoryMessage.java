/*
 * Forwarded chat record made of several messages. It is written as a "histories" array in which
 * each element is the full JSON of one message, and null entries are skipped.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发的聊天记录，由多条消息组成。
 */
public class HistoryMessage extends MessageEntity {

    /**
     * The list is kept as given, not copied, so later changes to it show up in the next JSON.
     */
    private final List<MessageEntity> histories;

    public HistoryMessage(List<MessageEntity> histories, long sn) {
        super(MessageType.History, sn);
        this.histories = histories;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("histories", toJSONArray(histories));
    }
}
