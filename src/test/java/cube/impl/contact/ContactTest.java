/*
 * Checks ContactServiceImpl's setTop and queryTopContacts. Setting or clearing a top contact, from
 * this device or from another of the user's devices, reaches onContactTop, and the HTTP query then
 * lists only the contacts still on top. One Heard recorder serves as both listener and callback,
 * so contactTop clears it before each action.
 */
package cube.impl.contact;

import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.contact.CubeContactListener;
import cube.service.contact.model.CubeContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Contacts set on top over the connection, and the top contacts queried over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private final StandIns standIns = StandIns.start();
    private final TestSupport.Heard heard = new TestSupport.Heard();

    private CubeContact contactTop(Runnable action) {
        // Clearing first makes the await find this action's event, not one from before.
        heard.clear();
        action.run();
        return (CubeContact) heard.await("onContactTop")[0];
    }

    @Test
    public void setTopReachesOnContactTopAndTheQueryGivesTheTopContacts() throws Exception {
        // The engine is connected but no user has logged in yet, hence the 404 below.
        ContactServiceImpl contacts = (ContactServiceImpl) TestSupport.connectBehindLicence(standIns, "alice").getContactService();
        // Before alice ever logged in, the server knows no such user and refuses the query.
        contacts.queryTopContacts(heard.as(CubeCallback.class));
        assertEquals(404, ((CubeError) heard.await("onFailed")[0]).code);
        TestSupport.loginBehindLicence(standIns, "alice");
        contacts.addContactListener(heard.as(CubeContactListener.class));
        // This listener removes itself at its first callback; the events below must still reach
        // heard.
        contacts.addContactListener(TestSupport.leaving(CubeContactListener.class, contacts::removeContactListener));

        // setTop returns at once; the onContactTop event follows from the server.
        CubeContact bob = contactTop(() -> assertTrue(contacts.setTop("bob", true)));
        assertEquals("bob", bob.name);
        assertTrue(bob.top);
        contactTop(() -> contacts.setTop("carol", true));
        // Clearing bob's flag also fires onContactTop, now with top false.
        assertFalse(contactTop(() -> contacts.setTop("bob", false)).top);
        // The user's other device sets one on top: the push reaches the listener too.
        CubeContact dave = contactTop(() -> new TestSupport.Device(standIns, "alice", "other")
                .ask("MessageService", "update-top", "{name: 'dave', top: 1}"));
        // The push carries the name and flag the other device sent.
        assertEquals("dave", dave.name);
        assertTrue(dave.top);

        contacts.queryTopContacts(heard.as(CubeCallback.class));
        List<String> names = new ArrayList<>();
        for (Object contact : (List<?>) heard.await("onSucceed")[0]) {
            assertTrue(((CubeContact) contact).top);
            names.add(((CubeContact) contact).name);
        }
        // Bob was cleared, so only carol and dave remain, in that order.
        assertEquals(List.of("carol", "dave"), names);
    }

    @After
    public void tearDown() throws Exception {
        // Passes this test's StandIns to the shared teardown.
        TestSupport.tearDown(standIns);
    }
}
