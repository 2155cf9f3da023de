/*
 * Exercises UserServiceImpl in three ways. The first is a login followed by the location upload.
 * The second checks login's arguments and its timeout against a licence server that accepts
 * connections but never answers. The third is a user update followed by a logout, heard through
 * both UserListener and LoginManager's LoginListener. Callbacks are collected by a recorder
 * registered in startUsers(), and effects that come later are polled with TestSupport.await.
 */
package cube.impl.user;

import static cube.TestSupport.await;
import static cube.TestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cube.TestSupport;
import cube.core.manager.LoginListener;
import cube.core.manager.LoginManager;
import cube.service.common.CubeState;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.CubeSession;
import cube.service.user.UserListener;
import cube.service.user.UserState;
import cube.service.user.model.User;
import cube.utils.SpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Login, logout, update and the location upload, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private final StandIns standIns = StandIns.start();
    private final TestSupport.Heard heard = new TestSupport.Heard();

    /**
     * The recorder is registered before any login so that the login callbacks are heard.
     */
    private UserServiceImpl startUsers() {
        UserServiceImpl users = (UserServiceImpl) TestSupport.start(standIns).getUserService();
        users.addUserListener(heard.as(UserListener.class));
        return users;
    }

    @Test
    public void loginAckLogsInAndUploadsTheLocation() throws Exception {
        startUsers();
        TestSupport.loginBehindLicence(standIns, "alice");
        // onLogin carries the session, now LoginSucceed, together with the logged-in user.
        Object[] login = heard.await("onLogin");
        assertEquals(UserState.LoginSucceed, ((CubeSession) login[0]).userState);
        assertEquals("alice", ((User) login[1]).cubeId);
        assertEquals(CubeState.READY, engine().getCubeEngineState());

        JSONObject location = standIns.signaling().awaitReceived("UserService", "location", 5000).getJSONObject("location");
        assertEquals("127.0.0.1", location.getString("ip"));
        assertEquals("local", location.getString("country"));
        assertEquals("127.0.0.1", engine().getLocation().ip);
    }

    @Test
    public void loginChecksItsArgumentsAndTimesOut() throws Exception {
        UserServiceImpl users = startUsers();
        // A licence server that takes each request and never answers, so a login waits on it.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A copy-on-write list, because the accept thread adds sockets while the test thread reads
        // the size and later iterates over them.
        List<Socket> asked = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            try {
                while (true) {
                    asked.add(silent.accept());
                }
            } catch (IOException closed) {
                // The test is over.
            }
        }).start();
        // Pointing the licence server at this socket leaves each login waiting for a licence
        // reply.
        engine().getCubeConfig().setLicenseServer("http://127.0.0.1:" + silent.getLocalPort() + "/license");
        // An empty id or an empty token is refused at once with a RuntimeException that has a
        // message; neither reaches the licence server, as the count of 1 below shows.
        for (String[] args : new String[][]{{"", "token"}, {"alice", ""}}) {
            try {
                users.login(args[0], args[1]);
                fail("login must refuse an empty id or token");
            } catch (RuntimeException expected) {
                assertNotNull(expected.getMessage());
            }
        }
        users.login("alice", "token");
        await("the licence asked for", () -> asked.size() == 1);
        ((Runnable) users.loginTimeoutTask).run();
        // Running the stored timeout task by hand ends the attempt with RegisterTimeout and puts
        // the engine back in START.
        assertEquals(CubeErrorCode.RegisterTimeout.code, ((CubeError) heard.await("onUserFailed")[0]).code);
        assertEquals(CubeState.START, engine().getCubeEngineState());

        // A new login asks again; with no listener to tell, its timeout still ends the attempt.
        users.userListeners.clear();
        // The listener list was cleared just before, so this attempt's timeout tells no one, yet
        // it still sets the session to LoginFailed.
        users.login("alice", "token");
        await("the licence asked for again", () -> asked.size() == 2);
        ((Runnable) users.loginTimeoutTask).run();
        assertEquals(UserState.LoginFailed, engine().getSession().userState);
        // A third login is left waiting on its licence request.
        users.login("alice", "token");
        await("the licence asked for a third time", () -> asked.size() == 3);

        // The server goes: each waiting request fails and the login with it.
        users.addUserListener(heard.as(UserListener.class));
        // The recorder is added back and cleared, so only the failures caused by closing the
        // sockets are counted.
        heard.clear();
        // Closing the server socket and every accepted socket breaks each request still waiting.
        silent.close();
        for (Socket socket : asked) {
            socket.close();
        }
        // The wait expects three recorded callbacks, matching the three accepted requests.
        await("each waiting login failed", () -> heard.names.size() == 3);
    }

    @Test
    public void updateAndLogout() throws Exception {
        UserServiceImpl users = startUsers();
        TestSupport.loginBehindLicence(standIns, "alice");
        // Listeners that leave at their first callback keep the others from none of them.
        users.addUserListener(TestSupport.leaving(UserListener.class, users::removeUserListener));
        User user = new User("alice");
        user.displayName = "Alice A.";
        // The update reaches the recorder as onUserUpdated carrying the new display name.
        users.update(user);
        assertEquals("Alice A.", ((User) heard.await("onUserUpdated")[0]).displayName);

        TestSupport.Heard loginHeard = new TestSupport.Heard();
        LoginListener loginListener = loginHeard.as(LoginListener.class);
        // LoginManager is a singleton, so this recording listener is removed at the end of the
        // test.
        LoginManager.getInstance().addListener(loginListener);
        LoginManager.getInstance().addListener(TestSupport.leaving(LoginListener.class, LoginManager.getInstance()::removeListener));
        // Logout is heard both as UserListener.onLogout and LoginListener.onLogout, and it resets
        // userState to None.
        users.logout();
        heard.await("onLogout");
        loginHeard.await("onLogout");
        assertEquals(UserState.None, engine().getSession().userState);
        // The stored user is cleared only once the logout-ack arrives, so the test polls for it.
        await("logout-ack clears the stored user", () -> !SpUtil.isInitUser());
        LoginManager.getInstance().removeListener(loginListener);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }
}
