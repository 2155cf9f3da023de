/*
 * Singleton repository that pulls share-desktop entries, message serial-number lists, message
 * history and file listings from the server API, and reads and writes messages in the local Room
 * message store. Each paged fetch starts at page 1 and recurses with the next page number, adding
 * every page to one shared list until a page comes back empty, null or shorter than the page size.
 * A history query compares the chat's local and server serial-number and timestamp lists, and
 * downloads missing or changed messages in batches of 50 into the database. It then answers from a
 * page slice of the local store through the callback.
 */
package cube.data.repository;

import android.support.annotation.NonNull;

import cube.core.utils.Utils;
import cube.data.api.ApiFactory;
import cube.data.db.RoomDatabaseFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.common.ResultData;
import cube.data.model.db.Message;
import cube.data.model.mapper.MessageMapper;
import cube.data.model.reponse.FileInfoDb;
import cube.data.model.reponse.FileInfoListData;
import cube.data.model.reponse.HistoryMessageData;
import cube.data.model.reponse.MessageListData;
import cube.data.model.reponse.MessageSnListData;
import cube.data.model.reponse.SyncShareDeskeTopInfoData;
import cube.service.CubeEngine;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.PageInfo;
import cube.service.message.MessageType;
import cube.service.message.model.FileMessage;
import cube.service.message.model.HistoryMessageQuery;
import cube.service.message.model.ImageMessage;
import cube.service.message.model.MessageEntity;
import cube.service.message.model.ReceiptMessage;
import cube.service.message.model.SyncType;
import cube.service.message.model.VideoClipMessage;
import cube.service.sharedesktop.model.ShareDesktop;
import cube.service.user.model.User;
import cube.utils.CollectionUtil;
import cube.utils.EmptyUtil;
import cube.utils.EqualsUtil;
import cube.utils.GsonUtil;
import cube.utils.Network;
import cube.utils.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @ClassName: CubeRepository
 * @Description: Cube仓库
 */
public class CubeRepository {

    // Cube仓库对象
    private static CubeRepository mInstance = new CubeRepository();

    /**
     *
     * 构造函数
     */
    private CubeRepository() {

    }

    /**
     *
     * 获取单例对象
     *
     * @return CubeRepository Cube仓库对象
     */
    public static CubeRepository getInstance() {
        // The instance is created eagerly when the class loads, so every caller shares the same
        // object.
        return mInstance;
    }

    /**
     *
     * 同步桌面分享的信息
     *
     * @param cubeId Cube ID
     * @param offset 偏移量
     * @param limit 限制数
     * @return List<ShareDesktop> 返回结果
     * @throws IOException IO异常
     */
    public List<ShareDesktop> syncShareDesktop(String cubeId, int offset, int limit) throws IOException {
        // Paging always starts at page 1 and collects every page into a fresh list.
        return pageSyncShareDesketop(cubeId, 1, limit, new ArrayList<>());
    }

    /**
     *
     * 分页同步桌面分享的信息
     *
     * @param cubeId Cube ID
     * @param offset 偏移量
     * @param limit 限制数
     * @param desktops 分享项
     * @return List<ShareDesktop> 返回结果
     * @throws IOException IO异常
     */
    private List<ShareDesktop> pageSyncShareDesketop(String cubeId,int offset, int limit,
                                                     List<ShareDesktop> desktops) throws IOException {
        // The list is the accumulator shared by every recursive call, so it has to exist before
        // the first request.
        if (desktops == null) {
            throw new NullPointerException("desktops is null");
        }

        ResultData<SyncShareDeskeTopInfoData> resultData = ApiFactory.getInstance().syncShareDesktop(cubeId,offset, limit);

        // A missing response or an empty page ends the recursion and returns what has been
        // collected so far.
        if (resultData == null || resultData.data == null || EmptyUtil.isEmpty(resultData.data.getData().getSds())) {
            return desktops;
        }

        desktops.addAll(resultData.data.getData().getSds());

        // A page shorter than the limit is taken as the last one. With a limit of 20 and pages of
        // 20, 20 and 7 entries, three requests collect 47 entries.
        if (resultData.data.getData().getSds().size() < limit) {
            return desktops;
        }

        // The return value is ignored because the recursive call adds to the same list. The
        // recursion depth grows by one for each full page.
        pageSyncShareDesketop(cubeId,offset + 1, limit, desktops);

        return desktops;

    }

    /**
     * @param chatId       指定联系人ID
     * @param since        开始时间,UTC时间戳,毫秒单位
     * @param until        结束时间,UTC时间戳,毫秒单位
     * @param offset       当前页数
     * @param limit        每页显示数量
     * @param cubeCallback 查询结果回调
     * @MethodName queryHistoryMessage
     * @Description 查询历史消息列表
     */
    public void queryHistoryMessage(final String chatId, final long since, final long until, final int offset, final int limit, final CubeCallback<HistoryMessageQuery> cubeCallback) {
        try {
            // The offset is a 1-based page number, and zero or a negative value is rejected before
            // any lookup.
            if (offset <= 0) {
                cubeCallback.onFailed(new CubeError(0, "offset starting from 1"));
                return;
            }

            // With no network connection, the history is served from whatever is cached locally,
            // without syncing.
            if (!Network.isConnectedOrConnecting(CubeEngine.getInstance().getContext())) {
                queryHistoryFromLocal(chatId, since, until, offset, limit, cubeCallback);
                return;
            }
            // 查询本地消息记录SN列表
            MessageSnListData localMessageSNList = queryMessageIdListFromLocal(chatId, since, until);

            // 查询服务器端消息记录SN列表
            MessageSnListData serverMessageSNList = queryMessageIdListFromRemote(chatId, since, until);

            // The lists are copied so the server list can be deduplicated and trimmed without
            // changing the fetched data.
            List<MessageSnListData.MessageSn> localResults = new ArrayList<>(localMessageSNList.messages);
            List<MessageSnListData.MessageSn> serverResults = new ArrayList<>(serverMessageSNList.messages);
            Map<Long, MessageSnListData.MessageSn> serverSnMap = new HashMap<>();
            if (EmptyUtil.isNotEmpty(serverResults)) {
                int originSize = serverResults.size();
                // The loop walks backwards, so for a duplicate serial number the entry nearest the
                // front of the server list is the one kept in the map.
                for (int i = originSize -1; i >= 0; i--) {
                    MessageSnListData.MessageSn value= serverResults.get(i);
                    serverSnMap.put(value.sn, value);
                }
                // A map smaller than the list means duplicate serial numbers, and the server list
                // is then rebuilt from the map values.
                if (originSize != serverSnMap.values().size()) {
                    LogUtil.w("查询服务器sn列表有重复消息：" + serverResults);
                    serverResults.clear();
                    serverResults.addAll(serverSnMap.values());
                }

            }

            // 求证本地及服务器SN列表
            if (localResults.size() == serverResults.size() && EqualsUtil.toJsonEquals(localResults, serverResults)) {
                queryHistoryFromLocal(chatId, since, until, offset, limit, cubeCallback);
                return;
            }

            // Every server entry starts as a download candidate. Entries whose serial number
            // already exists locally are removed, and those whose timestamps differ are queued
            // again as updates. With server {1@10, 2@20, 3@30} and local {1@10, 2@25}, serial
            // numbers 3 and 2 are fetched.
            List<MessageSnListData.MessageSn> downloadList = new ArrayList<>(serverResults);
            List<MessageSnListData.MessageSn> updateList = new ArrayList<>();
            if (EmptyUtil.isNotEmpty(localResults)) {
                for (MessageSnListData.MessageSn localSn : localResults) {
                    if (serverSnMap.containsKey(localSn.sn)) {
                        MessageSnListData.MessageSn serverSn = serverSnMap.get(localSn.sn);
                        // The map holds the same objects as the server list, so removing the
                        // mapped entry takes it out of the download list.
                        downloadList.remove(serverSn);
                        if (serverSn.timestamp != localSn.timestamp) {
                            updateList.add(localSn);
                        }
                    }
                }
            }

            // Only the serial numbers are read downstream, so the local entries queued for update
            // can join the same request list.
            downloadList.addAll(updateList);

            if (!downloadList.isEmpty()) {
                downloadOrUpdate(downloadList);
            }


            // The answer always comes from the local store after the sync, so messages saved just
            // above are included.
            queryHistoryFromLocal(chatId, since, until, offset, limit, cubeCallback);
        } catch (Exception e) {
            // Any exception from the network, the database or JSON parsing is reported with code 0
            // and its message.
            cubeCallback.onFailed(new CubeError(0, e.getMessage()));
            LogUtil.e(e);
        }
    }

    /**
     * Loads every local message for the chat in the time range and cuts the requested page out of
     * that list in memory.
     */
    private void queryHistoryFromLocal(final String chatId, final long since, final long until, final int offset, final int limit, final CubeCallback<HistoryMessageQuery> cubeCallback) {
        java.util.List<Message> messages = RoomDatabaseFactory.getMessageDao().queryMessages(chatId, since, until);
        int total = messages.size();
        HistoryMessageQuery queryHistoryEntity = new HistoryMessageQuery();
        PageInfo page = new PageInfo();
        page.since = since;
        page.until = until;
        page.offset = offset;
        page.count = limit;
        page.total = total;
        User user = new User(chatId);
        queryHistoryEntity.page = page;
        queryHistoryEntity.user = user;
        // With offset 3 and limit 20, fromIndex is 40. If 45 messages exist, toIndex is 45 and 5
        // messages are returned, while with 40 or fewer the page is empty. In both cases total is
        // the full count.
        int fromIndex = (offset - 1) * limit;
        if (fromIndex < total) {
            int toIndex = Math.min(fromIndex + limit, total);
            List<Message> pageMessages = messages.subList(fromIndex, toIndex);
            java.util.List<MessageEntity> messageEntities = new ArrayList<>();
            for (Message message :
                    pageMessages) {
                messageEntities.add(message.getMessageEntity());
            }
            queryHistoryEntity.messages = messageEntities;
        } else {
            queryHistoryEntity.messages = new ArrayList<>();
        }
        cubeCallback.onSucceed(queryHistoryEntity);
    }

    /**
     * Fetches full messages for the given serial numbers and saves or updates them in the
     * database.
     */
    private void downloadOrUpdate(List<MessageSnListData.MessageSn> downloadList) throws IOException, JSONException {
        List<Long> snList = new ArrayList<>();
        for (MessageSnListData.MessageSn messageSn : downloadList) {
            snList.add(messageSn.sn);
        }

        // 拆分数据
        List<List<Long>> subList = CollectionUtil.getSubList(snList, 50);

        for (List<Long> partList : subList) {
            MessageListData responseBody = ApiFactory.getInstance().queryMessagesById(partList);

            // A batch with no data stops all remaining batches. Batches handled earlier have
            // already been saved.
            if (responseBody.data == null) {
                return;
            }

            JSONArray messagesArray = GsonUtil.toJSONArray(responseBody.data);
            List<Message> messageDocuments = new ArrayList<>();

            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject messageJson = messagesArray.getJSONObject(i);
                MessageEntity messageEntity = MessageMapper.convertToMessageEntity(messageJson);

                // Messages that fail to convert or have no positive serial number are skipped.
                if (messageEntity != null && messageEntity.getSerialNumber() > 0) {
                    // 处理文件消息
                    if (Utils.isFileMessage(messageEntity)) {
                        FileMessage fileMessage = (FileMessage) messageEntity;
                        // The thumbnail address is the file URL with a resize query string
                        // appended. Only image and video clip messages receive it.
                        String thumbnailUrl = fileMessage.getUrl() + "?imageView2/0/w/200/h/100";
                        if (fileMessage.getType() == MessageType.Image) {
                            ((ImageMessage) fileMessage).setThumbUrl(thumbnailUrl);
                        } else if (fileMessage.getType() == MessageType.VideoClip) {
                            ((VideoClipMessage) fileMessage).setThumbUrl(thumbnailUrl);
                        }
                    }

                    // Receipt messages are never written to the message table.
                    if (!(messageEntity instanceof ReceiptMessage)) {
                        messageDocuments.add(new Message(messageEntity, messageEntity.getStatus().status));
                    }
                }
            }

            // Each batch is saved on its own, so a failure in a later batch keeps the earlier
            // ones.
            if (EmptyUtil.isNotEmpty(messageDocuments)) {
                // Save or update messages
                RoomDatabaseFactory.getMessageDao().saveOrUpdate(messageDocuments);
            }
        }
    }

    private void queryHistoryFromRemote(String chatId, long since, long until, int offset, int limit, final CubeCallback<HistoryMessageQuery> cubeCallback) {
        // Requests one page of history from the server and turns the response into message
        // entities for the callback, without touching the local store.
        ApiFactory.getInstance().queryHistoryMessage(chatId, since, until, offset, limit, new DataCallback<ResultData<HistoryMessageData>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<HistoryMessageData>> call, @NonNull Response<ResultData<HistoryMessageData>> response) {
                try {
                    ResultData<HistoryMessageData> entity = response.body();
                    // An empty response body is reported as a failure meaning there is no history
                    // data.
                    if (entity == null) {
                        cubeCallback.onFailed(new CubeError(0, "无历史消息数据"));
                        return;
                    }

                    // A non-OK state code is passed to the callback with the server's own code and
                    // description. A missing state is treated as success.
                    if (entity.state != null && entity.state.code != CubeErrorCode.OK.code) {
                        cubeCallback.onFailed(new CubeError(entity.state.code, entity.state.desc));
                        return;
                    }


                    HistoryMessageData result = entity.data;
                    // The raw message data is converted to a JSON array so that each element can
                    // go through the same mapper used for downloads.
                    JSONArray messages = GsonUtil.toJSONArray(result.messages);

                    List<MessageEntity> messageEntityList = new ArrayList<>();
                    for (int i = 0; i < messages.length(); i++) {
                        messageEntityList.add(MessageMapper.convertToMessageEntity(messages.getJSONObject(i)));
                    }


                    HistoryMessageQuery historyQuery = new HistoryMessageQuery();
                    historyQuery.messages = messageEntityList;
                    // The page info and user come from the server response rather than from the
                    // request arguments.
                    historyQuery.page = result.page;
                    historyQuery.user = result.user;

                    cubeCallback.onSucceed(historyQuery);

                } catch (JSONException e) {
                    // Only JSON errors are caught here and reported with code 0.
                    cubeCallback.onFailed(new CubeError(0, e.getMessage()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<HistoryMessageData>> call, @NonNull Throwable t) {
                // Transport failures reach the callback with code 0 and the throwable's message,
                // and are also logged.
                cubeCallback.onFailed(new CubeError(0, t.getMessage()));
                LogUtil.e(t);
            }
        });
    }

    /**
     * 查询本地缓存的messageId列表
     *
     * @param since 起始时间
     * @param until 结束时间
     * @return 消息SN的列表
     */
    public MessageSnListData queryMessageIdListFromLocal(long since, long until) {
        // Serial-number entries for all chats in the range come straight from the DAO. The page
        // only carries since, until and the total count.
        MessageSnListData messageIdListData = new MessageSnListData();
        messageIdListData.page = new PageInfo();
        messageIdListData.page.since = since;
        messageIdListData.page.until = until;
        List<MessageSnListData.MessageSn> messages = RoomDatabaseFactory.getMessageDao().queryMessages(since, until);
        messageIdListData.messages = messages;
        messageIdListData.page.total = messages.size();
        return messageIdListData;
    }


    /**
     * 查询本地缓存的messageId列表
     *
     * @param remoteId 用户的cube ID-地址
     * @param since    起始时间
     * @param until    结束时间
     * @return 消息SN的列表
     */
    public MessageSnListData queryMessageIdListFromLocal(String remoteId, long since, long until) {
        // Reduces each cached message of one chat to its serial number and timestamp, the pair
        // queryHistoryMessage compares against the server list.
        MessageSnListData messageIdListData = new MessageSnListData();
        messageIdListData.page = new PageInfo();
        messageIdListData.page.since = since;
        messageIdListData.page.until = until;
        List<Message> messages = RoomDatabaseFactory.getMessageDao().queryMessages(remoteId, since, until);
        List<MessageSnListData.MessageSn> messageSns = new ArrayList<>();
        if (EmptyUtil.isNotEmpty(messages)) {
            for (Message message :
                    messages) {
                MessageSnListData.MessageSn messageSn = new MessageSnListData.MessageSn();
                messageSn.sn = message.sn;
                messageSn.timestamp = message.timestamp;
                messageSns.add(messageSn);
            }
        }
        messageIdListData.messages = messageSns;
        messageIdListData.page.total = messageSns.size();
        return messageIdListData;
    }

    /**
     * 查询远端的消息列表
     *
     * @param since 起始时间
     * @param until 结束时间
     * @return 消息SN的列表
     */
    public MessageSnListData queryMessageIdListFromRemote(long since, long until) throws IOException {
        // Delegates with a null remoteId to the chat-specific variant.
        return queryMessageIdListFromRemote(null, since, until);
    }

    /**
     * 查询远端的消息列表
     *
     * @param remoteId 用户的cube ID-地址
     * @param since    起始时间
     * @param until    结束时间
     * @return 消息SN的列表
     */
    public MessageSnListData queryMessageIdListFromRemote(String remoteId, long since, long until) throws IOException {
        // Pages of 500 are requested with the simple sync type starting from page 1. The page info
        // is then replaced, so its total counts every collected entry.
        MessageSnListData data = pageQueryMessageIdList(remoteId, since, until, 1, 500, SyncType.SIMPLE.type, new MessageSnListData());
        data.page = new PageInfo();
        data.page.since = since;
        data.page.until = until;
        data.page.total = data.messages.size();
        return data;
    }

    /**
     * Recursive pager that adds each server page to the same result object.
     */
    private MessageSnListData pageQueryMessageIdList(String remoteId, long since, long until, int offset, int count, String syncType, MessageSnListData data) throws IOException {
        if (data == null) {
            throw new NullPointerException("MessageIdListData is null");
        }

        // The message list is created on first use, so callers may pass an empty result object.
        if (data.messages == null) {
            data.messages = new ArrayList<>();
        }

        ResultData<MessageSnListData> result = ApiFactory.getInstance().queryMessagesByTime(remoteId, since, until, offset, count, syncType);

        if (result == null || result.data == null) {
            return data;
        }

        if (EmptyUtil.isEmpty(result.data.messages)) {
            return data;
        }

        data.messages.addAll(result.data.messages);

        // A page shorter than the requested count ends the paging. With 500 per page, results of
        // 500 and 120 entries take two requests.
        if (result.data.messages.size() < count) {
            return data;
        }

        // Each full page leads to one more request for the next page number. The result is read
        // from the shared object rather than from the return value.
        pageQueryMessageIdList(remoteId, since, until, offset + 1, count, syncType, data);

        return data;
    }

    /**
     * 获取所有列表分享文件
     *
     * @param parentId 父目录ID
     * @param limit    每页显示数量
     */
    public List<FileInfoDb> queryListFile(String parentId, int limit) throws IOException {
        // Collects the whole listing of the parent directory, page by page, into a new list.
        return pageListFile(parentId, 1, limit, new ArrayList<>());
    }

    /**
     * 获取所有分享列表（递归）
     *
     * @param parentId 父文件目录ID
     * @param offset   当前页数
     * @param limit    每页显示数量
     * @param files    分享列表
     */
    private List<FileInfoDb> pageListFile(String parentId, int offset,
                                          int limit, List<FileInfoDb> files) throws IOException {
        // The list is the accumulator for every recursive page request.
        if (files == null) {
            throw new NullPointerException("files is null");
        }

        ResultData<FileInfoListData> result = ApiFactory.getInstance().listFile(parentId, offset, limit);

        // A missing response or an empty file list ends paging and keeps what has been gathered.
        if (result == null || result.data == null) {
            return files;
        }

        if (EmptyUtil.isEmpty(result.data.fileInfos)) {
            return files;
        }

        files.addAll(result.data.fileInfos);

        // A page shorter than the limit is the last one. With a limit of 10, pages of 10 and 3
        // give 13 files.
        if (result.data.fileInfos.size() < limit) {
            return files;
        }

        pageListFile(parentId, offset + 1, limit, files);

        return files;
    }

    /**
     * 搜索文件
     *
     * @param keyword 关键字
     * @param limit   每页显示数量
     */
    public List<FileInfoDb> queryFileByKey(String keyword, int limit) throws IOException {
        // Collects every search result for the keyword into a new list, starting from page 1.
        return pageQueryFileByKey(keyword, 1, limit, new ArrayList<>());
    }

    /**
     * 搜索文件（递归）
     *
     * @param keyword 关键字
     * @param offset  当前页数
     * @param limit   每页显示数量
     * @param files   分享列表
     */
    private List<FileInfoDb> pageQueryFileByKey(String keyword, int offset,
                                                int limit, List<FileInfoDb> files) throws IOException {
        // The list is the accumulator for every recursive page request.
        if (files == null) {
            throw new NullPointerException("files is null");
        }

        ResultData<FileInfoListData> result = ApiFactory.getInstance().queryFileByKey(keyword, offset, limit);

        // A missing response or an empty result page ends the search and keeps what has been
        // gathered.
        if (result == null || result.data == null) {
            return files;
        }

        if (EmptyUtil.isEmpty(result.data.fileInfos)) {
            return files;
        }

        files.addAll(result.data.fileInfos);

        // A short page ends the search. Otherwise the next page number is requested and added to
        // the same list.
        if (result.data.fileInfos.size() < limit) {
            return files;
        }

        pageQueryFileByKey(keyword, offset + 1, limit, files);

        return files;
    }
}
