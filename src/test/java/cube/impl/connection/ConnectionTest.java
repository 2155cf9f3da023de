/*
 * Drives ConnectionService against StandIns signaling. It checks that pushes reach only the
 * listener registered under their service name. Connectivity broadcasts pause the engine and
 * reconnect it. A time tick dials once the licence names a port, activity start and stop send
 * wakeup and sleep, and engine shutdown ends the session on the server. Most tests log in and wait
 * for the location upload first, so later signals are not mixed with it.
 */
package cube.impl.connection;

import static cube.TestSupport.await;
import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import cube.TestSupport;
import cube.core.EngineRoot;
import cube.impl.license.CubeLicense;
import cube.service.common.CubeState;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * The connection to the signaling server, its dispatch by service, reconnection, sleep/wakeup and hang-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * A fresh StandIns per test instance, handed to the shared teardown afterwards.
     */
    private final StandIns standIns = StandIns.start();

    @Test
    public void connectsAndDispatchesByServiceName() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        // The location upload after login is answered first, so nothing else is on the way.
        standIns.signaling().awaitReceived("UserService", "location", 5000);
        TestSupport.Heard users = new TestSupport.Heard();
        TestSupport.Heard groups = new TestSupport.Heard();
        ConnectionService.getInstance().addConnectionListener("UserService", users.as(ConnectionListener.class));
        ConnectionService.getInstance().addConnectionListener("GroupService", groups.as(ConnectionListener.class));
        standIns.signaling().push("alice", "UserService", "user-notify", null, new JSONObject().put("n", 1));
        standIns.signaling().push("alice", "GroupService", "group-notify", null, new JSONObject().put("n", 2));

        // Only the GroupService listener hears the group push; argument 0 is the service, 1 the
        // action and 3 the JSON payload, while argument 2 is not checked.
        Object[] group = groups.await("onListened");
        assertEquals("GroupService", group[0]);
        assertEquals("group-notify", group[1]);
        assertEquals(2, ((JSONObject) group[3]).getInt("n"));
        // A single recorded call shows the UserService push did not reach this listener.
        assertEquals(1, groups.names.size());
        Object[] user = users.await("onListened");
        assertEquals("user-notify", user[1]);
        assertEquals(1, ((JSONObject) user[3]).getInt("n"));
    }

    @Test
    public void reconnectsWhenTheNetworkReturns() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        // Sent once the location upload is done, which would otherwise redial on its own.
        standIns.signaling().awaitReceived("UserService", "location", 5000);
        TestSupport.setNetwork(false);
        // The broadcast makes the engine notice the network change set just above.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network moves the engine to PAUSE and drops the connection.
        await("paused", () -> engine().getCubeEngineState() == CubeState.PAUSE);
        assertFalse(ConnectionService.getInstance().isConnected());

        TestSupport.setNetwork(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("reconnected", () -> ConnectionService.getInstance().isConnected());
        // Once reconnected, the engine state is back to START.
        assertEquals(CubeState.START, engine().getCubeEngineState());
    }

    @Test
    public void aTimeTickDialsOnceTheLicenceNamesTheServer() throws Exception {
        // Started but not logged in; initUser only stores the user's name and token.
        EngineRoot engine = TestSupport.start(standIns);
        SpUtil.initUser("alice", "alice", "token");
        // A licence that names no signaling port: the connection has nowhere to go yet.
        JSONObject licence = new JSONObject(standIns.licenseJson());
        // Without TCPPort the licence names no signaling port.
        licence.getJSONObject("CubeServer").remove("TCPPort");
        engine.onLicenseUpdated(GsonUtil.toBean(licence.toString(), CubeLicense.class));
        ConnectionService.getInstance().connect();
        // The pause gives the portless dial time to fail before the full licence arrives.
        Thread.sleep(300);
        engine.onLicenseUpdated(GsonUtil.toBean(standIns.licenseJson(), CubeLicense.class));
        // The time tick prompts another dial, which now finds the port.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await("dialled", () -> ConnectionService.getInstance().isConnected());
    }

    @Test
    public void sleepsWhenTheLastActivityStopsAndWakesWhenOneStarts() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // Both activities are stopped, so the sleep follows the last stop.
        first.stop();
        second.stop();
        assertEquals("alice", standIns.signaling().awaitReceived("UserService", "sleep", 5000).getString("name"));
        // Sent in order on one connection: one wakeup came before the one sleep.
        assertEquals("alice", standIns.signaling().awaitReceived("UserService", "wakeup", 0).getString("name"));
        // A timeout of 0 only checks what has already arrived: two started activities produced a
        // single wakeup.
        assertNull(standIns.signaling().awaitReceived("UserService", "wakeup", 0));
        second.start();
        // Starting an activity after the sleep sends a fresh wakeup and no further sleep.
        assertEquals("alice", standIns.signaling().awaitReceived("UserService", "wakeup", 5000).getString("name"));
        assertNull(standIns.signaling().awaitReceived("UserService", "sleep", 0));
    }

    @Test
    public void shutdownHangsUp() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        standIns.signaling().awaitReceived("UserService", "location", 5000);
        // A second device logged in as alice lets the test ask the server which devices are
        // online; the engine plus the phone make 2.
        TestSupport.Device phone = new TestSupport.Device(standIns, "alice", "phone-2");
        assertEquals(2, onlineDevices(phone));
        engine().shutdown();
        // After shutdown ConnectionService reports itself uninitialised.
        assertFalse(ConnectionService.getInstance().isInit());
        await("the server sees the engine gone", () -> onlineDevices(phone) == 1);
    }

    private static int onlineDevices(TestSupport.Device device) {
        try {
            // The reply nests the list under data, then device, then onlineDevices.
            return device.ask("UserService", "query-device", "{name:'alice'}").getJSONObject("data").getJSONObject("device")
                    .getJSONArray("onlineDevices").length();
        } catch (Exception e) {
            // Rethrowing as an AssertionError lets the await lambda fail the test without a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Passes this test's StandIns to the shared teardown.
        TestSupport.tearDown(standIns);
    }
}
