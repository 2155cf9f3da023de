package cube.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cube.service.CubeEngine;
import cube.service.common.CubeEngineListener;
import cube.service.common.CubeState;
import cube.service.common.model.CubeError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineRootTest {

    @Test
    public void startupBuildsServicesAndShutdownStops() {
        final List<String> heard = new ArrayList<>();
        EngineRoot engine = (EngineRoot) CubeEngine.getInstance();
        engine.addCubeEngineListener(new CubeEngineListener() {
            public void onStarted() { heard.add("started"); }
            public void onStateChange(CubeState state) { heard.add("state " + state); }
            public void onStopped() { heard.add("stopped"); }
            public void onFailed(CubeError error) { heard.add("failed"); }
        });
        engine.setCubeConfig("app", "key");
        assertTrue(engine.startup(RuntimeEnvironment.getApplication()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isStarted());
        assertEquals(CubeState.START, engine.getCubeEngineState());
        assertNotNull(engine.getUserService());
        assertNotNull(engine.getGroupService());
        assertNotNull(engine.getContactService());
        assertNotNull(engine.getSettingService());
        assertNotNull(engine.getDeviceService());
        assertFalse(engine.startup(RuntimeEnvironment.getApplication()));
        engine.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("started") && heard.contains("stopped"));
    }
}
