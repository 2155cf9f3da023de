/*
 * Checks LicenseService in three situations. First, a login whose licence request is refused with
 * 403, and which asks again on the next attempt. Second, the defaults while no licence is held,
 * along with the server-time offset. Third, a licence pushed over signaling being written to the
 * licence file and then read back. LicenseService is a singleton reached through getInstance, so a
 * listener added in a test is removed before the test ends.
 */
package cube.impl.license;

import static cube.TestSupport.await;
import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.impl.user.UserServiceImpl;
import cube.service.common.model.CubeError;
import cube.service.user.UserListener;
import cube.service.user.UserState;
import cube.utils.SpUtil;
import cube.utils.TimeUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * The licence stays in force; the licence server refuses, and the rules hold with no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    private final StandIns standIns = StandIns.start();

    @Test
    public void loginHearsTheLicenceServersRefusal() {
        TestSupport.Heard heard = new TestSupport.Heard();
        UserServiceImpl users = (UserServiceImpl) TestSupport.start(standIns).getUserService();
        users.addUserListener(heard.as(UserListener.class));
        // With no licence held, login first asks the licence server; its refusal reaches
        // onUserFailed as a CubeError with code 403.
        users.login("alice", "token");
        assertEquals(403, ((CubeError) heard.await("onUserFailed")[0]).code);
        // After the refusal, the session is LoginFailed and no licence has been taken.
        assertEquals(UserState.LoginFailed, engine().getSession().userState);
        assertFalse(LicenseService.getInstance().isInit());
        // That attempt is over: logging in again asks the licence server again.
        heard.clear();
        users.login("alice", "token");
        assertEquals(403, ((CubeError) heard.await("onUserFailed")[0]).code);
    }

    @Test
    public void withoutALicenceItNeedsUpdateAndIsNotUsableOffline() {
        TestSupport.start(standIns);
        LicenseService licence = LicenseService.getInstance();
        assertFalse(licence.isInit());
        assertTrue(licence.needUpdateLicense());
        assertFalse(licence.isLicenseOutDate());
        assertFalse(licence.isNotUpdateLicenseOnServerDown());

        // The server time offset comes from the licence server's Date header.
        SpUtil.setOffsetTime(123456789);
        // The offset is set beforehand so the wait below can tell when calculateOffsetTime has
        // replaced it.
        licence.calculateOffsetTime();
        // The offset is worked out after this call returns, so the test polls until the value
        // changes.
        await("offset", () -> SpUtil.getOffsetTime() != 123456789);
        // With the new offset, the adjusted clock lies within 5000 ms of the device clock.
        assertTrue(Math.abs(TimeUtils.currentTimeMillis() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void aPushedLicenceIsSavedAndReadBack() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        TestSupport.Heard heard = new TestSupport.Heard();
        LicenseListener listener = heard.as(LicenseListener.class);
        LicenseService.getInstance().addLicenseListener(listener);
        // The push arrives as license-notify, with state code 200 and the licence text under the
        // license key.
        standIns.signaling().push("alice", "LicenseService", "license-notify",
                new JSONObject().put("code", 200), new JSONObject().put("license", "bm90IGEgbGljZW5jZQ=="));
        // The file is written after the push is handled, so the test polls until it has content.
        await("saved", () -> SpUtil.getLicenseFile().length() > 0);
        // The file holds exactly the pushed string, read back as UTF-8.
        assertEquals("bm90IGEgbGljZW5jZQ==", new String(Files.readAllBytes(SpUtil.getLicenseFile().toPath()), StandardCharsets.UTF_8));
        // Read back, it is no licence: none is taken and no listener hears of one.
        assertFalse(LicenseService.getInstance().isInit());
        assertTrue(heard.names.isEmpty());
        // The singleton outlives this test, so its listener must be taken off.
        LicenseService.getInstance().removeLicenseListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }
}
