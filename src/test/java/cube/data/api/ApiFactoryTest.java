package cube.data.api;

import static cube.TestSupport.onWorker;
import static cube.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cube.TestSupport;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.FileInfoData;
import cube.data.model.reponse.FileInfoDb;
import cube.data.model.reponse.FileInfoListData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import retrofit2.Callback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * The REST client's file calls, answered by the HTTP stand-in from what it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private final StandIns standIns = StandIns.start();
    private final ApiFactory api = ApiFactory.getInstance();

    /**
     * The test compares sets of ids, so the order in which the server lists files does not matter.
     */
    private static Set<String> ids(List<FileInfoDb> files) {
        return files.stream().map(file -> file.fileId).collect(Collectors.toSet());
    }

    /**
     * These typed wrappers fix T for reply so the callback type of the lambda can be inferred;
     * with a bare cb lambda the compiler has nothing to infer it from.
     */
    private static ResultData<FileInfoData> one(Consumer<Callback<ResultData<FileInfoData>>> request) {
        return reply(request);
    }

    private static ResultData<FileInfoListData> many(Consumer<Callback<ResultData<FileInfoListData>>> request) {
        return reply(request);
    }

    private Set<String> listed(String parentId) throws Exception {
        // listFile returns its result instead of taking a callback, so it runs off the main
        // thread; page 1 of size 10 holds every file this test creates.
        return ids(onWorker(() -> api.listFile(parentId, 1, 10)).data.fileInfos);
    }

    @Test
    public void foldersFilesAndUploadsWorkOnWhatTheServerStores() throws Exception {
        TestSupport.loginBehindLicence(standIns, "alice");
        // "3" comes back as permission 3; folder b passes null for that argument.
        FileInfoDb a = one(cb -> api.createFolder("a", "root", "3", cb)).data.fileInfo;
        FileInfoDb b = one(cb -> api.createFolder("b", "root", null, cb)).data.fileInfo;
        assertEquals(3, a.permission);
        assertEquals(Set.of(a.fileId, b.fileId), listed("root"));

        File local = File.createTempFile("upload", ".txt");
        // Ten ASCII bytes give size 10, and reading from offset 4 later returns the last six,
        // "456789".
        Files.write(local.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        // This declares a 10-byte upload; the task starts at progress 0 and its fileId names the
        // file being uploaded.
        FileInfoDb task = one(cb -> api.createFileUpload("n.txt", a.fileId, 0, "md5", 10, cb)).data.fileInfo;
        assertEquals(0, task.progress);
        FileInfoDb uploaded = one(cb -> api.fileUploadOrResume(task.fileId, local, cb)).data.fileInfo;
        assertEquals(10, uploaded.size);
        // Once all 10 bytes are sent, the progress equals the size.
        assertEquals(10, one(cb -> api.queryFileUploadProgress(task.fileId, cb)).data.fileInfo.progress);
        assertEquals(Set.of(task.fileId), listed(a.fileId));

        assertEquals("m.txt", one(cb -> api.renameFile(task.fileId, "m.txt", cb)).data.fileInfo.name);
        FileInfoDb copy = many(cb -> api.copyFile(List.of(task.fileId), b.fileId, cb)).data.fileInfos.get(0);
        assertNotEquals(task.fileId, copy.fileId);
        // The reply of moveFile is not used; the listings that follow check the move: a is empty
        // and b holds both the moved file and the copy.
        many(cb -> api.moveFile(List.of(task.fileId), b.fileId, cb));
        assertEquals(Set.of(), listed(a.fileId));
        assertEquals(Set.of(task.fileId, copy.fileId), listed(b.fileId));
        List<FileInfoDb> both = many(cb -> api.queryFileById(List.of(task.fileId, copy.fileId), cb)).data.fileInfos;
        assertTrue(both.stream().allMatch(file -> file.name.equals("m.txt") && file.parentId.equals(b.fileId)));

        // The explicit type argument is needed because the body is a raw ResponseBody; the
        // download starts at byte 4 of the uploaded content.
        ResponseBody tail = TestSupport.<ResponseBody>reply(cb -> api.downloadFile(uploaded.url, 4, cb));
        assertEquals("456789", tail.string());

        many(cb -> api.deleteFile(List.of(copy.fileId), cb));
        assertEquals(Set.of(task.fileId), listed(b.fileId));
        // The result for a deleted id carries state code 404 in its body, so reply still returns a
        // body to read.
        assertEquals(404, many(cb -> api.queryFileById(List.of(copy.fileId), cb)).state.code);

        // This upload declares 99 bytes and is never sent any data, so it is still pending when it
        // is paused and cancelled.
        FileInfoDb second = one(cb -> api.createFileUpload("big", b.fileId, 0, "md5", 99, cb)).data.fileInfo;
        assertEquals(200, TestSupport.<ResultData>reply(cb -> api.fileUploadPause(second.fileId, cb)).state.code);
        assertTrue(one(cb -> api.queryFileUploadProgress(second.fileId, cb)).data.fileInfo.pause);
        one(cb -> api.fileUploadCancel(second.fileId, cb));
        // Once cancelled, the task is gone and its progress query answers 404.
        assertEquals(404, one(cb -> api.queryFileUploadProgress(second.fileId, cb)).state.code);
    }

    @Test
    public void liveChannelCallsAreSentAndAnswered() {
        // These calls need only a connection, so no login is sent.
        TestSupport.connectBehindLicence(standIns, "alice");
        // The stand-in serves no live channels: each call reaches it and is answered 404, with no body.
        assertNull(TestSupport.<ResponseBody>reply(cb -> api.createLiveChannel("alice", cb)));
        assertNull(TestSupport.<ResponseBody>reply(cb -> api.stopPublishLive("alice", cb)));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown(standIns);
    }
}
