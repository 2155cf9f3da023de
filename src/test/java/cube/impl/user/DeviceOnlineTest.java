/*
 * Logs alice in, then brings a second device of hers online and offline. It checks the
 * onDeviceOnline and onDeviceOffline callbacks, both online-device queries answered through
 * CubeCallback, and the chb-ack sent in reply to the server's chb heartbeat. A second test pushes
 * a logout-sync that lists no online devices and queries an unknown device id.
 */
package cube.impl.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.service.common.CubeCallback;
import cube.service.common.model.DeviceInfo;
import cube.service.user.UserListener;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * The user's other devices, the online-device queries and the server's heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceOnlineTest {

    private final StandIns standIns = StandIns.start();
    private final TestSupport.Heard heard = new TestSupport.Heard();

    /**
     * The recorder is added before loginBehindLicence, so it hears the login and everything after
     * it.
     */
    private UserServiceImpl login() throws Exception {
        UserServiceImpl users = (UserServiceImpl) TestSupport.start(standIns).getUserService();
        users.addUserListener(heard.as(UserListener.class));
        TestSupport.loginBehindLicence(standIns, "alice");
        return users;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void otherDevicesComeAndGoAndAreQueried() throws Exception {
        UserServiceImpl users = login();
        // Connecting a second device as alice makes the server tell the already logged-in engine.
        TestSupport.Device phone = new TestSupport.Device(standIns, "alice", "phone-2");
        Object[] online = heard.await("onDeviceOnline");
        assertEquals("phone-2", ((DeviceInfo) online[0]).getDeviceId());
        assertEquals("alice", ((DeviceInfo) online[0]).getCubeId());
        // online[1] lists the user's online devices: the engine's own device plus phone-2, which
        // makes 2.
        assertEquals(2, ((List<DeviceInfo>) online[1]).size());

        TestSupport.Heard answers = new TestSupport.Heard();
        users.queryOnlineDevice("alice", answers.as(CubeCallback.class));
        List<DeviceInfo> devices = (List<DeviceInfo>) answers.await("onSucceed")[0];
        assertEquals(2, devices.size());
        assertTrue(devices.stream().allMatch(d -> d.getCubeId().equals("alice")));
        assertTrue(devices.stream().anyMatch(d -> "phone-2".equals(d.getDeviceId())));
        answers.clear();
        // A query by device id answers a single DeviceInfo; its name is "phone", not its id
        // "phone-2".
        users.queryOnlineDeviceById("phone-2", answers.as(CubeCallback.class));
        assertEquals("phone", ((DeviceInfo) answers.await("onSucceed")[0]).getName());

        // The push carries no state or data; the client must still answer it with a chb-ack whose
        // code is 200.
        standIns.signaling().push("alice", "UserService", "chb", null, null);
        assertEquals(200, standIns.signaling().awaitReceived("UserService", "chb-ack", 5000).getInt("code"));

        // Once phone-2 logs out, offline[1] holds the one device still online.
        phone.ask("UserService", "logout", "{}");
        Object[] offline = heard.await("onDeviceOffline");
        assertEquals("phone-2", ((DeviceInfo) offline[0]).getDeviceId());
        assertEquals(1, ((List<DeviceInfo>) offline[1]).size());
    }

    @Test
    public void anUnknownDeviceFailsAndTheLastOneLeavingGoesUnheard() throws Exception {
        UserServiceImpl users = login();
        // No other device stays online: the code tells no listener.
        standIns.signaling().push("alice", "UserService", "logout-sync", null, new JSONObject(
                "{fromDevice:{name:'alice', fromDevice:{deviceId:'phone-2'}, onlineDevices:[]}}"));
        TestSupport.Heard answers = new TestSupport.Heard();
        users.queryOnlineDeviceById("nowhere", answers.as(CubeCallback.class));
        assertNotNull(answers.await("onFailed")[0]);
        // This is checked only after the query's answer has arrived; had the empty list reached a
        // listener, onDeviceOffline would have been recorded.
        assertFalse(heard.names.contains("onDeviceOffline"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }
}
