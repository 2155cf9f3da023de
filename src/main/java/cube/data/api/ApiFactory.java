/*
 * Builds the form fields for each backend request and hands them to the Retrofit service that
 * ApiManager supplies. Methods that take a Callback enqueue the call and return at once. Methods
 * that declare IOException run the call on the calling thread and return the decoded body. Most
 * requests add the token read from SpUtil.getCubeToken() at call time. List arguments, and the
 * device in deviceRegister, are turned into one JSON text field by GsonUtil. Upload and download
 * calls are also stored in callMap under their task or file id so that cancel can abort them
 * later.
 */
package cube.data.api;

import android.text.TextUtils;

import cube.data.model.common.ResultData;
import cube.data.model.reponse.ConferenceData;
import cube.data.model.reponse.FileInfoData;
import cube.data.model.reponse.FileInfoListData;
import cube.data.model.reponse.GroupListData;
import cube.data.model.reponse.HistoryMessageData;
import cube.data.model.reponse.LicenseData;
import cube.data.model.reponse.MessageListData;
import cube.data.model.reponse.MessageSnListData;
import cube.data.model.reponse.QueryShareDeskeTopData;
import cube.data.model.reponse.RecentContactData;
import cube.data.model.reponse.RegisterDeviceData;
import cube.data.model.reponse.SettingData;
import cube.data.model.reponse.SyncShareDeskeTopInfoData;
import cube.data.model.reponse.WhiteBoardData;
import cube.service.CubeEngine;
import cube.service.common.model.DeviceInfo;
import cube.service.group.GroupType;
import cube.service.group.model.QueryGroup;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 接口工场，所有网络接口在此处集中管理
 *
 */
public class ApiFactory {

    /**
     * Created eagerly when the class loads. Because the constructor is private, getInstance is the
     * only way to reach it, so every caller shares one callMap.
     */
    private  static  ApiFactory instance = new ApiFactory();

    /**
     * Holds upload calls under their taskId and download calls under their fileId. Entries leave
     * only through removeCall, which cancel also uses. A second addCall under a key that is
     * already present is ignored, so the first call stays registered.
     */
    private  Map<String ,Call > callMap = new HashMap<>();

    private ApiFactory() {
    }

    public static ApiFactory getInstance() {
        return instance;
    }
    /**
     * No service reference is kept in this class. Every request method asks ApiManager for the
     * service at the moment it builds its call.
     */
    private ApiService getApiService(){
        return ApiManager.getInstance().getApiService();
    }

    /**
     *获取应用配置参数
     * @param appId
     * @param appKey
     * @param version
     * @param lastUpdateTime
     * @param token
     * @param url
     */
    public void getLicense(String appId,
                           String appKey,
                           String version,
                           String lastUpdateTime,
                           String token,
                           String url,
                           Callback<LicenseData>callback) {
        // The appid, token and platform fields are always sent. The appkey, version and
        // lastUpdateTime fields are left out when they are null or empty, because
        // TextUtils.isEmpty treats both the same way; for example, a version of "" omits the field
        // instead of sending a blank. Retrofit rejects a null value in a @FieldMap with an
        // IllegalArgumentException, so appId and token must not be null. The url argument is the
        // full endpoint address.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("appid", appId);
        if (!TextUtils.isEmpty(appKey)) {
            fieldMap.put("appkey", appKey);
        }
        if (!TextUtils.isEmpty(version)) {
            fieldMap.put("version", version);
        }
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            fieldMap.put("lastUpdateTime", lastUpdateTime);
        }
        fieldMap.put("token", token);
        fieldMap.put("platform", "android");

        getApiService().getLicense(fieldMap,url).enqueue(callback);
    }
    /**
     * 查询sd信息
     *
     * @param desktopIds 桌面tag集合
     */
    public void queryShareDesktopBatch(List<Long> desktopIds, Callback<ResultData<QueryShareDeskeTopData>>callback) {
        // The whole id list goes into one desktopIds field as the JSON text produced by GsonUtil,
        // not as repeated fields.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("desktopIds", GsonUtil.toJson(desktopIds));
        fieldMap.put("token", SpUtil.getCubeToken());

        getApiService().queryShareDesktopBatch(fieldMap).enqueue(callback);
    }

    /**
     * 同步桌面
     *
     * @param tag    cubeId
     * @param offset 偏移量
     * @param limit
     */
    public ResultData<SyncShareDeskeTopInfoData> syncShareDesktop(String tag, int offset, int limit) throws IOException {
        // Synchronous: execute() blocks the calling thread, so this must not run on Android's main
        // thread. It throws IOException on a transport failure and returns null when the server
        // answers with a non-2xx status, because Retrofit's body() is empty in that case. The tag
        // argument is sent as the cubeId field.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("cubeId", tag);
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("limit", String.valueOf(limit));
        fieldMap.put("token", SpUtil.getCubeToken());

        Call<ResultData<SyncShareDeskeTopInfoData>> call = getApiService().syncShareDesktop(fieldMap);
        return call.execute().body();
    }

    /**
     * 根据时间拉取历史消息
     *
     * @param chatId
     * @param since  开始时间戳
     * @param until  结束时间戳
     * @param offset 分页间隔
     * @param count  分页大小
     */
    public void queryHistoryMessage(String chatId, long since, long until, int offset, int count, Callback<ResultData<HistoryMessageData>>callback) {
        // Each number is sent as decimal text. For example, since=1000, until=2000, offset=0 and
        // count=20 produce the fields "1000", "2000", "0" and "20". All six fields are always
        // present.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("chatId", chatId);
        fieldMap.put("since", String.valueOf(since));
        fieldMap.put("until", String.valueOf(until));
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("count", String.valueOf(count));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryHistoryMessage(fieldMap).enqueue(callback);
    }

    /**
     * 根据时间获取历史消息的sn列表
     *
     * @param chatId   所查询的域类型 ( single | group)
     * @param since    开始时间戳
     * @param until    结束时间戳
     * @param offset   分页间隔
     * @param count    分页大小
     * @param syncType 请求类型 (pull | push)
     */
    public ResultData<MessageSnListData> queryMessagesByTime(String chatId, long since, long until, int offset, int count, String syncType) throws IOException {
        // The chatId field is dropped when it is null or empty; the other fields are always sent.
        // syncType is passed through as given, and the doc names pull or push. Like the other
        // execute() methods, this blocks the calling thread and returns null on a non-2xx reply.
        Map<String, String> fieldMap = new HashMap<>();
        if (!TextUtils.isEmpty(chatId)) {
            fieldMap.put("chatId", chatId);
        }
        fieldMap.put("since", String.valueOf(since));
        fieldMap.put("until", String.valueOf(until));
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("count", String.valueOf(count));
        fieldMap.put("syncType", syncType);
        fieldMap.put("token", SpUtil.getCubeToken());
        Call<ResultData<MessageSnListData>> call = getApiService().queryMessagesByTime(fieldMap);
        return call.execute().body();
    }

    /**
     * 根据消息sn列表获取消息实体列表
     *
     * @param snList
     */
    public MessageListData queryMessagesById(List<Long> snList) throws IOException {
        // Blocking form of the lookup by sn list. Note that the response type is MessageListData
        // directly, not wrapped in ResultData.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("sns", GsonUtil.toJson(snList));
        fieldMap.put("token", SpUtil.getCubeToken());
        Call<MessageListData> call = getApiService().queryMessagesById(fieldMap);
        return call.execute().body();
    }
    /**
     * Sends the same two fields as the blocking overload above, but enqueues the call, so the
     * result arrives through the callback.
     */
    public void queryMessagesById(List<Long> snList,Callback<MessageListData>callback) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("sns", GsonUtil.toJson(snList));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryMessagesById(fieldMap).enqueue(callback);
    }

    /**
     * 根据cubeid拉取群信息
     *
     * @param offset 偏移量
     * @param limit 分页间隔
     */
    public void queryGroupsByPage(String tag, int offset, int limit, Callback<QueryGroup> callback) {
        // The tag argument becomes the cubeId field. The callback receives QueryGroup unwrapped,
        // not a ResultData.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("cubeId", tag);
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("limit", String.valueOf(limit));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryGroupsByPage(fieldMap).enqueue(callback);

    }

    /**
     * 根据id拉取群信息
     *
     * @param tagList 群组id集合
     */
    public void queryGroupsById(List<String> tagList, Callback<ResultData<GroupListData>> callback) {
        // Every group id goes into a single groupIds JSON field.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("groupIds", GsonUtil.toJson(tagList));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryGroupsById(fieldMap).enqueue(callback);
    }

    /**
     * 根据群组id拉取会议信息
     *
     * @param tag 群组id
     * @param callback
     */
    public void queryConferenceById(String tag,Callback<ResponseBody>callback) {
        // The response is left as a raw ResponseBody, so the callback must read and parse it
        // itself.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("groupId", tag);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryConferencesById(fieldMap).enqueue(callback);
    }

    /**
     * The group ids and conference types are each sent as JSON. ApiService maps this call to the
     * same sync path as queryConferenceByCubeId; the two differ only in sending groupIds instead
     * of cubeId.
     */
    public void queryConferenceGroupId(List<String> groups,List<GroupType> type,Callback<ResultData<ConferenceData>> callback) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("groupIds", GsonUtil.toJson(groups));
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("conferenceType", GsonUtil.toJson(type));
        getApiService().queryConferencesByGroupId(fieldMap).enqueue(callback);
    }

    /**
     * 根据CUBE拉取同步列表会议
     *
     * @param tag tag
     */
    public void queryConferenceByCubeId(String tag,List<GroupType> type, Callback<ResultData<ConferenceData>> callback) {
        // The conference types are sent as a JSON list alongside the cubeId.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("cubeId", tag);
        fieldMap.put("conferenceType", GsonUtil.toJson(type));
        getApiService().queryConferencesByCubeId(fieldMap).enqueue(callback);
    }

    /**
     * 根据cubeid拉取共享白板信息
     *
     * @param tag 域标识，和ruid同值
     * @param offset 偏移量
     * @param count 分页间隔
     * @param callback
     */
    public void queryWhiteBoardByCubeId(String tag, int offset, int count, Callback<ResultData<WhiteBoardData>> callback) {
        // The tag argument is sent as cubeId; offset and count are sent as decimal text.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("count", String.valueOf(count));
        fieldMap.put("cubeId", tag);
        getApiService().queryWhiteBoardByCubeId(fieldMap).enqueue(callback);
    }

    /**
     * 根据群组拉取共享白板列表
     *
     * @param tag 群组id集合
     * @param cubeId   cubetag
     * @param callback
     */
    public void queryWhiteBoardByGroupId(List<String> tag, String cubeId, Callback<ResultData<WhiteBoardData>> callback) {
        // whiteboardType is always GroupType.SHARE_WB.type, whatever the caller wants. The group
        // list goes in as JSON, together with a single cubeId.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("whiteboardType", GroupType.SHARE_WB.type);
        fieldMap.put("groupIds", GsonUtil.toJson(tag));
        fieldMap.put("cubeId", cubeId);
        getApiService().queryWhiteBoardByGroupId(fieldMap).enqueue(callback);
    }

    /**
     * 根据tag和群组类型拉取会议信息
     *
     * @param groupIds       域标识，和ruid同值
     * @param type       会议类型
     * @param conferenceIds
     */
    public void queryConference(List<GroupType> type,List<String> groupIds,List<String> conferenceIds, Callback<ResultData<ConferenceData>> callback) {
        // The cubeId is read from the current CubeEngine session, so a session with a user must
        // exist before this is called; otherwise the dereference throws. A null list leaves its
        // field out, while an empty list is still sent as its JSON text.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("cubeId", CubeEngine.getInstance().getSession().user.cubeId);
        if(groupIds != null){
            fieldMap.put("groupId", GsonUtil.toJson(groupIds));
        }
        if(type != null){
            fieldMap.put("conferenceType",GsonUtil.toJson(type));
        }
        if(conferenceIds != null){
            fieldMap.put("conferenceIds",GsonUtil.toJson(conferenceIds));
        }
        getApiService().queryConferences(fieldMap).enqueue(callback);
    }

    /**
     * 创建文件夹
     *
     * @param folderName
     * @param permission 权限（0：只限创建者操作，1：针对用户、日程和更多类型的文件夹&#x3d;只读【默认】，2：针对用户、日程和更多类型的文件夹&#x3d;读写，3：团队读写，4：公共只读）
     */
    public void createFolder(String folderName, String parentId, String permission,  Callback<ResultData<FileInfoData>> callback) {
        // parentId and permission are sent only when they are non-empty strings. The doc lists
        // permission codes 0 to 4, so a permission of "0" is still sent, because only null or ""
        // is skipped.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("name", folderName);
        if (!TextUtils.isEmpty(parentId)) {
            fieldMap.put("parentId", parentId);
        }
        if (!TextUtils.isEmpty(permission)) {
            fieldMap.put("permission", permission);
        }
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().createFolder(fieldMap).enqueue(callback);
    }

    /**
     * 删除文件
     *
     * @param fileIds
     */
    public void deleteFile(List<String> fileIds,Callback<ResultData<FileInfoListData>> callback) {
        // All ids go into one JSON fileIds field.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileIds", GsonUtil.toJson(fileIds));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().deleteFile(fieldMap).enqueue(callback);
    }

    /**
     * 重命名文件
     *
     * @param fileId
     * @param newName
     */
    public void renameFile(String fileId, String newName,Callback<ResultData<FileInfoData>> callback) {
        // Sends a single fileId with its new name.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileId", fileId);
        fieldMap.put("name", newName);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().renameFile(fieldMap).enqueue(callback);
    }
    /**
     * 移动文件
     *
     * @param fileIds
     * @param parentId
     */
    public void moveFile(List<String> fileIds, String parentId,Callback<ResultData<FileInfoListData>> callback) {
        // Sends the same fields as copyFile; only the endpoint differs.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileIds", GsonUtil.toJson(fileIds));
        fieldMap.put("parentId", parentId);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().moveFile(fieldMap).enqueue(callback);
    }
    /**
     * 复制
     *
     * @param fileIds
     * @param parentId
     */
    public void copyFile(List<String> fileIds, String parentId,Callback<ResultData<FileInfoListData>> callback) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileIds", GsonUtil.toJson(fileIds));
        fieldMap.put("parentId", parentId);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().copyFile(fieldMap).enqueue(callback);
    }

    /**
     * 枚举下一级文件
     *
     * @param parentId
     * @param offset
     * @param limit
     */
    public ResultData<FileInfoListData> listFile(String parentId, int offset, int limit) throws IOException {
        // Blocking call that returns null on a non-2xx reply and throws IOException on a transport
        // failure. parentId is sent even when it is empty.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("parentId", parentId);
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("limit", String.valueOf(limit));
        fieldMap.put("token", SpUtil.getCubeToken());
        Call<ResultData<FileInfoListData>> call = getApiService().listFile(fieldMap);
        return call.execute().body();
    }

    /**
     * 搜索文件
     *
     * @param keyword
     * @param offset
     */
    public ResultData<FileInfoListData> queryFileByKey(String keyword, int offset, int limit) throws IOException {
        // Blocking search call. The keyword is sent as given, and offset and limit are sent as
        // decimal text.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("keyword", keyword);
        fieldMap.put("offset", String.valueOf(offset));
        fieldMap.put("limit", String.valueOf(limit));
        fieldMap.put("token", SpUtil.getCubeToken());
        Call<ResultData<FileInfoListData>> call = getApiService().queryFileByKey(fieldMap);
        return call.execute().body();

    }

    /**
     * 批量获取文件信息
     *
     * @param fileIds
     */
    public void queryFileById(List<String> fileIds, Callback<ResultData<FileInfoListData>> callback) {
        // All ids are batched into one JSON fileIds field, so a single call returns information
        // for the whole list.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileIds", GsonUtil.toJson(fileIds));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryFileById(fieldMap).enqueue(callback);
    }

    /**
     * 创建上传任务
     *
     * @param fullName   文件全名
     * @param parentId   目录key
     * @param permission
     * @param md5
     * @param size
     */
    public void createFileUpload(String fullName, String parentId, int permission,
                                     String md5, long size,  Callback<ResultData<FileInfoData>> callback) {
        // permission is sent only when it is greater than 0. For example, 0 or -1 sends no
        // permission field, while 3 sends "3". md5 and size are always sent, with size as decimal
        // text.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("name", fullName);
        if (!TextUtils.isEmpty(parentId)) {
            fieldMap.put("parentId", parentId);
        }
        if (permission > 0) {
            fieldMap.put("permission", String.valueOf(permission));
        }
        fieldMap.put("md5", md5);
        fieldMap.put("size", String.valueOf(size));
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().createFileUpload(fieldMap).enqueue(callback);
    }

    /**
     * 获取上传任务信息（状态、进度等）
     *
     * @param fileId 文件key
     */
    public void queryFileUploadProgress(String fileId, Callback<ResultData<FileInfoData>> callback) {
        // Sends only the fileId and token, and reports progress through the callback.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileId", fileId);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().queryFileUploadProgress(fieldMap).enqueue(callback);
    }

    /**
     * 上传文件
     *
     * @param taskId
     * @param file
     */
    public void fileUploadOrResume(String taskId, File file,Callback<ResultData<FileInfoData>> callback) {
        // Builds a multipart body. fileId and token are plain parts created with a null media
        // type. The file is streamed as application/octet-stream under the part name "file", using
        // the file's own name. The call is registered under taskId before enqueue so that
        // cancel(taskId) can reach it as soon as it is in flight.
        Map<String, RequestBody> fieldMap = new HashMap<>();
        fieldMap.put("fileId", RequestBody.create(null, taskId));
        fieldMap.put("token", RequestBody.create(null, SpUtil.getCubeToken()));

        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Call<ResultData<FileInfoData>> call = getApiService().fileUploadOrResume(fieldMap, body);
        addCall(taskId,call);
        call.enqueue(callback);

    }

    /**
     * An unknown id does nothing. Cancelling an enqueued Retrofit call makes its callback receive
     * onFailure, and the entry is then removed so the id can be registered again.
     */
    public void cancel(String fileId){
        if( callMap.containsKey(fileId)){
            callMap.get(fileId).cancel();
            removeCall(fileId);
        }
    }
    /**
     * Synchronized on the instance together with addCall. Removing a key that is not present does
     * nothing.
     */
    public synchronized void removeCall(String fileId){
        if(callMap.containsKey(fileId)){
            callMap.remove(fileId);
        }
    }
    /**
     * The first call registered under a key wins; a later call with the same key is not stored and
     * so cannot be reached through cancel.
     */
    public synchronized void addCall(String taskId, Call call){
        if(!callMap.containsKey(taskId)){
            callMap.put(taskId,call);
        }
    }

    /**
     * 暂停任务
     *
     * @param taskId
     */
    public void fileUploadPause(String taskId,Callback<ResultData> callback) {
        // Sends only a server-side pause request. It does not touch callMap, so a local upload
        // call keeps running unless cancel is also called.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileId", taskId);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().fileUploadPause(fieldMap).enqueue(callback);
    }
    /**
     * 取消任务
     *
     * @param taskId
     */
    public void fileUploadCancel(String taskId, Callback<ResultData<FileInfoData>> callback) {
        // This is a server request only. The local upload call registered under the same taskId
        // still needs cancel(taskId) to stop it.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("fileId", taskId);
        fieldMap.put("token", SpUtil.getCubeToken());
        getApiService().fileUploadCancel(fieldMap).enqueue(callback);
    }

    /**
     * 下载文件
     *
     * @param fileId        资源文件地址
     * @param rangeStart    byte类型，断点开始位置
     * @param callback
     *
     */
    public void  downloadFile(String fileId, long rangeStart,Callback<ResponseBody> callback) {
        // The Range header is open-ended. For example, rangeStart 1024 gives "bytes=1024-", which
        // asks for byte 1024 to the end, and 0 asks for the whole file. The fileId value is used
        // as the full request address. The response is streamed, so the callback must read and
        // close the ResponseBody. The call is stored under fileId for cancel.
        String range = "bytes=" + rangeStart + "-";
        Call<ResponseBody> call = getApiService().downloadFile(fileId, range);
        addCall(fileId,call);
        call.enqueue(callback);
    }


    /**
     * 查询所处区域
     *
     * @param ip
     * @param url
     * @throws IOException
     */
    public String queryLocation(String ip,String url) throws IOException {
        // Blocking call sent to the caller-supplied address, with only the ip field and no token.
        // It returns the body as a String, or null on a non-2xx reply.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("ip",ip);
        Call<String> call = getApiService().queryLocation(fieldMap,url);
        return call.execute().body();
    }

    /**
     * 获取置顶联系人列表
     *
     * @param master 该参数的实际值为登录参数中的userId
     */
    public void queryTopContacts(String master,Callback<ResultData<RecentContactData>> callback) {
        // Sends only the master field; no token is added.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("master", master);
        getApiService().queryTopContacts(fieldMap).enqueue(callback);
    }
    /**
     * 创建直播服务通道
     *
     * @param cubeId 该参数的实际值为登录参数中的userId
     */
    public void createLiveChannel(String cubeId, Callback<ResponseBody> callback) {
        // The cubeId is sent as the channel name, while type and vf are fixed values. The reply is
        // a raw body for the caller to read.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("name", cubeId);
        fieldMap.put("type", "rtsp");
        fieldMap.put("vf", "sdr");
        getApiService().createLiveChannel(fieldMap).enqueue(callback);
    }
    /**
     * 停止直播推流
     *
     * @param cubeId
     */
    public void stopPublishLive(String cubeId,Callback<ResponseBody> callback) {
        // Sends only the name field, matching the name used when the channel was opened.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("name", cubeId);
        getApiService().stopPublishLive(fieldMap).enqueue(callback);
    }
    /**
     * 查询应用配置
     *
     * @param time 客户端本地配置信息更新时间
     */
    public void querySetting(long time,Callback<ResultData<SettingData>> callback) {
        // updateTime carries the client's local configuration time as decimal text.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("token", SpUtil.getCubeToken());
        fieldMap.put("updateTime", String.valueOf(time));
        getApiService().querySetting(fieldMap).enqueue(callback);
    }

    /**
     * 设备注册
     *
     * @param appId
     * @param appKey
     * @param device
     * @param domainUrl
     * @param callback
     */
    public void deviceRegister(String appId, String appKey, DeviceInfo device, String domainUrl, Callback<ResultData<RegisterDeviceData>> callback) {
        // appId and appKey are put in without checks, so neither may be null. The whole DeviceInfo
        // is serialized to one JSON field, and domainUrl is the full endpoint address.
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("appId",appId);
        fieldMap.put("appKey",appKey);
        fieldMap.put("device", GsonUtil.toJson(device) );
        getApiService().deviceRegister(fieldMap,domainUrl).enqueue(callback);
    }

}
