// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.core.talk.dialect;

import genie.core.talk.Primitive;

import org.json.JSONObject;

/**
 * Reads primitives as dialects.
 */
public class DialectFactory {

    private static final DialectFactory INSTANCE = new DialectFactory();

    private DialectFactory() {
    }

    public static DialectFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The action named by the primitive's "action", with its "params" (empty when missing).
     */
    public ActionDialect createActionDialect(Primitive primitive) {
        JSONObject json = primitive.getJson();
        JSONObject params = json.optJSONObject("params");
        return new ActionDialect(json.optString("action"), params != null ? params : new JSONObject());
    }
}
