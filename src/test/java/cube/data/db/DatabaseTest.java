/*
 * Checks that the Room DAOs reached through RoomDatabaseFactory store and read back messages,
 * recent sessions, files and API logs for the logged-in user. It then checks that a later login as
 * another user points SpUtil at that user's database name and opens an empty store.
 * SpUtil.initUser runs before any DAO is fetched, so the rows land in alice's file, which the
 * database-name assertion confirms. Every DAO call runs inside onWorker, so the queries run off
 * the test thread.
 */
package cube.data.db;

import static cube.TestSupport.engine;
import static cube.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.data.model.db.ApiLog;
import cube.data.model.db.Message;
import cube.data.model.db.RecentSessionDb;
import cube.data.model.mapper.MessageMapper;
import cube.data.model.reponse.FileInfoDb;
import cube.impl.user.UserServiceImpl;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.message.MessageStatus;
import cube.service.message.SessionType;
import cube.service.message.model.MessageEntity;
import cube.service.user.UserListener;
import cube.utils.SpUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The per-user Room database through the DAOs; logging in as another user switches the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void daosStoreRowsAndAnotherUserGetsAnotherFile() throws Exception {
        engine().startup(RuntimeEnvironment.getApplication());
        SpUtil.initUser("alice", "Alice", "token");
        // The JSON carries sn 5, sender alice, receiver bob and timestamp 50, so the message falls
        // inside the 0 to 100 window queried below.
        final MessageEntity entity = MessageMapper.convertToMessageEntity(new JSONObject(
                "{\"type\":\"text\",\"sn\":5,\"content\":\"hi\",\"from\":{\"name\":\"alice\"},\"to\":{\"name\":\"bob\"},\"time\":{\"timestamp\":50}}"));
        final FileInfoDb file = new FileInfoDb();
        file.fileId = "f1";
        file.name = "report.pdf";
        // All four rows are written in one worker call; the query for the "bob" chat then returns
        // the single message just saved.
        List<Message> stored = onWorker(() -> {
            RoomDatabaseFactory.getMessageDao().saveOrUpdate(new Message(entity, MessageStatus.Succeed.status));
            RoomDatabaseFactory.getRecentSessionDao().saveOrUpdate(new RecentSessionDb(entity, SessionType.Contact));
            RoomDatabaseFactory.getFileDao().saveOrUpdate(file);
            RoomDatabaseFactory.getApiLogDao().saveOrUpdate(new ApiLog("sync", "h", 1, 2));
            return RoomDatabaseFactory.getMessageDao().queryMessages("bob", 0L, 100L);
        });
        assertEquals(1, stored.size());
        // Without a chat id the query spans every chat in the window, and its first row keeps sn 5
        // from the JSON.
        assertEquals(5, onWorker(() -> RoomDatabaseFactory.getMessageDao().queryMessages(0L, 100L)).get(0).sn);
        // For a Contact session built from this entity the session id comes out as "alice", the
        // sender.
        assertEquals("alice", onWorker(() -> RoomDatabaseFactory.getRecentSessionDao().findAll()).get(0).sessionId);
        // The key carries its own % wildcards around "report", and "report.pdf" is the only stored
        // file.
        assertEquals("f1", onWorker(() -> RoomDatabaseFactory.getFileDao().queryFileByKey("%report%")).get(0).fileId);
        // The fourth constructor argument of ApiLog, 2, comes back as lastResponseTimestamp.
        assertEquals(2, onWorker(() -> RoomDatabaseFactory.getApiLogDao().queryApiLog("sync")).lastResponseTimestamp);
        assertEquals(DatabaseConfig.getDataBaseName("alice"), SpUtil.getDataBaseName());

        // Logging in as bob (offline here, so the login stops at the network check) reopens bob's file.
        TestSupport.setNetwork(false);
        TestSupport.Heard heard = new TestSupport.Heard();
        UserServiceImpl users = (UserServiceImpl) engine().getUserService();
        users.addUserListener(heard.as(UserListener.class));
        // The login fails at the network check and the listener hears onUserFailed, yet the
        // database name has already moved to bob's.
        users.login("bob", "token");
        assertEquals(CubeErrorCode.NetworkNotReachable.code, ((CubeError) heard.await("onUserFailed")[0]).code);
        assertEquals(DatabaseConfig.getDataBaseName("bob"), SpUtil.getDataBaseName());
        // Bob's file starts empty, so sn 5 from alice's file is not found and queryMessage gives
        // null.
        assertTrue(onWorker(() -> RoomDatabaseFactory.getMessageDao().findAll()).isEmpty());
        assertNull(onWorker(() -> RoomDatabaseFactory.getMessageDao().queryMessage(5)));
        // Deleting by a serial number that is not stored does nothing.
        onWorker(() -> {
            // Deleting from the empty store must not throw; the worker lambda returns null only
            // because onWorker expects a value.
            RoomDatabaseFactory.getMessageDao().delete(5L);
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        // No StandIns were started in this class, so the shared teardown gets null.
        TestSupport.tearDown(null);
    }
}
