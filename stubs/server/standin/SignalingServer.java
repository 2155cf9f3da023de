// Stand-in for the signaling server, which can't be had here: a TCP server speaking one JSON object a line, as stubs/genie's TalkService does.
package standin;

import static standin.Store.ids;
import static standin.Store.obj;
import static standin.Store.state;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each action with its "-ack" ({"state": {code, desc}, "data": ...}) and tells the "-sync" to the sender's
 * other connections and the "-notify" to the other users concerned. Services: UserService, GroupService,
 * SettingService and MessageService (update-top).
 */
public final class SignalingServer {

    private static final String USER = "UserService";
    private static final String GROUP = "GroupService";
    private static final String SETTING = "SettingService";
    private static final String MESSAGE = "MessageService";

    /** A refusal: the ack carries this code and desc. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One client socket: the services it named and, after login, its cube id and device. */
    private static final class Conn {
        final Socket socket;
        final Writer writer;
        final Set<String> services = new HashSet<>();
        String cubeId;
        JSONObject device;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String service, String action, JSONObject state, JSONObject data) {
            try {
                writer.write(obj("service", service, "action", action, "params", obj("state", state, "data", data)) + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    private final Store store;

    private final ServerSocket server;

    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    private final Map<String, BlockingQueue<JSONObject>> received = new ConcurrentHashMap<>();

    SignalingServer(Store store) throws IOException {
        this.store = store;
        this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(this::accept);
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // Already closed.
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /**
     * Sends the action to every connection logged in as the user; a null state or data is left out.
     */
    public void push(String cubeId, String service, String action, JSONObject state, JSONObject data) {
        synchronized (store) {
            sendToUser(cubeId, null, service, action, state, data);
        }
    }

    /**
     * The param of the oldest action of that name received and handled but not yet returned here (an empty object
     * when the action carried none), waiting up to the timeout for one; null when none came.
     */
    public JSONObject awaitReceived(String service, String action, long timeoutMillis) {
        try {
            return queue(service, action).poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private BlockingQueue<JSONObject> queue(String service, String action) {
        return received.computeIfAbsent(service + "/" + action, k -> new LinkedBlockingQueue<>());
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin-signaling");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                start(() -> serve(c));
            } catch (IOException e) {
                // Closed by stop(), or a failed accept.
            }
        }
    }

    private void serve(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            JSONArray services = line == null ? null : new JSONObject(line).optJSONArray("services");
            for (int i = 0; services != null && i < services.length(); i++) {
                c.services.add(services.getString(i));
            }
            conns.add(c);
            while (services != null && (line = in.readLine()) != null) {
                JSONObject json;
                try {
                    json = new JSONObject(line);
                } catch (JSONException e) {
                    continue;
                }
                String service = json.optString("service");
                String action = json.optString("action");
                JSONObject params = json.optJSONObject("params");
                JSONObject param = params == null ? null : params.optJSONObject("param");
                if (param == null) {
                    param = new JSONObject();
                }
                synchronized (store) {
                    try {
                        handle(c, service, action, param);
                    } catch (Refused r) {
                        // A group request refused carries the group's id when it names one.
                        JSONObject given = param.optJSONObject("group");
                        String groupId = given != null ? given.optString("groupId", null) : param.optString("groupId", null);
                        c.send(service, action + "-ack", state(r.code, r.getMessage()),
                                service.equals(GROUP) && groupId != null ? obj("group", obj("groupId", groupId)) : null);
                    } catch (JSONException e) {
                        c.send(service, action + "-ack", state(400, "bad request: " + e.getMessage()), null);
                    }
                }
                queue(service, action).add(param);
            }
        } catch (IOException | JSONException e) {
            // Closed or not speaking the protocol: drop the connection.
        } finally {
            conns.remove(c);
            synchronized (store) {
                goOffline(c);
            }
            c.close();
        }
    }

    private void handle(Conn c, String service, String action, JSONObject p) throws JSONException, Refused {
        if (service.equals(USER) && action.equals("login")) {
            login(c, p);
            return;
        } else if (service.equals(USER) && action.equals("logout")) {
            logout(c);
            return;
        } else if (action.equals("chb-ack")) {
            // Taken silently: the heartbeat answer is only recorded.
            return;
        }
        need(c.cubeId != null, 401, "not logged in");
        if (service.equals(USER)) {
            user(c, action, p);
        } else if (service.equals(GROUP)) {
            group(c, action, p);
        } else if (service.equals(SETTING)) {
            setting(c, action, p);
        } else if (service.equals(MESSAGE) && action.equals("update-top")) {
            String name = p.optString("name", "");
            need(!name.isEmpty(), 400, "name required");
            int top = p.optInt("top") == 1 ? 1 : 0;
            Set<String> tops = store.tops.computeIfAbsent(c.cubeId, k -> new LinkedHashSet<>());
            if (top == 1) {
                tops.add(name);
            } else {
                tops.remove(name);
            }
            JSONObject data = obj("name", name, "top", top);
            ack(c, MESSAGE, action, data);
            sendToUser(c.cubeId, c, MESSAGE, "update-top", null, data);
        }
    }

    private void login(Conn c, JSONObject p) throws JSONException, Refused {
        String cubeId = p.optString("cubeId", "");
        need(!cubeId.isEmpty() && !p.optString("token", "").isEmpty(), 400, "cubeId and token required");
        goOffline(c);
        JSONObject device = p.optJSONObject("device");
        c.cubeId = cubeId;
        c.device = device == null ? new JSONObject() : device;
        JSONObject user = store.users.computeIfAbsent(cubeId, k -> obj("cubeId", k));
        user.put("displayName", p.optString("displayName", cubeId));
        store.online.computeIfAbsent(cubeId, k -> new LinkedHashMap<>()).put(Store.key(c.device), c.device);
        store.tokens.put(p.getString("token"), cubeId);
        JSONArray online = store.onlineDevices(cubeId);
        JSONObject devices = obj("name", cubeId, "fromDevice", c.device, "onlineDevices", online);
        JSONObject withDevices = store.user(cubeId).put("devices", online);
        long now = System.currentTimeMillis();
        String tag = store.nextId("tag-");
        ack(c, USER, "login", obj("user", withDevices, "device", devices, "tag", tag, "version", p.optString("version"),
                "timestamp", now, "msgToken", UUID.randomUUID().toString(), "ip", c.socket.getInetAddress().getHostAddress()));
        sendToUser(cubeId, c, USER, "login-sync", null, obj("device", devices, "user", withDevices, "tag", tag,
                "version", p.optString("version"), "timestamp", String.valueOf(now)));
    }

    private void logout(Conn c) {
        String cubeId = c.cubeId;
        JSONObject device = c.device;
        goOffline(c);
        ack(c, USER, "logout", obj("cubeId", cubeId));
        if (cubeId != null) {
            sendToUser(cubeId, c, USER, "logout-sync", null, obj("fromDevice",
                    obj("name", cubeId, "fromDevice", device, "onlineDevices", store.onlineDevices(cubeId))));
        }
    }

    /** Forgets the connection's login; its device stays online while another connection of the user holds it. */
    private void goOffline(Conn c) {
        if (c.cubeId == null) {
            return;
        }
        String key = Store.key(c.device);
        boolean held = false;
        for (Conn other : conns) {
            held |= other != c && c.cubeId.equals(other.cubeId) && key.equals(Store.key(other.device));
        }
        if (!held && store.online.containsKey(c.cubeId)) {
            store.online.get(c.cubeId).remove(key);
        }
        c.cubeId = null;
        c.device = null;
    }

    private void user(Conn c, String action, JSONObject p) throws JSONException, Refused {
        switch (action) {
            case "update": {
                JSONObject given = p.optJSONObject("user");
                need(given != null, 400, "user required");
                need(given.optString("cubeId", c.cubeId).equals(c.cubeId), 403, "not your user");
                JSONObject user = store.users.get(c.cubeId);
                for (String key : new String[]{"displayName", "avatar"}) {
                    if (given.has(key)) {
                        user.put(key, given.get(key));
                    }
                }
                ack(c, USER, action, store.user(c.cubeId));
                sendToUser(c.cubeId, c, USER, "update-sync", null, store.user(c.cubeId));
                break;
            }
            case "location":
                store.locations.put(c.cubeId, p.optJSONObject("location"));
                ack(c, USER, action, p);
                break;
            case "sleep":
            case "wakeup":
                ack(c, USER, action, obj("name", c.cubeId));
                break;
            case "query-device": {
                String name = p.optString("name", c.cubeId);
                ack(c, USER, action, obj("device", obj("name", name, "onlineDevices", store.onlineDevices(name))));
                break;
            }
            case "query-device-by-id": {
                String deviceId = p.optString("deviceId");
                for (Map<String, JSONObject> devices : store.online.values()) {
                    if (devices.containsKey(deviceId)) {
                        ack(c, USER, action, obj("device", devices.get(deviceId)));
                        return;
                    }
                }
                throw new Refused(404, "device not online");
            }
            default:
                break;
        }
    }

    private void group(Conn c, String action, JSONObject p) throws JSONException, Refused {
        if (!action.matches("(create|destroy|quit|update)-group|(add|remove)-group-(member|master)|invite-group-member"
                + "|(accept|reject)-(group-invite|apply-group)|apply-join-group")) {
            return;
        }
        String me = c.cubeId;
        JSONObject given = p.optJSONObject("group");
        JSONObject data = obj("from", store.user(me), "user", store.user(me));
        Set<String> concerned = new LinkedHashSet<>();
        Store.Group g = store.groups.get(given != null ? given.optString("groupId") : p.optString("groupId"));
        if (action.equals("create-group")) {
            need(given != null, 400, "group required");
            g = new Store.Group(store.nextId("group-"), given.optString("displayName", ""));
            g.masters.add(me);
            g.members.add(me);
            g.members.addAll(ids(given.optJSONArray("members")));
            store.groups.put(g.id, g);
        } else {
            need(g != null, 404, "no such group");
        }
        boolean member = g.members.contains(me);
        need(g.masters.contains(me) || !action.matches("destroy-.*|update-.*|(add|remove)-.*|accept-apply-.*|reject-apply-.*"),
                403, "not a master");
        List<String> members = ids(p.optJSONArray("members"));
        List<String> masters = ids(p.optJSONArray("masters"));
        String cubeId = p.optString("cubeId", "");
        switch (action) {
            case "destroy-group":
                store.groups.remove(g.id);
                break;
            case "quit-group":
                need(member, 403, "not a member");
                g.members.remove(me);
                g.masters.remove(me);
                break;
            case "add-group-member":
                need(!members.isEmpty(), 400, "members required");
                g.members.addAll(members);
                data.put("members", store.users(members));
                break;
            case "remove-group-member":
                need(!members.isEmpty() && g.members.containsAll(members), 400, "not members");
                g.members.removeAll(members);
                g.masters.removeAll(members);
                concerned.addAll(members);
                data.put("members", store.users(members));
                break;
            case "add-group-master":
                need(!masters.isEmpty() && g.members.containsAll(masters), 400, "not members");
                g.masters.addAll(masters);
                data.put("masters", store.users(masters));
                break;
            case "remove-group-master":
                need(!masters.isEmpty() && g.masters.containsAll(masters), 400, "not masters");
                g.masters.removeAll(masters);
                data.put("masters", store.users(masters));
                break;
            case "update-group":
                if (given.has("displayName")) {
                    g.name = given.optString("displayName");
                }
                break;
            case "invite-group-member":
                need(member, 403, "not a member");
                need(!members.isEmpty(), 400, "members required");
                for (String id : members) {
                    if (!g.members.contains(id)) {
                        g.invited.put(id, me);
                    }
                }
                concerned.addAll(members);
                data.put("members", store.users(members));
                break;
            case "accept-group-invite":
            case "reject-group-invite": {
                String inviter = g.invited.remove(me);
                need(inviter != null, 403, "not invited");
                if (action.startsWith("accept")) {
                    g.members.add(me);
                }
                concerned.add(inviter);
                data.put("from", store.user(inviter));
                break;
            }
            case "apply-join-group":
                need(!member, 409, "already a member");
                g.applicants.add(me);
                break;
            case "accept-apply-group":
            case "reject-apply-group":
                need(g.applicants.remove(cubeId), 404, "no such application");
                if (action.startsWith("accept")) {
                    g.members.add(cubeId);
                }
                concerned.add(cubeId);
                data.put("user", store.user(cubeId));
                break;
        }
        data.put("group", store.toJson(g));
        ack(c, GROUP, action, data);
        sendToUser(me, c, GROUP, action + "-sync", null, data);
        concerned.addAll(g.members);
        concerned.remove(me);
        for (String id : concerned) {
            sendToUser(id, null, GROUP, action + "-notify", null, data);
        }
    }

    private void setting(Conn c, String action, JSONObject p) throws JSONException, Refused {
        JSONObject setting = store.setting(c.cubeId);
        JSONObject data;
        switch (action) {
            case "update-notify-config":
                setting.put("notify", data = p);
                break;
            case "update-disturb-config":
                setting.put("disturb", data = p);
                break;
            case "update-device-token":
                setting.put("deviceToken", p.optString("deviceToken", null));
                data = obj("deviceToken", p.optString("deviceToken", null));
                break;
            case "add-top":
            case "remove-top":
            case "add-mute":
            case "remove-mute": {
                String key = action.endsWith("top") ? "top" : "mute";
                String session = p.optString(key, "");
                need(!session.isEmpty(), 400, key + " required");
                JSONObject map = setting.getJSONObject(key + "Map");
                if (action.startsWith("add")) {
                    map.put(session, System.currentTimeMillis());
                } else {
                    map.remove(session);
                }
                data = obj(key, session, key + "Map", map);
                break;
            }
            case "sync-setting": {
                // The setting goes back only when it changed after the client's copy.
                long updateTime = setting.getLong("updateTime");
                ack(c, SETTING, action, obj("setting", updateTime > p.optLong("updateTime") ? setting : null, "updateTime", updateTime));
                return;
            }
            default:
                return;
        }
        setting.put("updateTime", Math.max(System.currentTimeMillis(), setting.getLong("updateTime") + 1));
        ack(c, SETTING, action, data);
        if (!action.equals("update-device-token")) {
            sendToUser(c.cubeId, c, SETTING, action + "-sync", null, data);
        }
    }

    private static void need(boolean condition, int code, String desc) throws Refused {
        if (!condition) {
            throw new Refused(code, desc);
        }
    }

    private static void ack(Conn c, String service, String action, JSONObject data) {
        c.send(service, action + "-ack", state(200, "OK"), data);
    }

    /** Sends to the user's connections that named the service, except one. */
    private void sendToUser(String cubeId, Conn except, String service, String action, JSONObject state, JSONObject data) {
        for (Conn c : conns) {
            if (c != except && cubeId.equals(c.cubeId) && c.services.contains(service)) {
                c.send(service, action, state, data);
            }
        }
    }
}
