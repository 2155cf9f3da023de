// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.core.talk;

import org.json.JSONObject;

/**
 * One line of the wire: a JSON object with "service", "action" and "params".
 */
public class Primitive {

    private final JSONObject json;

    public Primitive(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The line as sent, without its line break.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
