// Stand-in for the HTTP API server, the licence server and the ip lookup, which can't be had here: one JDK HttpServer.
package standin;

import static standin.Store.ids;
import static standin.Store.obj;
import static standin.Store.state;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads form-encoded or multipart fields (body and query) and answers JSON, always with HTTP 200 except for an
 * unknown path (404), or a stored file's bytes under /file/{fileId}; the JDK adds the Date header to each. Paged paths
 * read "offset" as a 1-based page number and "limit" or "count" as the page size.
 */
final class ApiServer {

    private final Store store;

    private final HttpServer http;

    ApiServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        byte[] request = exchange.getRequestBody().readAllBytes();
        String type = Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("multipart/form-data")) {
            multipart(request, type.substring(type.indexOf("boundary=") + 9), form);
        } else {
            parse(new String(request, StandardCharsets.UTF_8), form);
        }
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        if (path.startsWith("/file/") && download(exchange, path.substring(6))) {
            return;
        }
        JSONObject answer;
        synchronized (store) {
            try {
                answer = answer(path, form, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } catch (JSONException | NumberFormatException e) {
                answer = obj("state", state(400, "bad request: " + e.getMessage()));
            }
        }
        byte[] body = (answer == null ? obj("state", state(404, "no such path")) : answer).toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Answers a stored file's bytes from the RANGE's start ("bytes=N-"); false when there is no such file. */
    private boolean download(HttpExchange exchange, String fileId) throws IOException {
        byte[] content;
        synchronized (store) {
            content = store.contents.get(fileId);
        }
        if (content == null) {
            return false;
        }
        String range = exchange.getRequestHeaders().getFirst("RANGE");
        int from = range == null ? 0 : (int) Math.min(content.length, Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        send(exchange, range == null ? 200 : 206, "application/octet-stream", Arrays.copyOfRange(content, from, content.length));
        return true;
    }

    /** Each part of a multipart body into the form by its name: text parts as UTF-8, a file part's bytes as ISO-8859-1. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("\r\n--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename)?").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String value = part.substring(end + 4);
                form.put(name.group(1), name.group(2) != null ? value
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> f, String base) throws JSONException {
        JSONObject ok = state(200, "OK");
        JSONObject unknown = obj("state", state(404, "no such file"));
        switch (path) {
            case "/license":
                // The licence stays in force: every request is refused.
                return obj("code", 403, "desc", "licence refused");
            case "/location":
                return locate(f.get("ip"));
            case "/device/register":
                return register(f);
            case "/recent/message/top/list": {
                String master = f.getOrDefault("master", "");
                if (!store.users.containsKey(master)) {
                    return obj("state", state(404, "no such user"));
                }
                JSONArray recents = new JSONArray();
                for (String name : store.tops.getOrDefault(master, Set.of())) {
                    recents.put(obj("name", name, "top", 1));
                }
                return obj("state", ok, "data", obj("recents", recents));
            }
            case "/v3/users/groups/sync": {
                String cubeId = f.getOrDefault("cubeId", "");
                List<JSONObject> groups = new ArrayList<>();
                for (Store.Group g : store.groups.values()) {
                    if (g.members.contains(cubeId) || g.masters.contains(cubeId)) {
                        groups.add(store.toJson(g));
                    }
                }
                return obj("state", ok, "groups", new JSONArray(page(groups, f, "limit")));
            }
            case "/v3/groups": {
                JSONArray groups = new JSONArray();
                for (String id : ids(new JSONArray(f.getOrDefault("groupIds", "[]")))) {
                    Store.Group g = store.groups.get(id);
                    if (g != null) {
                        groups.put(store.toJson(g));
                    }
                }
                return obj("state", groups.length() > 0 ? ok : state(404, "no such group"), "data", obj("groups", groups));
            }
            case "/v3/message/sync":
                return syncMessages(f);
            case "/v3/message/pull": {
                JSONArray sns = new JSONArray(f.getOrDefault("sns", "[]"));
                JSONArray bodies = new JSONArray();
                for (int i = 0; i < sns.length(); i++) {
                    for (Store.Message m : store.messages) {
                        if (m.sn() == sns.getLong(i)) {
                            bodies.put(m.body());
                        }
                    }
                }
                return obj("state", ok, "data", bodies);
            }
            case "/v3/file/list":
            case "/v3/file/search": {
                String parentId = f.get("parentId");
                String keyword = f.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject file : store.files) {
                    if (path.endsWith("list") ? Objects.equals(parentId, file.optString("parentId", null))
                            : file.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                        hits.add(file);
                    }
                }
                List<JSONObject> page = page(hits, f, "limit");
                return obj("state", ok, "data", obj("page", obj("offset", pageNumber(f), "limit", size(f, "limit"),
                        "total", hits.size()), "fileInfos", new JSONArray(page)));
            }
            case "/v3/file/mkdir":
            case "/v3/file/createUpload": {
                boolean upload = path.endsWith("Upload");
                JSONObject file = obj("fileId", store.nextId("file-"), "name", f.get("name"), "parentId", f.get("parentId"),
                        "permission", Integer.parseInt(f.getOrDefault("permission", "0")), "createTime", System.currentTimeMillis());
                if (upload) {
                    file.put("type", "file").put("md5", f.get("md5")).put("size", Long.parseLong(f.getOrDefault("size", "0")))
                            .put("progress", 0).put("isUpload", true);
                    store.uploads.put(file.getString("fileId"), file);
                } else {
                    store.files.add(file.put("type", "folder"));
                }
                return obj("state", ok, "data", obj("fileInfo", file));
            }
            case "/v3/file/rename": {
                JSONObject file = file(f.get("fileId"));
                return file == null ? unknown : obj("state", ok, "data", obj("fileInfo", file.put("name", f.get("name"))));
            }
            case "/v3/file/info":
            case "/v3/file/move":
            case "/v3/file/copy":
            case "/v3/file/delete": {
                List<JSONObject> files = new ArrayList<>();
                for (String id : ids(new JSONArray(f.getOrDefault("fileIds", "[]")))) {
                    files.add(file(id));
                }
                if (files.contains(null)) {
                    return unknown;
                }
                JSONArray answered = new JSONArray();
                for (JSONObject file : files) {
                    String id = file.getString("fileId");
                    if (path.endsWith("copy")) {
                        file = Store.copy(file).put("fileId", store.nextId("file-"));
                        if (store.contents.containsKey(id)) {
                            store.contents.put(file.getString("fileId"), store.contents.get(id));
                            file.put("url", base + "/file/" + file.getString("fileId"));
                        }
                        store.files.add(file);
                    }
                    if (path.endsWith("copy") || path.endsWith("move")) {
                        file.put("parentId", f.get("parentId"));
                    } else if (path.endsWith("delete")) {
                        store.files.remove(file);
                        store.uploads.remove(id);
                        store.contents.remove(id);
                    }
                    answered.put(file);
                }
                return obj("state", ok, "data", obj("fileInfos", answered));
            }
            case "/v3/file/upload":
            case "/v3/file/progress":
            case "/v3/file/pause":
            case "/v3/file/cancel": {
                String id = f.getOrDefault("fileId", "");
                JSONObject upload = store.uploads.get(id);
                if (upload == null) {
                    return unknown;
                }
                if (path.endsWith("upload") && f.containsKey("file")) {
                    byte[] content = f.get("file").getBytes(StandardCharsets.ISO_8859_1);
                    store.contents.put(id, content);
                    upload.put("progress", content.length).put("pause", false).put("url", base + "/file/" + id);
                    if (content.length >= upload.getLong("size") && !store.files.contains(upload)) {
                        store.files.add(upload);
                    }
                } else if (path.endsWith("pause")) {
                    upload.put("pause", true);
                    return obj("state", ok);
                } else if (path.endsWith("cancel")) {
                    store.uploads.remove(id);
                    if (!store.files.contains(upload)) {
                        store.contents.remove(id);
                    }
                }
                return obj("state", ok, "data", obj("fileInfo", upload));
            }
            case "/v3/query": {
                String cubeId = store.tokens.get(f.get("token"));
                return cubeId == null ? obj("state", state(401, "unknown token")) : obj("state", ok, "data", store.setting(cubeId));
            }
            case "/v3/sd": {
                List<String> ids = ids(new JSONArray(f.getOrDefault("desktopIds", "[]")));
                JSONArray sds = new JSONArray();
                for (JSONObject desktop : store.desktops) {
                    if (ids.contains(desktop.optString("shareDesktopId"))) {
                        sds.put(desktop);
                    }
                }
                return obj("state", sds.length() > 0 ? ok : state(404, "no such desktop"), "data", obj("sds", sds));
            }
            case "/v3/sd/sync":
                return obj("state", ok, "data", obj("data", obj("sds", new JSONArray(page(store.desktops, f, "limit")))));
            default:
                return null;
        }
    }

    /** A stored file or folder, or an upload not yet finished; null for an unknown id. */
    private JSONObject file(String fileId) {
        for (JSONObject file : store.files) {
            if (file.optString("fileId").equals(fileId)) {
                return file;
            }
        }
        return store.uploads.get(fileId);
    }

    /** The serial numbers and timestamps of the chat's messages in (since, until], newest first. */
    private JSONObject syncMessages(Map<String, String> f) {
        long since = Long.parseLong(f.getOrDefault("since", "0"));
        long until = Long.parseLong(f.getOrDefault("until", String.valueOf(Long.MAX_VALUE)));
        String chatId = f.get("chatId");
        List<Store.Message> hits = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if ((chatId == null || chatId.equals(m.chatId())) && m.timestamp() > since && m.timestamp() <= until) {
                hits.add(m);
            }
        }
        hits.sort(Comparator.comparingLong(Store.Message::timestamp).reversed());
        JSONArray messages = new JSONArray();
        for (Store.Message m : page(hits, f, "count")) {
            messages.put(obj("sn", m.sn(), "timestamp", m.timestamp()));
        }
        JSONObject page = obj("since", since, "until", until, "offset", pageNumber(f), "count", size(f, "count"), "total", hits.size());
        return obj("state", state(200, "OK"), "data", obj("page", page, "messages", messages));
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        JSONObject device = new JSONObject(f.getOrDefault("device", "{}"));
        String key = Store.key(device);
        if (store.registered.containsKey(key)) {
            return obj("state", state(6, "DeviceExist"));
        }
        String cubeId = store.nextId("user-");
        JSONObject user = obj("cubeId", cubeId, "displayName", cubeId, "cubeToken", UUID.randomUUID().toString(),
                "create", System.currentTimeMillis());
        JSONObject data = obj("user", user, "device", device);
        store.registered.put(key, data);
        store.users.put(cubeId, obj("cubeId", cubeId, "displayName", cubeId));
        return obj("state", state(200, "OK"), "data", data);
    }

    /** Where an ip is, from the address alone: loopback, private or public. */
    private static JSONObject locate(String ip) {
        boolean literal = ip != null && (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || ip.matches("[0-9a-fA-F.]*:[0-9a-fA-F:.]*"));
        try {
            if (literal) {
                InetAddress address = InetAddress.getByName(ip);
                boolean local = address.isLoopbackAddress();
                boolean lan = address.isSiteLocalAddress() || address.isLinkLocalAddress();
                String country = local ? "local" : lan ? "private" : "public";
                String city = (address instanceof Inet4Address ? "ipv4-" : "ipv6-") + (local ? "loopback" : lan ? "lan" : "wan");
                return obj("code", 0, "data", obj("ip", ip, "country", country, "city", city));
            }
        } catch (IOException e) {
            // Not an address: refused below.
        }
        return obj("code", 1, "desc", "not an ip address");
    }

    private static int pageNumber(Map<String, String> f) {
        return Math.max(1, Integer.parseInt(f.getOrDefault("offset", "1")));
    }

    private static int size(Map<String, String> f, String key) {
        return Integer.parseInt(f.getOrDefault(key, "0"));
    }

    /** The page "offset" (1-based) of "key" items; empty past the end or for a size below 1. */
    private static <T> List<T> page(List<T> all, Map<String, String> f, String key) {
        int size = size(f, key);
        long from = (long) (pageNumber(f) - 1) * size;
        if (size < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(from + size, all.size())));
    }
}
