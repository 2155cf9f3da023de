/*
 * Tests DeviceServiceImpl.register against the StandIns HTTP server. A first registration reports
 * the device along with a newly created user, and registering the same device again fails with
 * DeviceExist. An unknown path or a closed port reaches onDeviceFailed with code 0. startDevices
 * adds a self-removing listener ahead of the recording one in each test.
 */
package cube.impl.device;

import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.DeviceInfo;
import cube.service.device.DeviceListener;
import cube.service.device.model.RegisterDevice;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Device registration against the stand-in HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {

    private final StandIns standIns = StandIns.start();
    private final TestSupport.Heard heard = new TestSupport.Heard();

    private DeviceServiceImpl startDevices() {
        DeviceServiceImpl devices = (DeviceServiceImpl) TestSupport.start(standIns).getDeviceService();
        // A listener that leaves at its first callback keeps the others from none of them.
        devices.addDeviceListener(TestSupport.leaving(DeviceListener.class, devices::removeDeviceListener));
        // Added second, heard must still get every callback after the first listener removes
        // itself.
        devices.addDeviceListener(heard.as(DeviceListener.class));
        return devices;
    }

    @Test
    public void registerGivesTheDeviceAUserAndRefusesItTwice() {
        DeviceServiceImpl devices = startDevices();
        // An empty path sends the request to the server root.
        devices.register(standIns.httpUrl(""));
        Object[] registered = heard.await("onRegister");
        DeviceInfo device = (DeviceInfo) registered[0];
        assertEquals(engine().getDeviceInfo().getName(), device.getName());
        assertEquals(engine().getDeviceInfo().getPlatform(), device.getPlatform());
        RegisterDevice.DeviceUser user = (RegisterDevice.DeviceUser) registered[1];
        // The server gives a cubeId starting "user-", a non-empty token and a positive creation
        // time.
        assertTrue(user.cubeId, user.cubeId.startsWith("user-"));
        assertFalse(user.cubeToken.isEmpty());
        assertTrue(user.create > 0);

        // Under Robolectric the device has no id; the server keys it by its JSON, the same both times.
        devices.register(standIns.httpUrl(""));
        CubeError error = (CubeError) heard.await("onDeviceFailed")[0];
        assertEquals(CubeErrorCode.DeviceExist.code, error.code);
        // The refused second registration produced no further onRegister.
        assertEquals(1, heard.names.stream().filter("onRegister"::equals).count());
    }

    @Test
    public void noReplyOrNoServerReachesOnDeviceFailed() throws Exception {
        DeviceServiceImpl devices = startDevices();
        // An unknown path answers 404 with no body to read.
        devices.register(standIns.httpUrl("/nowhere"));
        // With no body there is no error code to read, so the code stays 0.
        assertEquals(0, ((CubeError) heard.await("onDeviceFailed")[0]).code);
        heard.clear();

        int closedPort;
        // Binding port 0 picks a free port; closing the socket at once leaves connections to it
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        devices.register("http://127.0.0.1:" + closedPort);
        CubeError error = (CubeError) heard.await("onDeviceFailed")[0];
        // A failed connection also reports code 0, with a description of the failure.
        assertEquals(0, error.code);
        assertNotNull(error.desc);
        assertFalse(heard.names.contains("onRegister"));
    }

    @After
    public void tearDown() throws Exception {
        // Passes this test's StandIns to the shared teardown.
        TestSupport.tearDown(standIns);
    }
}
