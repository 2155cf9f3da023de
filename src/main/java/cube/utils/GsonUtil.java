/*
 * Converts between beans and JSON with one shared Gson instance. Beans are bridged to org.json
 * objects by writing Gson text and reparsing it. Those bridging methods throw JSONException when
 * the Gson output is not the expected kind.
 */
package cube.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Conversions between beans and JSON through one Gson instance.
 */
public class GsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static <T> T toBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T toBean(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T toBean(JSONObject json, Class<T> cls) {
        // Goes through the object's text form, so any JSON content org.json accepts is reparsed by
        // Gson.
        return gson.fromJson(json.toString(), cls);
    }

    /**
     * Copies an object into another bean type by matching field names.
     */
    public static <T> T toBean(Object object, Class<T> cls) {
        // Goes through a JsonElement tree instead of a string. Fields are matched by name, and
        // fields missing from the target are dropped.
        return gson.fromJson(gson.toJsonTree(object), cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static JSONObject toJSONObject(Object object) throws JSONException {
        // Fails with a JSONException when the Gson form is not an object, for example for a list
        // or a plain string.
        return new JSONObject(gson.toJson(object));
    }

    public static JSONArray toJSONArray(List<?> list) throws JSONException {
        return new JSONArray(gson.toJson(list));
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            // nextValue reads only the first value, so text after it is not checked. A bare number
            // such as "42" gives false.
            Object value = new JSONTokener(text).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }
}
