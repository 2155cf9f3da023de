/*
 * Message sender whose Cube ID and display name are set only in the constructor; unlike Receiver,
 * it has no setters.
 */
package cube.service.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送者。
 */
public class Sender {

    private String cubeId;

    private String displayName;

    public Sender(String cubeId, String displayName) {
        this.cubeId = cubeId;
        this.displayName = displayName;
    }

    public String getCubeId() {
        return cubeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 写成 MessageMapper 读取的 {"name", "displayName"}，为 null 的值不写。
     */
    public JSONObject toJSON() throws JSONException {
        // Uses the same keys as Receiver.toJSON, so both parties of a message share one JSON
        // shape.
        JSONObject json = new JSONObject();
        json.put("name", cubeId);
        json.put("displayName", displayName);
        return json;
    }
}
