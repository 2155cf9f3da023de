/*
 * Takes one engine through a full lifetime under Robolectric: it is configured, started, checked
 * for its services and settings, then shut down, with the state and listener callbacks checked at
 * each step. A TestSupport.Heard proxy records the callbacks, and the test waits for them by
 * running the main looper until they arrive.
 */
package cube.core;

import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import cube.TestSupport;
import cube.service.common.CubeEngineListener;
import cube.service.common.CubeState;
import cube.service.common.model.DeviceInfo;
import cube.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's start and stop, as an app drives it through CubeEngine.getInstance().
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRootTest {

    @Test
    public void startupBuildsServicesAndShutdownStops() {
        TestSupport.Heard heard = new TestSupport.Heard();
        EngineRoot engine = engine();
        // The proxy records each CubeEngineListener call by method name, so onStarted and
        // onStopped can be awaited without writing a listener class.
        CubeEngineListener listener = heard.as(CubeEngineListener.class);
        engine.addCubeEngineListener(listener);
        engine.setCubeConfig("app", "key");
        assertEquals("app", engine.getCubeConfig().getAppId());

        assertTrue(engine.startup(RuntimeEnvironment.getApplication()));
        // onStarted may arrive after startup returns, so the test waits for it before checking
        // state.
        heard.await("onStarted");
        assertTrue(engine.isStarted());
        assertEquals(CubeState.START, engine.getCubeEngineState());
        assertEquals(CubeState.START, engine.getSession().state);
        assertNotNull(engine.getUserService());
        assertNotNull(engine.getGroupService());
        assertNotNull(engine.getContactService());
        assertNotNull(engine.getSettingService());
        assertNotNull(engine.getDeviceService());
        assertNotNull(engine.getMessageService());
        // Optional modules that this build leaves out stay absent.
        assertNull(engine.getCallService());
        assertFalse("a second startup is refused", engine.startup(RuntimeEnvironment.getApplication()));

        engine.setDebug(true);
        assertTrue(SpUtil.isDebug());
        DeviceInfo device = engine.getDeviceInfo();
        assertEquals(Build.MODEL, device.getName());
        // No location is stored yet, so the result is null; once SpUtil.setLocation stores JSON,
        // getLocation parses it and city reads "c".
        assertNull(engine.getLocation());
        SpUtil.setLocation("{\"ip\":\"1.2.3.4\",\"city\":\"c\"}");
        assertEquals("c", engine.getLocation().city);

        // Clearing drops the onStarted and onStateChange records left by startup, so the waits
        // below see only calls made by shutdown.
        heard.clear();
        engine.shutdown();
        heard.await("onStopped");
        assertFalse(engine.isStarted());
        assertEquals(CubeState.STOP, engine.getCubeEngineState());
        // await returns the arguments of the latest onStateChange call, whose first argument is
        // the new state.
        assertEquals(CubeState.STOP, heard.await("onStateChange")[0]);
        // Removing the listener keeps the singleton engine from calling this test's proxy
        // afterwards.
        engine.removeCubeEngineListener(listener);
    }
}
