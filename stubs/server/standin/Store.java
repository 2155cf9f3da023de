// Stand-in for the remote servers' storage, which can't be had here: the in-memory state both stand-in servers share.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-ins keep. The servers work on it while holding its lock; a test adds its inputs through the
 * public methods.
 */
public final class Store {

    /** A stored message: the chat it belongs to, its serial number, its timestamp and its JSON. */
    record Message(String chatId, long sn, long timestamp, JSONObject body) {
    }

    /** A group, with the invitations (invitee to inviter) and applications pending on it. */
    static final class Group {
        final String id;
        String name;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> masters = new LinkedHashSet<>();
        final Map<String, String> invited = new HashMap<>();
        final Set<String> applicants = new LinkedHashSet<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Users by cube id: {cubeId, displayName, avatar}. */
    final Map<String, JSONObject> users = new HashMap<>();

    /** Online devices by cube id, then by device id. */
    final Map<String, Map<String, JSONObject>> online = new HashMap<>();

    /** The last location each user sent. */
    final Map<String, JSONObject> locations = new HashMap<>();

    final Map<String, Group> groups = new LinkedHashMap<>();

    /** Settings by cube id, in the shape of the engine's Setting. */
    final Map<String, JSONObject> settings = new HashMap<>();

    /** Top contacts by cube id. */
    final Map<String, Set<String>> tops = new HashMap<>();

    /** Registered devices by device key (see key): {user, device}. */
    final Map<String, JSONObject> registered = new HashMap<>();

    final List<Message> messages = new ArrayList<>();

    /** Files and folders (the engine's FileInfoDb JSON), each under its "parentId". */
    final List<JSONObject> files = new ArrayList<>();

    /** Upload tasks by file id, in the same shape; a finished upload is in files too. */
    final Map<String, JSONObject> uploads = new HashMap<>();

    /** The bytes of uploaded files and their copies, by file id. */
    final Map<String, byte[]> contents = new HashMap<>();

    /** The cube id that logged in with each token. */
    final Map<String, String> tokens = new HashMap<>();

    final List<JSONObject> desktops = new ArrayList<>();

    private long lastId = 0;

    /**
     * Stores a message of the chat; its serial number is read from "sn" and its time from "time.timestamp".
     */
    public synchronized void addMessage(String chatId, JSONObject message) {
        JSONObject time = message.optJSONObject("time");
        messages.add(new Message(chatId, message.optLong("sn"), time == null ? 0 : time.optLong("timestamp"), message));
    }

    /** Stores a file (the engine's FileInfoDb JSON: fileId, parentId, name, ...). */
    public synchronized void addFile(JSONObject fileInfo) {
        files.add(fileInfo);
    }

    public synchronized void addShareDesktop(JSONObject desktop) {
        desktops.add(desktop);
    }

    synchronized String nextId(String prefix) {
        return prefix + (++lastId);
    }

    /** A copy of the stored user, or one carrying only the cube id. */
    JSONObject user(String cubeId) {
        JSONObject user = users.get(cubeId);
        return user == null ? obj("cubeId", cubeId) : copy(user);
    }

    JSONArray users(Iterable<String> cubeIds) {
        JSONArray array = new JSONArray();
        for (String id : cubeIds) {
            array.put(user(id));
        }
        return array;
    }

    /** A device's key: its id, or its JSON when it has none. */
    static String key(JSONObject device) {
        return device.optString("deviceId", device.toString());
    }

    JSONArray onlineDevices(String cubeId) {
        return new JSONArray(online.getOrDefault(cubeId, Map.of()).values());
    }

    JSONObject toJson(Group group) {
        return obj("groupId", group.id, "displayName", group.name,
                "members", users(group.members), "masters", users(group.masters));
    }

    /** The user's setting, made empty on first use. */
    JSONObject setting(String cubeId) {
        return settings.computeIfAbsent(cubeId, k -> obj("topMap", new JSONObject(), "muteMap", new JSONObject(), "updateTime", 0));
    }

    /** A JSON object from name and value pairs; a null value leaves the name out. */
    static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The array's items as strings; none for a null array. */
    static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject state(int code, String desc) {
        return obj("code", code, "desc", desc);
    }
}
