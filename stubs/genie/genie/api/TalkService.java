// Stand-in for the genie talk library, which can't be had here: a small TCP client speaking one JSON object a line.
package genie.api;

import genie.core.talk.Primitive;
import genie.core.talk.dialect.ActionDialect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TCP client: one socket per call, carrying the services it names.
 * <p>
 * Wire format, both ways: UTF-8 text, one JSON object a line, each line ended by '\n'.
 * <ul>
 * <li>First line the client sends after connecting: {"services": ["UserService", ...]}.</li>
 * <li>Each action the client sends:
 * {"service": "UserService", "action": "login", "params": {"param": {...}, "data": "Base64 of the bytes"}};
 * a param left out by the sender is absent.</li>
 * <li>Each line the server sends:
 * {"service": "UserService", "action": "login-ack", "params": {"state": {...}, "data": {...}, "param": {...}}};
 * "state", "data" and "param" are JSON objects, each may be left out.</li>
 * </ul>
 * The server closing the socket ends the connection (onQuitted). Lines that are not JSON objects are skipped.
 */
public class TalkService {

    private static final int CONNECT_TIMEOUT = 10000;

    private final List<TalkListener> listeners = new CopyOnWriteArrayList<>();

    private final List<Speaker> speakers = new CopyOnWriteArrayList<>();

    /**
     * Services whose listeners were cleared, until a call names them again.
     */
    private final Set<String> cleared = ConcurrentHashMap.newKeySet();

    /**
     * Opens a socket to host:port naming the services: on a new thread, or on this one when block is true.
     * Returns false when a connection to host:port already exists or, when blocking, the call failed.
     */
    public boolean call(String host, int port, List<String> services, boolean block) {
        Speaker speaker;
        synchronized (speakers) {
            for (Speaker s : speakers) {
                if (s.host.equals(host) && s.port == port) {
                    return false;
                }
            }
            speaker = new Speaker(host, port, new ArrayList<>(services));
            speakers.add(speaker);
        }
        cleared.removeAll(services);
        if (block) {
            if (!speaker.open()) {
                return false;
            }
            start(speaker::read);
        } else {
            start(() -> {
                if (speaker.open()) {
                    speaker.read();
                }
            });
        }
        return true;
    }

    /**
     * Whether a connection naming the service is open.
     */
    public boolean isCalled(String service) {
        return find(service) != null;
    }

    /**
     * Sends the action on the connection naming the service; false when there is none or writing failed.
     */
    public boolean speak(String service, ActionDialect dialect) {
        Speaker speaker = find(service);
        if (speaker == null) {
            return false;
        }
        Primitive primitive = dialect.toPrimitive(service);
        if (!speaker.write(primitive.toString())) {
            speaker.quit();
            return false;
        }
        if (!cleared.contains(service)) {
            for (TalkListener listener : listeners) {
                listener.onSpoke(speaker, service, primitive);
            }
        }
        return true;
    }

    /**
     * Closes the connection to host:port, told as onQuitted. Writes are not buffered, so now changes nothing.
     */
    public void hangup(String host, int port, boolean now) {
        for (Speaker s : speakers) {
            if (s.host.equals(host) && s.port == port) {
                s.quit();
            }
        }
    }

    public void addListener(TalkListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TalkListener listener) {
        listeners.remove(listener);
    }

    /**
     * What the server sends for the service, and what is spoken for it, reaches no listener until a call names it again.
     */
    public void clearListener(String service) {
        cleared.add(service);
    }

    /**
     * The open connections.
     */
    public List<Servable> getServers() {
        List<Servable> servers = new ArrayList<>();
        for (Speaker s : speakers) {
            if (s.contacted) {
                servers.add(s);
            }
        }
        return servers;
    }

    void close() {
        for (Speaker s : speakers) {
            s.quit();
        }
        listeners.clear();
    }

    private Speaker find(String service) {
        for (Speaker s : speakers) {
            if (s.contacted && s.services.contains(service)) {
                return s;
            }
        }
        return null;
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "genie-talk");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One socket. It ends with exactly one onFailed or onQuitted, told by whoever takes it out of the list.
     */
    private class Speaker implements Speakable, Servable {

        final String host;

        final int port;

        final List<String> services;

        final Socket socket = new Socket();

        volatile boolean contacted = false;

        private Writer writer;

        Speaker(String host, int port, List<String> services) {
            this.host = host;
            this.port = port;
            this.services = services;
        }

        /**
         * Connects and sends the first line; tells onContacted or onFailed.
         */
        boolean open() {
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                JSONObject first = new JSONObject();
                first.put("services", new JSONArray(services));
                if (!write(first.toString())) {
                    throw new IOException("first line not sent");
                }
            } catch (IOException | JSONException e) {
                if (speakers.remove(this)) {
                    closeSocket();
                    for (TalkListener listener : listeners) {
                        listener.onFailed(this, services, new TalkError(TalkError.CALL_FAILED));
                    }
                }
                return false;
            }
            contacted = true;
            if (!speakers.contains(this)) {
                // Hung up while connecting.
                closeSocket();
                return false;
            }
            for (TalkListener listener : listeners) {
                listener.onContacted(this, services);
            }
            return true;
        }

        /**
         * Tells onListened for every line until the socket closes, then quits.
         */
        void read() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    Primitive primitive;
                    try {
                        primitive = new Primitive(new JSONObject(line));
                    } catch (JSONException e) {
                        continue;
                    }
                    String service = primitive.getJson().optString("service");
                    if (cleared.contains(service)) {
                        continue;
                    }
                    for (TalkListener listener : listeners) {
                        listener.onListened(this, service, primitive);
                    }
                }
            } catch (IOException e) {
                // Closed by hangup or broken: quit below.
            }
            quit();
        }

        synchronized boolean write(String line) {
            try {
                writer.write(line + "\n");
                writer.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void quit() {
            if (speakers.remove(this)) {
                closeSocket();
                for (TalkListener listener : listeners) {
                    listener.onQuitted(this, services);
                }
            }
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                // Nothing left to do.
            }
        }
    }
}
