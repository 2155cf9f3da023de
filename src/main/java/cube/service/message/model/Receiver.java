/*
 * Message receiver identified by Cube ID and display name. Unlike Sender, its Cube ID can be
 * changed after construction.
 */
package cube.service.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收者。
 */
public class Receiver {

    /**
     * Only cubeId has a setter; displayName is fixed at construction.
     */
    private String cubeId;

    private String displayName;

    public Receiver(String cubeId, String displayName) {
        this.cubeId = cubeId;
        this.displayName = displayName;
    }

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 得到一个相同的新接收者。
     */
    public Receiver getClone() {
        // The copy is independent: a later setCubeId on either object leaves the other unchanged.
        return new Receiver(cubeId, displayName);
    }

    /**
     * 写成 MessageMapper 读取的 {"name", "displayName"}，为 null 的值不写。
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", cubeId);
        json.put("displayName", displayName);
        return json;
    }
}
