package cube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cube.core.EngineRoot;
import cube.data.db.BaseRoomDatabase;
import cube.impl.connection.ConnectionService;
import cube.impl.license.CubeLicense;
import cube.service.CubeEngine;
import cube.service.common.CubeState;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.Version;
import cube.service.user.model.User;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;

import genie.api.Nucleus;
import genie.api.NucleusConfig;
import genie.api.TalkListener;
import genie.core.talk.Primitive;
import genie.core.talk.dialect.ActionDialect;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandIns;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the engine's tests share: waiting on the main looper, worker calls and the network switch.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static EngineRoot engine() {
        // The singleton is cast so tests reach EngineRoot's own members, such as the session and
        // onLicenseUpdated.
        return (EngineRoot) CubeEngine.getInstance();
    }

    /** The engine configured for the stand-ins and started, with no user logged in. */
    public static EngineRoot start(StandIns standIns) {
        CubeConfig config = new CubeConfig();
        config.setAppId("app");
        config.setAppKey("key");
        config.setLicenseServer(standIns.licenseUrl());
        config.setLocationServer(standIns.locationUrl());
        engine().setCubeConfig(config);
        engine().startup(RuntimeEnvironment.getApplication());
        return engine();
    }

    /**
     * Begins behind the licence: the user stored as login() stores it, the
     * stand-ins' licence handed to the engine and the connection made.
     */
    public static EngineRoot connectBehindLicence(StandIns standIns, String cubeId) {
        // Reuses a started engine, so this may follow start() or run twice.
        EngineRoot engine = engine().isStarted() ? engine() : start(standIns);
        // Skipped when already connected, so loginBehindLicence after connectBehindLicence does
        // not connect a second time.
        if (!ConnectionService.getInstance().isConnected()) {
            SpUtil.initUser(cubeId, cubeId, "token");
            engine.getSession().user = new User(cubeId);
            engine.onLicenseUpdated(GsonUtil.toBean(standIns.licenseJson(), CubeLicense.class));
            ConnectionService.getInstance().connect();
            // connect returns before the link is up; await idles the main looper until it is.
            await("connected", () -> ConnectionService.getInstance().isConnected());
        }
        return engine;
    }

    /** Then "login" sent as UserServiceImpl.sendLoginAction does; logged in once login-ack is back. */
    public static EngineRoot loginBehindLicence(StandIns standIns, String cubeId) throws Exception {
        EngineRoot engine = connectBehindLicence(standIns, cubeId);
        // The token matches the one stored by initUser above.
        JSONObject param = new JSONObject().put("cubeId", cubeId).put("displayName", cubeId).put("token", "token")
                .put("version", Version.getDescription()).put("device", GsonUtil.toJSONObject(engine.getDeviceInfo()));
        ConnectionService.getInstance().send("UserService", "login", param);
        // READY is reached only once the login-ack has been handled on the main looper.
        await("login", () -> engine.getCubeEngineState() == CubeState.READY);
        return engine;
    }

    /** What every test ends with: devices closed, engine shut down, stand-ins stopped, database dropped. */
    public static void tearDown(StandIns standIns) throws Exception {
        for (Nucleus device : DEVICES) {
            device.destroy();
        }
        // DEVICES is static and outlives the test; clearing it keeps the next tearDown from
        // destroying these again.
        DEVICES.clear();
        engine().shutdown();
        if (standIns != null) {
            standIns.stop();
        }
        // The database singleton outlives the test's app; closed and dropped, the next test opens its own.
        Field instance = BaseRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        BaseRoomDatabase database = (BaseRoomDatabase) instance.get(null);
        if (database != null) {
            database.close();
            // A null target sets the static field.
            instance.set(null, null);
        }
    }

    /**
     * Every Device's nucleus, kept so tearDown can close them even when a test fails midway.
     */
    private static final List<Nucleus> DEVICES = new CopyOnWriteArrayList<>();

    /**
     * Another client of the signaling server, played with the genie stand-in and logged in on its
     * own device as the engine does.
     */
    public static final class Device {
        private final Nucleus nucleus = Nucleus.createNucleus(new NucleusConfig());
        private final BlockingQueue<JSONObject> lines = new LinkedBlockingQueue<>();

        public Device(StandIns standIns, String cubeId, String deviceId) {
            DEVICES.add(nucleus);
            // A proxy, so only onListened is handled; every other callback returns null.
            nucleus.getTalkService().addListener((TalkListener) Proxy.newProxyInstance(TalkListener.class.getClassLoader(),
                    new Class[]{TalkListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onListened")) {
                            // Every incoming primitive is queued; ask reads them in arrival order.
                            lines.add(((Primitive) args[2]).getJson());
                        }
                        return null;
                    }));
            assertTrue(nucleus.getTalkService().call("127.0.0.1", standIns.tcpPort(),
                    List.of("UserService", "GroupService", "SettingService", "MessageService"), true));
            // The constructor returns only after the login-ack. The JSON is built by
            // concatenation, so cubeId and deviceId must not contain a quote.
            ask("UserService", "login", "{cubeId:'" + cubeId + "', displayName:'" + cubeId + "', token:'t', device:{deviceId:'"
                    + deviceId + "', name:'phone'}}");
        }

        public JSONObject ask(String service, String action, String param) {
            try {
                return ask(service, action, new JSONObject(param));
            } catch (JSONException e) {
                // Malformed JSON fails the test.
                throw new AssertionError(e);
            }
        }

        /** Sends the action and returns the params ({state, data}) of its ack. */
        public JSONObject ask(String service, String action, JSONObject param) {
            ActionDialect dialect = new ActionDialect(action);
            dialect.addParam("param", param);
            assertTrue(nucleus.getTalkService().speak(service, dialect));
            try {
                // Lines that are not the awaited ack are taken and dropped. Each poll waits up to
                // 10 s, so each unrelated line restarts the wait.
                for (JSONObject line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
                    if (line.optString("action").equals(action + "-ack")) {
                        // Null if the ack has no params object.
                        return line.optJSONObject("params");
                    }
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("no " + action + "-ack");
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main looper, UIHandler posts included; listener
            // callbacks arrive here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds never fails, however late.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The pause lets worker threads progress between rounds of idling.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records the callbacks of any listener interface: heard.as(UserListener.class) is a listener
     * whose calls land here by method name.
     */
    public static final class Heard {
        public final List<String> names = new CopyOnWriteArrayList<>();
        private final Map<String, Object[]> last = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T as(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // equals is identity; hashCode and toString go to this Heard, so the proxy can
                    // sit in listener sets and maps.
                    return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                }
                // Calls without arguments are stored as an empty array, because ConcurrentHashMap
                // rejects null values.
                last.put(method.getName(), args == null ? new Object[0] : args);
                // names keeps every call in order, duplicates included; last keeps only the latest
                // arguments for each name.
                names.add(method.getName());
                return null;
            });
        }

        /** The arguments of the latest call of that name, waiting for one. */
        public Object[] await(String name) {
            // Returns at once if a call of that name was already recorded. clear() first to wait
            // for a new one.
            TestSupport.await(name, () -> last.containsKey(name));
            return last.get(name);
        }

        public void clear() {
            names.clear();
            last.clear();
        }
    }

    /** A listener that takes itself off, through remove, at its first callback, as an app may. */
    @SuppressWarnings("unchecked")
    public static <T> T leaving(Class<T> type, Consumer<T> remove) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Identity equals and identityHashCode let the engine find this proxy in its
                // listener list when removing it.
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            // Any callback removes the listener from inside its own dispatch.
            remove.accept((T) proxy);
            return null;
        });
    }

    /** The body that an ApiFactory call hands its callback, waiting for it. */
    public static <T> T reply(Consumer<Callback<T>> request) {
        CompletableFuture<T> body = new CompletableFuture<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit gives a null body for a non-2xx response, so an error answer completes
                // with null.
                body.complete(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                body.completeExceptionally(t);
            }
        });
        // Idles the main looper, where the callback may be posted.
        await("reply", body::isDone);
        // A failure is rethrown by join, wrapped in a CompletionException.
        return body.join();
    }

    /** Runs the call on another thread, as Room refuses the main one. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        // get blocks until the call ends and rethrows its failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
