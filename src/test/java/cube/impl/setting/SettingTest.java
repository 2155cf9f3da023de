package cube.impl.setting;

import static cube.TestSupport.await;
import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.data.api.ApiFactory;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.SettingData;
import cube.service.common.model.CubeError;
import cube.service.setting.Setting;
import cube.service.setting.SettingListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Settings over the connection, each reaching its SettingListener callback, and the setting synced and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final StandIns standIns = StandIns.start();
    private final TestSupport.Heard heard = new TestSupport.Heard();

    /**
     * Adds heard and a self-removing listener each time it is called, so each test calls it once.
     */
    private SettingServiceImpl settings() {
        SettingServiceImpl settings = (SettingServiceImpl) engine().getSettingService();
        settings.addSettingListener(heard.as(SettingListener.class));
        // A listener that leaves at its first callback keeps the others from none of them.
        settings.addSettingListener(TestSupport.leaving(SettingListener.class, settings::removeSettingListener));
        return settings;
    }

    /** The arguments of the callback the action leads to. */
    private Object[] after(Runnable action, String callback) {
        heard.clear();
        action.run();
        return heard.await(callback);
    }

    @Test
    public void updatesReachTheirCallbacksAndSyncStoresTheSetting() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        SettingServiceImpl settings = settings();
        Setting.NotifyConfig notify = new Setting.NotifyConfig();
        notify.isSound = true;
        notify.updateTime = 5;
        // Only isSound was set, so isVibrate comes back false, as it was left.
        Setting.NotifyConfig notified = (Setting.NotifyConfig) after(() -> settings.updateNotifyConfig(notify), "onNotifyConfigUpdated")[0];
        assertTrue(notified.isSound && !notified.isVibrate);
        assertEquals(5, notified.updateTime);
        Setting.DisturbConfig disturb = new Setting.DisturbConfig();
        disturb.isNotDisturb = true;
        disturb.startTime = "22:00";
        disturb.endTime = "07:00";
        Setting.DisturbConfig disturbed = (Setting.DisturbConfig) after(() -> settings.updateDisturbConfig(disturb), "onDisturbConfigUpdated")[0];
        assertTrue(disturbed.isNotDisturb);
        assertEquals("07:00", disturbed.endTime);
        // The device-token callback carries the token itself as its first argument.
        assertEquals("token-1", after(() -> settings.updateDeviceTokenConfig("token-1"), "onDeviceTokenUpdated")[0]);

        // Nothing is stored before a sync; the first asks from time 0 and stores what the server has.
        assertNull(settings.getSetting());
        Object[] synced = after(settings::syncSetting, "onSettingSynced");
        // awaitReceived reads what the client sent; the first sync asks from updateTime 0.
        assertEquals(0, standIns.signaling().awaitReceived("SettingService", "sync-setting", 5000).getLong("updateTime"));
        Setting stored = settings.getSetting();
        assertTrue(stored.notify.isSound && stored.disturb.isNotDisturb);
        assertEquals("22:00", stored.disturb.startTime);
        assertEquals("token-1", stored.deviceToken);
        // The sync's second argument is the update time that was stored.
        assertEquals(stored.updateTime, (long) synced[1]);
        assertEquals("token-1", ((Setting) synced[0]).deviceToken);
        // The REST client's query answers the setting that the server stores for the token's user.
        ResultData<SettingData> queried = TestSupport.<ResultData<SettingData>>reply(cb -> ApiFactory.getInstance().querySetting(0, cb));
        assertEquals("token-1", queried.data.deviceToken);
        assertEquals("22:00", queried.data.disturb.startTime);

        // The next sync sends the stored time; the server has nothing newer and the stored setting comes back.
        synced = after(settings::syncSetting, "onSettingSynced");
        // This time the stored updateTime is sent in place of 0.
        assertEquals(stored.updateTime, standIns.signaling().awaitReceived("SettingService", "sync-setting", 5000).getLong("updateTime"));
        assertEquals("22:00", ((Setting) synced[0]).disturb.startTime);
        assertEquals(stored.updateTime, (long) synced[1]);
    }

    @Test
    public void topAndMuteSessionsComeWithTheirMaps() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        SettingServiceImpl settings = settings();
        // assertSession takes the session the callback names, then the keys the map holds after
        // the change; after adding s2, the top map holds s1 and s2.
        assertSession(after(() -> settings.addTopSession("s1"), "onTopSessionAdded"), "s1", "s1");
        assertSession(after(() -> settings.addTopSession("s2"), "onTopSessionAdded"), "s2", "s1", "s2");
        assertSession(after(() -> settings.removeTopSession("s1"), "onTopSessionRemoved"), "s1", "s2");
        assertSession(after(() -> settings.addMuteSession("m1"), "onMuteSessionAdded"), "m1", "m1");
        assertSession(after(() -> settings.removeMuteSession("m1"), "onMuteSessionRemoved"), "m1");
        // The user's other device sets a session on top: its sync reaches the same callback.
        assertSession(after(() -> new TestSupport.Device(standIns, "alice", "other").ask("SettingService", "add-top", "{top: 's3'}"), "onTopSessionAdded"), "s3", "s2", "s3");
    }

    /**
     * The keys are compared as a Set, so the map's order does not matter.
     */
    private static void assertSession(Object[] args, String session, String... inMap) {
        assertEquals(session, args[1]);
        assertEquals(Set.of(inMap), ((Map<?, ?>) args[0]).keySet());
    }

    @Test
    public void refusalsReachOnSettingFailedWithTheCode() throws Exception {
        // Connected behind the licence but not logged in: the server refuses every setting action.
        TestSupport.connectBehindLicence(standIns, "alice");
        SettingServiceImpl settings = settings();
        Runnable[] actions = {() -> settings.updateNotifyConfig(new Setting.NotifyConfig()),
                () -> settings.updateDisturbConfig(new Setting.DisturbConfig()), () -> settings.updateDeviceTokenConfig("t"),
                () -> settings.addTopSession("s"), () -> settings.removeTopSession("s"), () -> settings.addMuteSession("s"),
                () -> settings.removeMuteSession("s"), settings::syncSetting};
        // names must equal exactly onSettingFailed, so each refusal brings that one callback and
        // nothing else; after clears heard before every action.
        for (Runnable action : actions) {
            assertEquals(401, ((CubeError) after(action, "onSettingFailed")[0]).code);
            assertEquals(List.of("onSettingFailed"), heard.names);
        }

        // Logged in, a top session with no id is refused.
        TestSupport.loginBehindLicence(standIns, "alice");
        // The service obtained before login still serves requests after it.
        CubeError error = (CubeError) after(() -> settings.addTopSession(null), "onSettingFailed")[0];
        assertEquals(400, error.code);
        assertEquals("top required", error.desc);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }
}
