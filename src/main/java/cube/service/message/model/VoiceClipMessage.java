/*
 * Voice clip message: a FileMessage whose nested "file" object also carries the duration.
 */
package cube.service.message.model;

import cube.service.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息。
 */
public class VoiceClipMessage extends FileMessage {

    /**
     * 时长，秒。
     */
    private int duration;

    public VoiceClipMessage(long sn) {
        super(MessageType.VoiceClip, sn);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        super.putContent(json);
        // The parent has already put "file", so duration goes into that object rather than at the
        // top level.
        json.getJSONObject("file").put("duration", duration);
    }
}
