/*
 * Contact with a name and a pinned flag, built from server JSON by convertJson2Entity.
 */
package cube.service.contact.model;

import org.json.JSONObject;

/**
 * 联系人。
 */
public class CubeContact {

    /**
     * 联系人的 Cube ID 。
     */
    public String name;

    /**
     * 是否置顶。
     */
    public boolean top;

    /**
     * 由 JSON 构建联系人，置顶标识在 JSON 中为 1 或 0 。
     */
    public static CubeContact convertJson2Entity(JSONObject json) {
        CubeContact contact = new CubeContact();
        // The null fallback makes a missing name come back as null rather than an empty string.
        contact.name = json.optString("name", null);
        // Only an integer 1 means pinned; 0, 2 or a missing key all give false.
        contact.top = json.optInt("top", 0) == 1;
        return contact;
    }

    @Override
    public String toString() {
        return "CubeContact{" +
                "name='" + name + '\'' +
                ", top=" + top +
                '}';
    }
}
