package cube.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Turns a JSONArray into a list, one element at a time through a Json2Object.
 */
public class JSONUtil {

    public interface Json2Object<T> {
        T json2RealObj(String json) throws JSONException;
    }

    public static <T> ArrayList<T> JsonArray2List(JSONArray array, Json2Object<T> converter) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is handed over as text: objects as their JSON, strings without quotes.
            // The first converter exception stops the whole list.
            list.add(converter.json2RealObj(array.get(i).toString()));
        }
        return list;
    }
}
