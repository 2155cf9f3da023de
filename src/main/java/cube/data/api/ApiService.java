/*
 * Declares the Retrofit endpoints that ApiFactory calls, where annotations fix each request's HTTP
 * method, path and body encoding. Most are form-encoded POSTs taking a single @FieldMap; one is a
 * multipart upload and one a streaming GET with a Range header. Methods with a @Url parameter take
 * the address from the caller instead of a fixed path. Under Retrofit's resolution rules, a path
 * beginning with "/" replaces the base URL's path, while the others are appended to it. File and
 * storage calls also carry a literal api_tag request header set by @Headers.
 */
package cube.data.api;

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
import cube.service.group.model.QueryGroup;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 接口管理类
 *
 */
public interface ApiService {

    @POST
    @FormUrlEncoded
    Call<LicenseData> getLicense(@FieldMap Map<String, String> params, @Url String url);

    /**
     * 查询sd信息
     *
     * @param fieldMap 包含desktopIds，token。
     */
    @POST("/v3/sd")
    @FormUrlEncoded
    Call<ResultData<QueryShareDeskeTopData>> queryShareDesktopBatch(@FieldMap Map<String, String> fieldMap);

    /**
     * 同步桌面
     *
     * @param fieldMap 包含cubeId等参数。
     */
    @POST("/v3/sd/sync")
    @FormUrlEncoded
    Call<ResultData<SyncShareDeskeTopInfoData>> syncShareDesktop(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据时间拉取历史消息
     *
     * @param fieldMap 包含cube域标识，创建时间，分页条数等参数。
     */
    @POST("v3/history/messages")
    @FormUrlEncoded
    Call<ResultData<HistoryMessageData>> queryHistoryMessage(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据时间段同步获取消息列表
     */
    @POST("v3/message/sync")
    @FormUrlEncoded
    Call<ResultData<MessageSnListData>> queryMessagesByTime(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据sn批量拉取消息列表
     */
    @POST("v3/message/pull")
    @FormUrlEncoded
    Call<MessageListData> queryMessagesById(@FieldMap Map<String, String> fieldMap);


    /**
     * 根据cubeid拉取群信息
     *
     * @param fieldMap
     */
    @FormUrlEncoded
    @POST("v3/users/groups/sync")
    Call<QueryGroup> queryGroupsByPage(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据groupdid拉取群信息
     *
     * @param fieldMap
     */
    @FormUrlEncoded
    @POST("v3/groups")
    Call<ResultData<GroupListData>> queryGroupsById(@FieldMap Map<String, String> fieldMap);

    /**
     * 创建文件夹
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/mkdir")
    Call<ResultData<FileInfoData>> createFolder(@FieldMap Map<String, String> fieldMap);

    /**
     * 删除文件
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/delete")
    Call<ResultData<FileInfoListData>> deleteFile(@FieldMap Map<String, String> fieldMap);

    /**
     * 重命名文件
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/rename")
    Call<ResultData<FileInfoData>> renameFile(@FieldMap Map<String, String> fieldMap);

    /**
     * 移动文件
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/move")
    Call<ResultData<FileInfoListData>> moveFile(@FieldMap Map<String, String> fieldMap);

    /**
     * 复制
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/copy")
    Call<ResultData<FileInfoListData>> copyFile(@FieldMap Map<String, String> fieldMap);

    /**
     * 枚举下一级文件
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/list")
    Call<ResultData<FileInfoListData>> listFile(@FieldMap Map<String, String> fieldMap);

    /**
     * 搜索文件
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/search")
    Call<ResultData<FileInfoListData>> queryFileByKey(@FieldMap Map<String, String> fieldMap);

    /**
     * 批量获取文件信息
     *
     * @param fieldMap
     */
    @Headers({"api_tag:file"})
    @FormUrlEncoded
    @POST("v3/file/info")
    Call<ResultData<FileInfoListData>> queryFileById(@FieldMap Map<String, String> fieldMap);

    /**
     * 创建上传任务
     *
     * @param fieldMap
     */
    @Headers({"api_tag:storage"})
    @FormUrlEncoded
    @POST("v3/file/createUpload")
    Call<ResultData<FileInfoData>> createFileUpload(@FieldMap Map<String, String> fieldMap);

    /**
     * 获取上传任务信息（状态、进度等）
     *
     * @param fieldMap
     */
    @Headers({"api_tag:storage"})
    @FormUrlEncoded
    @POST("v3/file/progress")
    Call<ResultData<FileInfoData>> queryFileUploadProgress(@FieldMap Map<String, String> fieldMap);

    /**
     * 上传文件
     *
     * @param fieldMap
     * @param multipart 文件内容
     */
    @Headers({"api_tag:storage"})
    @Multipart
    @POST("v3/file/upload")
    Call<ResultData<FileInfoData>> fileUploadOrResume(@PartMap Map<String, RequestBody> fieldMap, @Part MultipartBody.Part multipart);

    /**
     * 暂停任务
     *
     * @param fieldMap
     */
    @Headers({"api_tag:storage"})
    @FormUrlEncoded
    @POST("v3/file/pause")
    Call<ResultData> fileUploadPause(@FieldMap Map<String, String> fieldMap);

    /**
     * 取消任务
     *
     * @param fieldMap
     */
    @Headers({"api_tag:storage"})
    @FormUrlEncoded
    @POST("v3/file/cancel")
    Call<ResultData<FileInfoData>> fileUploadCancel(@FieldMap Map<String, String> fieldMap);

    /**
     * 下载文件
     *
     * @param url   资源文件地址
     * @param range 例如下载整个文件，则为null，下载前3W个字节，则为bytes=0-29999
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url, @Header("RANGE") String range);

    /**
     * 查询所处区域
     */
    @POST
    @FormUrlEncoded
    Call<String> queryLocation(@FieldMap Map<String, String> fieldMap,@Url String url);

    /**
     * The leading slash makes this path root-relative, so any path segment in the base URL is
     * dropped, unlike the v3 paths written without a slash. No api_tag header is set.
     */
    @FormUrlEncoded
    @POST("/recent/message/top/list/")
    Call<ResultData<RecentContactData>> queryTopContacts(@FieldMap Map<String, String> params);

    /**
     * This is also root-relative. The body is left as a raw ResponseBody for the caller to read.
     */
    @FormUrlEncoded
    @POST("/live/channel/open")
    Call<ResponseBody> createLiveChannel(@FieldMap Map<String, String> params);


    /**
     * Root-relative like createLiveChannel. The reply is left as a raw ResponseBody for the caller
     * to read and close.
     */
    @FormUrlEncoded
    @POST("/live/channel/close")
    Call<ResponseBody> stopPublishLive(@FieldMap Map<String, String> params);

    /**
     * 根据群id查询会议信息
     */
    @FormUrlEncoded
    @POST("v3/conference/queryByGroupId")
    Call<ResponseBody> queryConferencesById(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据cubeId拉取会议
     */
    @FormUrlEncoded
    @POST("v3/conference/sync")
    Call<ResultData<ConferenceData>> queryConferencesByCubeId(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据groupId拉取会议
     */
    @FormUrlEncoded
    @POST("v3/conference/sync")
    Call<ResultData<ConferenceData>> queryConferencesByGroupId(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据会议ID批量拉取会议
     */
    @FormUrlEncoded
    @POST("v3/conference/query")
    Call<ResultData<ConferenceData>> queryConferences(@FieldMap Map<String, String> fieldMap);


    /**
     * 查询应用配置
     */
    @FormUrlEncoded
    @POST("v3/query")
    Call<ResultData<SettingData>> querySetting(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据cubeId拉取共享白板列表
     */
    @FormUrlEncoded
    @POST("v3/whiteboard/users/sync")
    Call<ResultData<WhiteBoardData>> queryWhiteBoardByCubeId(@FieldMap Map<String, String> fieldMap);

    /**
     * 根据群组拉取共享白板列表
     */
    @FormUrlEncoded
    @POST("v3/whiteboard/sync")
    Call<ResultData<WhiteBoardData>> queryWhiteBoardByGroupId(@FieldMap Map<String, String> fieldMap);


    @FormUrlEncoded
    @POST
    Call<ResultData<RegisterDeviceData>> deviceRegister(@FieldMap Map<String, String> fieldMap, @Url String url);

}
