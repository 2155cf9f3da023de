/*
 * Exercises CubeRepository's message history, file listing and shared-desktop sync against
 * StandIns, whose store the tests fill directly. The history test compares serial numbers held
 * locally with those on the server. It then pages through queryHistoryMessage, which pulls missing
 * or stale messages into the Room store and serves each page from it. The file and desktop test
 * checks that listings go on while pages come back full. A last test covers FileMapper's merge and
 * conversions and how FileUploadCallback turns raw JSON replies into its callbacks.
 */
package cube.data.repository;

import static cube.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cube.TestSupport;
import cube.core.utils.dutil.callback.FileUploadCallback;
import cube.data.api.ApiFactory;
import cube.data.db.RoomDatabaseFactory;
import cube.data.model.db.Message;
import cube.data.model.mapper.FileMapper;
import cube.data.model.common.ResultData;
import cube.data.model.mapper.MessageMapper;
import cube.data.model.reponse.FileInfoDb;
import cube.data.model.reponse.MessageSnListData;
import cube.data.model.reponse.QueryShareDeskeTopData;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.file.model.FileInfo;
import cube.service.message.MessageStatus;
import cube.service.message.model.HistoryMessageQuery;
import cube.service.message.model.TextMessage;
import cube.service.sharedesktop.model.ShareDesktop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * History, files and shared desktops through CubeRepository, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * A fresh StandIns per test instance, handed to the shared teardown afterwards.
     */
    private final StandIns standIns = StandIns.start();
    private final CubeRepository repository = CubeRepository.getInstance();

    /**
     * Builds a minimal text message; the timestamp set here is what the repository compares
     * against a local copy of the same sn.
     */
    private static JSONObject text(long sn, long timestamp, String from, String to, String content) throws Exception {
        return new JSONObject().put("type", "text").put("sn", sn).put("from", new JSONObject().put("name", from))
                .put("to", new JSONObject().put("name", to)).put("time", new JSONObject().put("timestamp", timestamp))
                .put("content", content);
    }

    /** queryHistoryMessage of bob's chat in (0, 1000], called off the main thread; the one callback's argument. */
    private Object history(int offset, int limit) throws Exception {
        TestSupport.Heard heard = new TestSupport.Heard();
        @SuppressWarnings("unchecked")
        CubeCallback<HistoryMessageQuery> callback = heard.as(CubeCallback.class);
        // The repository is called inside onWorker, so it runs off the test thread.
        onWorker(() -> {
            repository.queryHistoryMessage("bob", 0, 1000, offset, limit, callback);
            return null;
        });
        // Exactly one callback must fire; its first argument is a HistoryMessageQuery on success
        // or a CubeError on failure.
        assertEquals(1, heard.names.size());
        return heard.await(heard.names.get(0))[0];
    }

    private static List<String> contents(Object query) {
        // Every message in these chats is a text message, so the cast holds.
        return ((HistoryMessageQuery) query).messages.stream().map(m -> ((TextMessage) m).getContent()).toList();
    }

    private static List<Long> sns(MessageSnListData data) {
        List<Long> sns = data.messages.stream().map(sn -> sn.sn).toList();
        // The page total must equal the number of sns gathered, so no page of serial numbers went
        // missing.
        assertEquals(sns.size(), data.page.total);
        return sns;
    }

    /** Saves the message in the local store, as a row of status Succeed. */
    private static void save(JSONObject json) throws Exception {
        onWorker(() -> {
            // Writes straight to the DAO, bypassing the repository, as if the message had been
            // stored earlier.
            RoomDatabaseFactory.getMessageDao().saveOrUpdate(new Message(MessageMapper.convertToMessageEntity(json), MessageStatus.Succeed.status));
            return null;
        });
    }

    @Test
    public void historyPullsWhatIsMissingAndPagesFromTheLocalStore() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        for (int sn = 1; sn <= 5; sn++) {
            // Odd sns are sent by alice and even ones by bob, all in the chat keyed "bob";
            // timestamps are sn × 100, so sn 3 is 300 on the server.
            boolean mine = sn % 2 == 1;
            standIns.store().addMessage("bob", text(sn, sn * 100, mine ? "alice" : "bob", mine ? "bob" : "alice", "m" + sn));
        }
        // sn 6 at 350 belongs to another chat and appears only in the all-chats listing.
        standIns.store().addMessage("carol", text(6, 350, "carol", "alice", "other chat"));
        // An out-of-date local copy of sn 3.
        save(text(3, 250, "alice", "bob", "old"));
        // The local copy of sn 3 has timestamp 250 against the server's 300, so it is stale.
        assertEquals(List.of(3L), onWorker(() -> sns(repository.queryMessageIdListFromLocal("bob", 0, 1000))));
        // Remote sns come newest first by timestamp: 5, 4, 3, 2, 1.
        assertEquals(List.of(5L, 4L, 3L, 2L, 1L), sns(onWorker(() -> repository.queryMessageIdListFromRemote("bob", 0, 1000))));
        // Across all chats sn 6 at 350 sorts between sn 4 at 400 and sn 3 at 300.
        assertEquals(List.of(5L, 4L, 6L, 3L, 2L, 1L), sns(onWorker(() -> repository.queryMessageIdListFromRemote(0, 1000))));

        // Page 1 pulls the missing messages and refreshes sn 3; both pages come from the local store.
        HistoryMessageQuery first = (HistoryMessageQuery) history(1, 2);
        // Pages are numbered from 1: page 1 of size 2 holds the two newest messages.
        assertEquals(List.of("m5", "m4"), contents(first));
        // The total counts the whole chat, five messages, not just the page.
        assertEquals(5, first.page.total);
        assertEquals(List.of("m3", "m2"), contents(history(2, 2)));
        // Page 3 of size 2 holds the one message left, sn 1.
        assertEquals(List.of("m1"), contents(history(3, 2)));
        // Timestamp 300 shows the stale local copy of sn 3 was replaced by the server's.
        assertEquals(300, onWorker(() -> RoomDatabaseFactory.getMessageDao().queryMessage(3)).timestamp);
        assertEquals(5, (int) onWorker(() -> RoomDatabaseFactory.getMessageDao().queryMessages("bob", 0L, 1000L).size()));
        // Only the bob chat was pulled, so carol's sn 6 is not in the local store.
        assertEquals(List.of(5L, 4L, 3L, 2L, 1L), onWorker(() -> sns(repository.queryMessageIdListFromLocal(0, 1000))));

        // Serial numbers come in pages of 500, page after page.
        for (int i = 0; i <= 500; i++) {
            // 501 messages, sn 1000 to 1500 at timestamps 10000 to 10500, one more than a page of
            // 500, so the remote listing needs a second page.
            standIns.store().addMessage("dave", text(1000 + i, 10000 + i, "dave", "alice", "d"));
        }
        List<Long> daves = sns(onWorker(() -> repository.queryMessageIdListFromRemote("dave", 0, 20000)));
        // 501 distinct sns show the two pages joined without a duplicate or a gap, from newest
        // 1500 down to 1000.
        assertEquals(501, new HashSet<>(daves).size());
        assertEquals(List.of(1500L, 1000L), List.of(daves.get(0), daves.get(500)));

        // A message held with the server's sn and timestamp is not pulled again (a local edit stays); a new one is.
        save(text(5, 500, "alice", "bob", "edited"));
        // The local sn 5 matches the server's sn and timestamp 500, so the pull keeps the local
        // "edited" text.
        assertEquals(List.of("edited", "m4"), contents(history(1, 2)));
        standIns.store().addMessage("bob", text(7, 700, "bob", "alice", "m7"));
        // sn 7 is new on the server, so it is pulled and now leads page 1.
        assertEquals(List.of("m7", "edited"), contents(history(1, 2)));

        // Offline, the local store is paged without asking the server.
        TestSupport.setNetwork(false);
        // Added while offline, m8 must not show up in the page below.
        standIns.store().addMessage("bob", text(8, 800, "bob", "alice", "m8"));
        assertEquals(List.of("m7", "edited"), contents(history(1, 2)));
        // Offset 0 gets onFailed here, with a CubeError of code 0 instead of a page.
        assertEquals(0, ((CubeError) history(0, 2)).code);
    }

    private static List<String> ids(Callable<List<FileInfoDb>> query) throws Exception {
        // Runs the query on the worker and keeps only the file ids.
        return onWorker(query).stream().map(file -> file.fileId).toList();
    }

    @Test
    public void filesAndSharedDesktopsArePagedToTheEnd() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        for (int i = 1; i <= 4; i++) {
            // Four root files named report-1 to report-4; f5 lives under "docs" with a capital R,
            // and f6 is a root file that does not match "report".
            standIns.store().addFile(new JSONObject().put("fileId", "f" + i).put("parentId", "root").put("name", "report-" + i + ".pdf"));
        }
        standIns.store().addFile(new JSONObject().put("fileId", "f5").put("parentId", "docs").put("name", "Report-5.pdf"));
        standIns.store().addFile(new JSONObject().put("fileId", "f6").put("parentId", "root").put("name", "photo.png"));
        // Full pages go on to the next page; a short or an empty page ends the listing.
        assertEquals(List.of("f1", "f2", "f3", "f4", "f6"), ids(() -> repository.queryListFile("root", 2)));
        // Five matches fill a page of 5, so one more page is asked for and comes back empty; f5 is
        // found despite its capital R.
        assertEquals(List.of("f1", "f2", "f3", "f4", "f5"), ids(() -> repository.queryFileByKey("report", 5)));

        for (int i = 1; i <= 4; i++) {
            standIns.store().addShareDesktop(new JSONObject().put("shareDesktopId", String.valueOf(i)));
        }
        // Sizes 2 and 3 both end with all four desktops, one listing stopped by an empty page and
        // the other by a short one.
        List<ShareDesktop> desktops = onWorker(() -> repository.syncShareDesktop("alice", 1, 2));
        assertEquals("[1, 2, 3, 4]", desktops.stream().map(d -> d.shareDesktopId).toList().toString());
        assertEquals(4, onWorker(() -> repository.syncShareDesktop("alice", 1, 3)).size());
        // The REST client's batch query answers the stored desktops of the ids it names.
        ResultData<QueryShareDeskeTopData> batch = TestSupport.<ResultData<QueryShareDeskeTopData>>reply(
                cb -> ApiFactory.getInstance().queryShareDesktopBatch(List.of(2L, 4L, 9L), cb));
        // Id 9 names no stored desktop and is simply absent from the answer.
        assertEquals("[2, 4]", batch.data.getSds().stream().map(d -> d.shareDesktopId).toList().toString());
    }

    @Test
    public void fileMapperAndUploadReplies() {
        FileInfo a = new FileInfo();
        a.fileId = "";
        a.name = "new.pdf";
        a.progress = 7;
        a.pause = true;
        FileInfo b = new FileInfo();
        b.fileId = "f1";
        b.size = 9;
        b.isUpload = true;
        // Empty, zero or false values in A keep B's; the others replace them.
        assertSame(b, FileMapper.copyExistValueAToB(a, b));
        // A's empty fileId and zero size keep B's "f1" and 9; name, progress 7 and pause come over
        // from A, and B's isUpload stays true against A's false.
        assertEquals(List.of("f1", "new.pdf", 9L, 7L, true, true), List.of(b.fileId, b.name, b.size, b.progress, b.pause, b.isUpload));
        // With a null B a new FileInfo is filled from A.
        assertEquals("new.pdf", FileMapper.copyExistValueAToB(a, null).name);
        // The list conversions to FileInfoDb and back keep the id, size and name.
        FileInfoDb row = FileMapper.changeToDB(List.of(b)).get(0);
        assertEquals(List.of("f1", 9L), List.of(row.fileId, row.size));
        assertEquals("new.pdf", FileMapper.changeTo(List.of(row)).get(0).name);

        List<String> heard = new ArrayList<>();
        // Start and progress record nothing, so the list shows only pause, finish and error calls.
        FileUploadCallback callback = new FileUploadCallback() {
            public void onUploadStart() { }

            public void onUploadProgress(long totalSize, long currentSize, float progress) { }

            public void onUploadPause(FileInfo fileInfo) {
                heard.add("pause " + fileInfo.fileId);
            }

            public void onUploadFinish(FileInfo fileInfo) {
                heard.add("finish " + fileInfo.fileId + " " + fileInfo.size);
            }

            public void onUploadError(int code, String msg) {
                heard.add("error " + code + " " + msg);
            }
        };
        // State code 200 with pause false reaches onUploadFinish with the parsed file info.
        callback.onFinish("{\"state\":{\"code\":200,\"desc\":\"OK\"},\"data\":{\"fileInfo\":{\"fileId\":\"f1\",\"size\":9,\"pause\":false}}}");
        // Pause true in a 200 reply reaches onUploadPause instead.
        callback.onFinish("{\"state\":{\"code\":200,\"desc\":\"OK\"},\"data\":{\"fileInfo\":{\"fileId\":\"f2\",\"pause\":true}}}");
        // A non-200 state passes its code and desc to onUploadError.
        callback.onFinish("{\"state\":{\"code\":1204,\"desc\":\"no space\"}}");
        // A transport error carries no state, so onUploadError gets code 0 and the message text.
        callback.onError("io");
        assertEquals(List.of("finish f1 9", "pause f2", "error 1204 no space", "error 0 io"), heard);
    }

    @After
    public void tearDown() throws Exception {
        // Passes this test's StandIns to the shared teardown.
        TestSupport.tearDown(standIns);
    }
}
