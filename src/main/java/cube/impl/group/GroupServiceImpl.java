/*
 * Sends group-management requests through the shared ConnectionService and turns the replies into
 * GroupListener callbacks. Each request method builds a small JSONObject and sends it under an
 * action name. Replies arrive through onListened as that action name with an -ack, -sync or
 * -notify suffix, and each event goes to its own handler. Every handler parses the payload with
 * resolveGroupData; only the -ack handlers check state.code against Service.StateOk before
 * choosing between the success callback and notifyFailed. start registers this object with
 * ConnectionService, and stop unregisters it and drops every GroupListener. queryGroups and
 * queryGroupDetails use ApiFactory's HTTP calls instead and answer through a CubeCallback.
 */
package cube.impl.group;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import cube.core.CubeService;
import cube.data.api.ApiFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.GroupData;
import cube.data.model.reponse.GroupListData;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.impl.connection.Service;
import cube.impl.license.CubeLicense;
import cube.service.CubeEngine;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.State;
import cube.service.group.GroupListener;
import cube.service.group.GroupService;
import cube.service.group.model.Group;
import cube.service.group.model.GroupConfig;
import cube.service.group.model.QueryGroup;
import cube.utils.GsonUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.TalkError;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Plays three roles: the public GroupService request API, the CubeService lifecycle hooks (start,
 * stop, updateLicense), and the ConnectionListener whose onListened receives the replies to the
 * requests sent below.
 */
public class GroupServiceImpl implements GroupService, CubeService, ConnectionListener {

    /**
     * Besides tagging log lines, this string is the service name given to ConnectionService in
     * start, stop and every send, so renaming it changes those calls too, not only the log output.
     */
    private final static String TAG = "GroupService";

    /// 服务监听器列表
    @VisibleForTesting
    public List<GroupListener> groupListeners = new CopyOnWriteArrayList<>();

    /**
     * Only logs. The Context is neither stored nor used, and nothing is registered here, so start
     * must run before any reply can reach onListened.
     */
    public GroupServiceImpl(Context context) {
        LogUtil.i(TAG, "GroupService:new");
    }

    @Override
    public void updateLicense(CubeLicense cubeLicense) {
    }

    @Override
    public void start() {
        // The registration key is TAG; stop removes it with the same key, so both must keep using
        // the same constant.
        ConnectionService.getInstance().addConnectionListener(TAG, this);
    }

    @Override
    public void stop() {
        // Unregisters before clearing the listeners. A dispatch Runnable that runs after this
        // reads the field at run time and finds an empty list, so it calls no one. Listeners are
        // not restored by a later start and must be added again.
        ConnectionService.getInstance().removeConnectionListener(TAG, this);
        this.groupListeners.clear();
    }

    public void addGroupListener(GroupListener listener) {
        // A null listener is ignored, and one already present (compared by equals) is not added
        // again, so each registered listener gets every dispatched event exactly once.
        if (null != listener && !this.groupListeners.contains(listener)) {
            this.groupListeners.add(listener);
        }
    }

    public void removeGroupListener(GroupListener listener) {
        // Removing null or a listener that was never added does nothing. Dispatch loops already
        // running keep their copy-on-write snapshot and may still call the removed listener once.
        if (null != listener) {
            this.groupListeners.remove(listener);
        }
    }

    /**
     * Serializes the whole GroupConfig with GsonUtil under the key group. The outcome comes back
     * later as create-group-ack and reaches listeners through onGroupCreated, or through
     * onGroupFailed when the state code is not OK.
     */
    public void create(GroupConfig config) {
        JSONObject data = new JSONObject();
        try {
            data.put("group", GsonUtil.toJSONObject(config));

            // Of all the request methods, only create logs its full outgoing payload.
            LogUtil.i(TAG, data.toString());
        } catch (JSONException e) {
            // A JSONException is only logged. The send below still runs with whatever keys were
            // put before the failure, which here can mean an empty object.
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "create-group", data);
    }

    /**
     * Sends only the group id. On a non-OK destroy-group-ack, listeners get onGroupFailed;
     * otherwise they get onGroupDestroyed.
     */
    public void destroy(String groupId) {
        JSONObject data = new JSONObject();
        try {
            data.put("groupId", groupId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "destroy-group", data);
    }

    /**
     * Same one-key payload as destroy, under the quit-group action. The reply is reported through
     * onGroupQuited.
     */
    public void quit(String groupId) {
        JSONObject data = new JSONObject();
        try {
            data.put("groupId", groupId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "quit-group", data);
    }

    /**
     * The id list is turned into a JSONArray before either key is put, so a JSONException from the
     * first put loses both keys. Example: groupId g1 and ids [a, b] send {groupId: g1, members:
     * [a, b]} under add-group-member.
     */
    public void addMembers(String groupId, List<String> cubeIdList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray cubeIdArray = GsonUtil.toJSONArray(cubeIdList);
            data.put("groupId", groupId);
            data.put("members", cubeIdArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "add-group-member", data);
    }

    /**
     * The payload has the same shape as addMembers; only the action changes. A successful ack
     * reaches listeners as onMemberRemoved with the group, user and userList from the reply.
     */
    public void removeMembers(String groupId, List<String> cubeIdList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray cubeIdArray = GsonUtil.toJSONArray(cubeIdList);
            data.put("groupId", groupId);
            data.put("members", cubeIdArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "remove-group-member", data);
    }

    /**
     * Mirrors addMembers, except that the id list goes under the key masters instead of members.
     */
    public void addMaster(String groupId, List<String> cubeIdList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray cubeIdArray = GsonUtil.toJSONArray(cubeIdList);
            data.put("groupId", groupId);
            data.put("masters", cubeIdArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "add-group-master", data);
    }

    /**
     * Same masters payload as addMaster, sent as remove-group-master. The ack is reported through
     * onMasterRemoved.
     */
    public void removeMaster(String groupId, List<String> cubeIdList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray cubeIdArray = GsonUtil.toJSONArray(cubeIdList);
            data.put("groupId", groupId);
            data.put("masters", cubeIdArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "remove-group-master", data);
    }

    /**
     * Reuses the members key of addMembers but sends invite-group-member. Its ack fires
     * onGroupInvited with from and the userList parsed from the reply, not user.
     */
    public void inviteMembers(String groupId, List<String> cubeIdList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray cubeIdArray = GsonUtil.toJSONArray(cubeIdList);
            data.put("groupId", groupId);
            data.put("members", cubeIdArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "invite-group-member", data);
    }

    /**
     * Names a single cubeId next to the group rather than a list. The ack is reported through
     * onGroupRejectInvited.
     */
    public void rejectInvite(String groupId, String cubeId) {
        JSONObject data = new JSONObject();
        try {
            data.put("groupId", groupId);
            data.put("cubeId", cubeId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "reject-group-invite", data);
    }

    /**
     * Same two-key payload as rejectInvite. The ack fires onGroupInviteJoined with group, from and
     * user.
     */
    public void acceptInvite(String groupId, String cubeId) {
        JSONObject data = new JSONObject();
        try {
            data.put("groupId", groupId);
            data.put("cubeId", cubeId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "accept-group-invite", data);
    }

    /**
     * Only the group id is sent; the payload names no cubeId. Replies arrive as
     * apply-join-group-ack, -sync or -notify and fire onGroupApplied.
     */
    public void applyJoin(String groupId) {

        JSONObject data = new JSONObject();
        try {
            data.put("groupId", groupId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "apply-join-group", data);

    }

    /**
     * Puts the applicant's cubeId alongside the group id. The reply comes back as
     * reject-apply-group events and fires onGroupRejectApplied.
     */
    public void rejectApply(String groupId, String cubeId) {
        JSONObject data = new JSONObject();
        try {
            data.put("cubeId", cubeId);
            data.put("groupId", groupId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "reject-apply-group", data);
    }

    /**
     * Same two keys as rejectApply, sent as accept-apply-group. Success fires onGroupApplyJoined.
     */
    public void acceptApply(String groupId, String cubeId) {
        JSONObject data = new JSONObject();
        try {
            data.put("cubeId", cubeId);
            data.put("groupId", groupId);
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "accept-apply-group", data);
    }

    /**
     * Serializes the whole Group object under group, as create does with GroupConfig, so every
     * field Gson writes is sent, not just the changed ones.
     */
    public void update(Group group) {
        JSONObject data = new JSONObject();
        try {
            data.put("group", GsonUtil.toJSONObject(group));
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send(TAG, "update-group", data);
    }

    public boolean isGroup(String cellId) {
        return false;
    }

    public Group parse(String cellId) {
        return null;
    }

    /**
     * When callback is null nothing happens at all, not even the request. Success is decided by
     * the state code inside the response body, not by the HTTP status.
     */
    public void queryGroups(int page, int pageSize, final CubeCallback<QueryGroup> callback) {
        if (callback != null) {
            // This line is outside any try: getSession(), user and cubeId are dereferenced
            // directly, so the caller needs an active session or the exception reaches it
            // synchronously.
            String cubeId = CubeEngine.getInstance().getSession().user.cubeId;
            ApiFactory.getInstance()
                    .queryGroupsByPage(cubeId ,page, pageSize, new DataCallback<QueryGroup>() {
                        @Override
                        public void onResponse(Call<QueryGroup> call, Response<QueryGroup> response) {
                            try {
                                // body() can be null, for instance when Retrofit gets a non-2xx
                                // response. The NullPointerException on the next line is caught
                                // below and reported as code 0.
                                QueryGroup queryGroup = response.body();
                                State state = queryGroup.state;
                                // A body whose state code is anything but OK is passed on
                                // unchanged, with the server's own code and desc, so callers can
                                // tell server refusals from local errors.
                                if (state.code == CubeErrorCode.OK.code) {
                                    callback.onSucceed(queryGroup);
                                } else {
                                    callback.onFailed(new CubeError(state.code, state.desc));
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                                // Code 0 with this fixed message marks a response that could not
                                // be read, such as a null body or a null state. Server-reported
                                // errors use the server's code in the branch above.
                                callback.onFailed(new CubeError(0, "数据异常"));
                            }
                        }

                        @Override
                        public void onFailure(Call<QueryGroup> call, Throwable t) {
                            LogUtil.e(t);
                            // Network or conversion failures also report code 0. The message comes
                            // from the Throwable and may be null.
                            callback.onFailed(new CubeError(0, t.getMessage()));
                        }
                    });
        }
    }

    /**
     * Reuses the batch lookup with a one-element list and returns only the first group in the
     * reply. A null callback skips the request, as in queryGroups.
     */
    public void queryGroupDetails(String groupId, final CubeCallback<Group> callback) {
        if (callback != null) {
            ApiFactory.getInstance().queryGroupsById(Collections.singletonList(groupId),
                    new DataCallback<ResultData<GroupListData>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResultData<GroupListData>> call,
                                               @NonNull Response<ResultData<GroupListData>> response) {
                            try {
                                ResultData<GroupListData> body = response.body();
                                if (body.state.code == CubeErrorCode.OK.code) {
                                    // An empty groups list throws IndexOutOfBoundsException here,
                                    // and the catch reports it as code 0. Example: looking up g1
                                    // with a reply of groups [] gives onFailed(0, ...), while [G1,
                                    // G2] gives onSucceed(G1) and G2 is dropped.
                                    callback.onSucceed(body.data.groups.get(0));
                                } else {
                                    callback.onFailed(new CubeError(body.state.code, body.state.desc));
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                                callback.onFailed(new CubeError(0, "数据异常"));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultData<GroupListData>> call, Throwable t) {
                            // Unlike queryGroups, the callback runs before the error is logged, so
                            // an exception thrown from onFailed skips the log line.
                            callback.onFailed(new CubeError(0, t.getMessage()));
                            LogUtil.e(t);
                        }
                    });
        }
    }

    @Override
    public void onListened(String service, String event, final JSONObject state, final JSONObject data) {
        // Routes on event alone; the service argument is never checked. Unknown events match no
        // case and are ignored without a log. A null event throws NullPointerException, as a
        // switch on a null String always does.
        switch (event) {
            // Every action has three events here. The -ack handler checks state.code, while the
            // -sync and -notify handlers always take the success path, whatever state holds.
            case "create-group-ack":
                this.processCreateGroupAck(state, data);
                break;

            case "create-group-sync":
                this.processCreateGroupSync(state, data);
                break;

            case "create-group-notify":
                this.processCreateGroupNotify(state, data);
                break;

            case "destroy-group-ack":
                this.processDestroyGroupAck(state, data);
                break;

            case "destroy-group-sync":
                this.processDestroyGroupSync(state, data);
                break;

            case "destroy-group-notify":
                this.processDestroyGroupNotify(state, data);
                break;

            case "quit-group-ack":
                this.processQuitGroupAck(state, data);
                break;

            case "quit-group-sync":
                this.processQuitGroupSync(state, data);
                break;

            case "quit-group-notify":
                this.processQuitGroupNotify(state, data);
                break;

            case "add-group-member-ack":
                this.processAddMemberAck(state, data);
                break;

            case "add-group-member-sync":
                this.processAddMemberSync(state, data);
                break;

            case "add-group-member-notify":
                this.processAddMemberNotify(state, data);
                break;

            case "remove-group-member-ack":
                this.processRemoveMemberAck(state, data);
                break;

            case "remove-group-member-sync":
                this.processRemoveMemberSync(state, data);
                break;

            case "remove-group-member-notify":
                this.processRemoveMemberNotify(state, data);
                break;

            case "add-group-master-ack":
                this.processAddMasterAck(state, data);
                break;

            case "add-group-master-sync":
                this.processAddMasterSync(state, data);
                break;

            case "add-group-master-notify":
                this.processAddMasterNotify(state, data);
                break;

            case "remove-group-master-ack":
                this.processRemoveMasterAck(state, data);
                break;

            case "remove-group-master-sync":
                this.processRemoveMasterSync(state, data);
                break;

            case "remove-group-master-notify":
                this.processRemoveMasterNotify(state, data);
                break;

            case "update-group-ack":
                this.processUpdateGroupAck(state, data);
                break;

            case "update-group-sync":
                this.processUpdateGroupSync(state, data);
                break;

            case "update-group-notify":
                this.processUpdateGroupNotify(state, data);
                break;

            case "invite-group-member-ack":
                this.processInviteGroupMemberAck(state, data);
                break;

            case "invite-group-member-sync":
                this.processInviteGroupMemberSync(state, data);
                break;

            case "invite-group-member-notify":
                this.processInviteGroupMemberNotify(state, data);
                break;

            case "reject-group-invite-ack":
                this.processRejectGroupInviteAck(state, data);
                break;

            case "reject-group-invite-sync":
                this.processRejectGroupInviteSync(state, data);
                break;

            case "reject-group-invite-notify":
                this.processRejectGroupInviteNotify(state, data);
                break;

            case "accept-group-invite-ack":
                this.processAcceptGroupInviteAck(state, data);
                break;

            case "accept-group-invite-sync":
                this.processAcceptGroupInviteSync(state, data);
                break;

            case "accept-group-invite-notify":
                this.processAcceptGroupInviteNotify(state, data);
                break;

            case "apply-join-group-ack":
                this.processApplyJoinGroupAck(state, data);
                break;

            case "apply-join-group-sync":
                this.processApplyJoinGroupSync(state, data);
                break;

            case "apply-join-group-notify":
                this.processApplyJoinGroupNotify(state, data);
                break;

            case "accept-apply-group-ack":
                this.processAcceptApplyGroupAck(state, data);
                break;

            case "accept-apply-group-sync":
                this.processAcceptApplyGroupSync(state, data);
                break;

            case "accept-apply-group-notify":
                this.processAcceptApplyGroupNotify(state, data);
                break;

            case "reject-apply-group-ack":
                this.processRejectApplyGroupAck(state, data);
                break;

            case "reject-apply-group-sync":
                this.processRejectApplyGroupSync(state, data);
                break;

            case "reject-apply-group-notify":
                this.processRejectApplyGroupNotify(state, data);
                break;
        }
    }

    @Override
    public void onSpeakAck(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onSpeakTimeout(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onContacted(List<String> list) {

    }

    @Override
    public void onFailed(String service, TalkError talkError) {

    }


    /**
     * Reports a failed ack to every listener through onGroupFailed. It uses the code the caller
     * already read and the group from the parsed reply, which may be the empty fallback from
     * resolveGroupData.
     */
    private void notifyFailed(final Group group, final JSONObject state, int code) throws JSONException {
        // desc is read before anything is posted; a state without "desc" gives an empty one.
        final CubeError error = new CubeError(code, state.optString("desc"));
        // Nothing is posted when no listener is registered. A listener added after this check but
        // before the Runnable runs is still called, because the loop reads the field only when it
        // runs.
        if (!this.groupListeners.isEmpty()) {
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    // The loop walks a copy-on-write snapshot, so a listener that removes itself
                    // inside onGroupFailed does not disturb the loop, and the remaining listeners
                    // are still called.
                    for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                        listener.onGroupFailed(group, error);
                    }
                }
            });
        }
    }

    /**
     * Parses data before reading the code, so even a failed ack hands notifyFailed the group from
     * the reply, or the empty fallback if parsing failed.
     */
    private void processCreateGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            // getInt throws JSONException when code is missing or not numeric. The catch below
            // logs it and no listener is told anything, neither success nor failure.
            int code = state.getInt("code");
            // Example: when code equals Service.StateOk, each listener gets onGroupCreated(group,
            // from). Any other value, say a server error code, takes the else branch and that
            // value becomes the CubeError code.
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupCreated(groupData.group, groupData.from);
                            }
                        }
                    });
                }
            } else {
                // desc is read here before notifyFailed reads it again; a missing desc is empty.
                LogUtil.e(TAG, "processCreateGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (Exception e) {
            // This handler catches every Exception, so a null state or data is logged here instead
            // of reaching onListened's caller.
            LogUtil.e(e);
        }
    }

    /**
     * The state argument is unused: a sync event always counts as success and fires onGroupCreated
     * with the same arguments as a successful ack.
     */
    private void processCreateGroupSync(final JSONObject state, final JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupCreated(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processCreateGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // groupData is final because the anonymous Runnable captures it. The Runnable reads
            // only group and from, so other parsed fields are ignored.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupCreated(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Same ack pattern as processCreateGroupAck, but a success fires onGroupDestroyed with group
     * and from.
     */
    private void processDestroyGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupDestroyed(groupData.group, groupData.from);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processDestroyGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so a runtime exception, such as one from a null
            // state, leaves this method and reaches the caller of onListened.
            LogUtil.e(e);
        }
    }

    /**
     * Always treated as success: onGroupDestroyed fires with the parsed group and from, and state
     * is never read.
     */
    private void processDestroyGroupSync(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupDestroyed(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processDestroyGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same dispatch as the destroy sync handler; only the event that routes here differs.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupDestroyed(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Quit acks report through onGroupQuited with group and from; a non-OK code goes to
     * notifyFailed with the parsed group.
     */
    private void processQuitGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupQuited(groupData.group, groupData.from);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processQuitGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processQuitGroupSync(final JSONObject state, final JSONObject data) {
        try {
            // No state check is made; every quit-group-sync event fires onGroupQuited with the
            // parsed group and from.
            final GroupData groupData = this.resolveGroupData(data);


            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupQuited(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processQuitGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Identical to the quit sync handler, reached through quit-group-notify instead.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupQuited(groupData.group, groupData.from);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Member and master handlers pass three parsed values, group, user and userList; the from
     * field is not used by them.
     */
    private void processAddMemberAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onMemberAdded(groupData.group, groupData.user, groupData.userList);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processAddMemberAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processAddMemberSync(final JSONObject state, final JSONObject data) {
        try {
            // Fires onMemberAdded for every add-group-member-sync event, because sync handlers
            // never look at state.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMemberAdded(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processAddMemberNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same dispatch as the add-member sync handler, reached through
            // add-group-member-notify.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMemberAdded(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only the exception message is logged here, so the stack trace is lost, unlike the
            // neighbouring handlers that log the exception itself.
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Same ack shape as processAddMemberAck, with onMemberRemoved receiving group, user and
     * userList on success.
     */
    private void processRemoveMemberAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onMemberRemoved(groupData.group, groupData.user, groupData.userList);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processRemoveMemberAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processRemoveMemberSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for member removal: it fires onMemberRemoved unconditionally, with the
            // three parsed values.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMemberRemoved(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processRemoveMemberNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for member removal; the dispatch is the same as the sync handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMemberRemoved(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Master changes reuse the member callback shape, passing group, user and userList to
     * onMasterAdded on success.
     */
    private void processAddMasterAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onMasterAdded(groupData.group, groupData.user, groupData.userList);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processAddMasterAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processAddMasterSync(final JSONObject state, final JSONObject data) {
        try {
            // Every add-group-master-sync event is reported as a success through onMasterAdded.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMasterAdded(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processAddMasterNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same as the add-master sync handler, reached through add-group-master-notify.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMasterAdded(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * On an OK code each listener gets onMasterRemoved(group, user, userList); otherwise the code
     * and desc are logged and passed to notifyFailed.
     */
    private void processRemoveMasterAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onMasterRemoved(groupData.group, groupData.user, groupData.userList);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processRemoveMasterAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processRemoveMasterSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for master removal; it fires onMasterRemoved without checking state.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMasterRemoved(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processRemoveMasterNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for master removal, dispatching the same three parsed values as the sync
            // handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onMasterRemoved(groupData.group, groupData.user, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * onGroupUpdated takes only group and user, so from and userList in the reply are not passed
     * on.
     */
    private void processUpdateGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupUpdated(groupData.group, groupData.user);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processUpdateGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processUpdateGroupSync(final JSONObject state, final JSONObject data) {
        try {
            // Fires onGroupUpdated for every update-group-sync event; state is never read.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupUpdated(groupData.group, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processUpdateGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same dispatch as the update sync handler, reached through update-group-notify.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupUpdated(groupData.group, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Invitation callbacks pass from and userList, not user. On failure, notifyFailed gets the
     * parsed group as with the other acks.
     */
    private void processInviteGroupMemberAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupInvited(groupData.group, groupData.from, groupData.userList);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processInviteGroupMemberAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void processInviteGroupMemberSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for invitations; it always reports success through onGroupInvited.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupInvited(groupData.group, groupData.from, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processInviteGroupMemberNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for invitations, with the same arguments as the sync handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupInvited(groupData.group, groupData.from, groupData.userList);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * From here to the end, each handler passes group, from and user, and logs only exception
     * messages, not the exceptions themselves.
     */
    private void processRejectGroupInviteAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                if (!this.groupListeners.isEmpty()) {
                    // 通知监听器
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupRejectInvited(groupData.group, groupData.from, groupData.user);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processRejectGroupInviteAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            // Logs only the message, so a JSONException from a missing or non-numeric code leaves
            // no stack trace in the log.
            LogUtil.e(e.getMessage());
        }
    }

    private void processRejectGroupInviteSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for a rejected invitation; it fires onGroupRejectInvited without checking
            // state.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupRejectInvited(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processRejectGroupInviteNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for a rejected invitation; the dispatch is the same as the sync handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupRejectInvited(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * A success fires onGroupInviteJoined; a non-OK code is logged and handed to notifyFailed with
     * the parsed group.
     */
    private void processAcceptGroupInviteAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                if (!this.groupListeners.isEmpty()) {
                    // 通知监听器
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupInviteJoined(groupData.group, groupData.from, groupData.user);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processAcceptGroupInviteAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processAcceptGroupInviteSync(final JSONObject state, final JSONObject data) {
        try {
            // Every accept-group-invite-sync event fires onGroupInviteJoined with group, from and
            // user.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupInviteJoined(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processAcceptGroupInviteNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same as the accept-invite sync handler, reached through accept-group-invite-notify.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupInviteJoined(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processApplyJoinGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            // The code and desc are logged for every ack here, including success; a missing desc is
            // logged as empty.
            LogUtil.e(TAG, "processApplyJoinGroupAck:" + code + " desc:" + state.optString("desc"));
            // Because the log line above already ran, the failure branch goes straight to
            // notifyFailed without a second log; a success fires onGroupApplied.
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupApplied(groupData.group, groupData.from, groupData.user);
                            }
                        }
                    });
                }
            } else {
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processApplyJoinGroupSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for join applications; it always reports success through onGroupApplied.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupApplied(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processApplyJoinGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for join applications, with the same arguments as the sync handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupApplied(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * A success fires onGroupApplyJoined with group, from and user; any other code reaches
     * listeners as onGroupFailed.
     */
    private void processAcceptApplyGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupApplyJoined(groupData.group, groupData.from, groupData.user);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processAcceptApplyGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processAcceptApplyGroupSync(final JSONObject state, final JSONObject data) {
        try {
            // Fires onGroupApplyJoined for every accept-apply-group-sync event, since state is not
            // consulted.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupApplyJoined(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processAcceptApplyGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Same dispatch as the accept-apply sync handler, reached through
            // accept-apply-group-notify.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupApplyJoined(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * A success fires onGroupRejectApplied; a failure is logged with its desc and passed to
     * notifyFailed.
     */
    private void processRejectApplyGroupAck(final JSONObject state, JSONObject data) {
        try {
            final GroupData groupData = this.resolveGroupData(data);

            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // 通知监听器
                if (!this.groupListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                                listener.onGroupRejectApplied(groupData.group, groupData.from, groupData.user);
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "processRejectApplyGroupAck:" + code + " desc:" + state.optString("desc"));
                this.notifyFailed(groupData.group, state, code);
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processRejectApplyGroupSync(final JSONObject state, final JSONObject data) {
        try {
            // Sync path for a refused application; it fires onGroupRejectApplied unconditionally.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupRejectApplied(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private void processRejectApplyGroupNotify(final JSONObject state, final JSONObject data) {
        try {
            // Notify path for a refused application, the last routed event, with the same dispatch
            // as its sync handler.
            final GroupData groupData = this.resolveGroupData(data);

            // 通知监听器
            if (!this.groupListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupListener listener : GroupServiceImpl.this.groupListeners) {
                            listener.onGroupRejectApplied(groupData.group, groupData.from, groupData.user);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 解析群组JSON
     */
    private GroupData resolveGroupData(JSONObject json) {
        try {
            // Converts the whole data object with GsonUtil, so every handler reads group, from,
            // user and userList from the same GroupData type, whichever of them its callback uses.
            return GsonUtil.toBean(json, GroupData.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "===解析群组数据错误：" + e.getMessage());
            // On any exception the error is printed, logged with its message and replaced by a new
            // GroupData, so handlers carry on and listeners may receive that object's default
            // field values instead of parsed ones.
            return new GroupData();
        }
    }
}
