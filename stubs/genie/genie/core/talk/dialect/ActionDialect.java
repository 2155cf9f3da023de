// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.core.talk.dialect;

import genie.core.talk.Primitive;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action: a name and named params.
 */
public class ActionDialect {

    private final String name;

    private final JSONObject params;

    public ActionDialect(String name) {
        this(name, new JSONObject());
    }

    ActionDialect(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    /**
     * A null value removes the param.
     */
    public void addParam(String name, JSONObject value) {
        put(name, value);
    }

    /**
     * Sent as a Base64 string; a null value removes the param.
     */
    public void addParam(String name, byte[] value) {
        put(name, value == null ? null : Base64.getEncoder().encodeToString(value));
    }

    public boolean containsParam(String name) {
        return params.has(name);
    }

    /**
     * The param as a JSON object, null when it is missing or not an object.
     */
    public JSONObject getParamAsJson(String name) {
        return params.optJSONObject(name);
    }

    /**
     * The wire line of this action for the service.
     */
    public Primitive toPrimitive(String service) {
        JSONObject json = new JSONObject();
        try {
            json.put("service", service);
            json.put("action", name);
            json.put("params", params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return new Primitive(json);
    }

    private void put(String name, Object value) {
        try {
            params.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
