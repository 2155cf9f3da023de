// Stand-in for the remote servers, which can't be had here: starts the stand-in signaling and HTTP servers on one shared store.
package standin;

import static standin.Store.obj;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Both stand-ins on 127.0.0.1, each on a free port, sharing one Store.
 */
public final class StandIns {

    private final Store store = new Store();

    private final SignalingServer signaling;

    private final ApiServer api;

    private StandIns() throws IOException {
        signaling = new SignalingServer(store);
        api = new ApiServer(store);
    }

    public static StandIns start() {
        try {
            return new StandIns();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        signaling.stop();
        api.stop();
    }

    public Store store() {
        return store;
    }

    public SignalingServer signaling() {
        return signaling;
    }

    public int tcpPort() {
        return signaling.port();
    }

    public int httpPort() {
        return api.port();
    }

    public String httpUrl(String path) {
        return "http://127.0.0.1:" + httpPort() + path;
    }

    public String licenseUrl() {
        return httpUrl("/license");
    }

    public String locationUrl() {
        return httpUrl("/location");
    }

    /**
     * A licence naming both stand-ins, in the keys the engine's CubeLicense reads; it is only handed to the engine
     * directly, never by the licence server.
     */
    public String licenseJson() {
        return obj("AppId", "app", "BeginDate", 0, "EndDate", 4102444800000L,
                "CubeServer", obj("Host", "127.0.0.1", "IP", "127.0.0.1", "TCPPort", tcpPort(), "HTTPPort", httpPort()),
                "CubeHttpServer", obj("Host", "127.0.0.1", "IP", "127.0.0.1", "HTTPPort", httpPort())).toString();
    }
}
