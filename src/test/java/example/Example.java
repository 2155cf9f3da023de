/*
 * Runs the engine the way an app would: it starts the servers from StandIns, configures and starts
 * the engine against their licence URL, logs in a user, waits for the login to succeed or fail,
 * and then shuts everything down. Listeners print each engine and user event, so the output shows
 * the order of events. Nothing is asserted, so the test passes even when login never answers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cube.core.EngineRoot;
import cube.impl.user.UserServiceImpl;
import cube.service.CubeEngine;
import cube.service.common.CubeEngineListener;
import cube.service.common.CubeState;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeSession;
import cube.service.common.model.DeviceInfo;
import cube.service.user.UserListener;
import cube.service.user.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The README's example: the engine as an app drives it, against the stand-in servers. Run with
 * mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start();
        // The cast gives access to addCubeEngineListener and setCubeConfig on the engine
        // singleton.
        EngineRoot engine = (EngineRoot) CubeEngine.getInstance();
        engine.addCubeEngineListener(new CubeEngineListener() {
            public void onStarted() { System.out.println("engine: started"); }
            public void onStateChange(CubeState state) { System.out.println("engine: state " + state); }
            public void onStopped() { System.out.println("engine: stopped"); }
            public void onFailed(CubeError error) { System.out.println("engine: failed " + error); }
        });

        CubeConfig config = new CubeConfig();
        config.setAppId("app");
        config.setAppKey("key");
        // The licence URL comes from the servers started above, so setCubeConfig must run before
        // startup.
        config.setLicenseServer(standIns.licenseUrl());
        engine.setCubeConfig(config);
        engine.startup(RuntimeEnvironment.getApplication());

        // A one-element array lets the anonymous listener set the flag, because local variables it
        // captures must be effectively final.
        final boolean[] answered = {false};
        UserServiceImpl users = (UserServiceImpl) engine.getUserService();
        users.addUserListener(new UserListener() {
            public void onLogin(CubeSession session, User user) { System.out.println("user: logged in " + user); answered[0] = true; }
            public void onLogout(CubeSession session, User user) { }
            public void onUserUpdated(User user) { }
            public void onUserFailed(CubeError error, User user) { System.out.println("user: failed " + error); answered[0] = true; }
            public void onDeviceOnline(DeviceInfo device, List<DeviceInfo> online, User user) { }
            public void onDeviceOffline(DeviceInfo device, List<DeviceInfo> online, User user) { }
        });
        System.out.println("login as alice");
        users.login("alice", "token");
        // Each round runs what has been posted to the Robolectric main looper and then sleeps for
        // 20 ms. With at most 500 rounds this waits about 10 seconds at most, and it stops early
        // once either login callback sets the flag.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        engine.shutdown();
        // Idling the looper once more runs the callbacks that shutdown posted, before the servers
        // are stopped.
        shadowOf(Looper.getMainLooper()).idle();
        standIns.stop();
    }
}
