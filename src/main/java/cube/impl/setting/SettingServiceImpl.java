/*
 * Keeps a client's notification, do-not-disturb, device-token, pinned ("top") session and muted
 * session settings in step with a server over ConnectionService. Each outgoing method builds a
 * JSONObject and sends it under the service name "SettingService" with its own action string.
 * Replies come back through onListened, which dispatches on the action to one process handler per
 * reply type. "-ack" handlers check the state code against Service.StateOk and send any other code
 * to notifyFailed, while "-sync" handlers skip that check. Every handler parses the payload with
 * GsonUtil and then posts one runnable through UIHandler.run that calls each registered listener.
 * Shared state is the listener list and the setting JSON held by SpUtil, which getSetting and
 * syncSetting read and processSyncSettingAck writes.
 */
package cube.impl.setting;

import android.content.Context;

import cube.core.CubeService;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.impl.connection.Service;
import cube.impl.license.CubeLicense;
import cube.service.common.model.CubeError;
import cube.service.setting.Setting;
import cube.service.setting.SettingListener;
import cube.service.setting.SettingService;
import cube.service.setting.model.MuteSetting;
import cube.service.setting.model.SettingData;
import cube.service.setting.model.TopSetting;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.TalkError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SettingServiceImpl implements SettingService, CubeService, ConnectionListener {

    /**
     * Log tag passed to LogUtil.e by every catch block in this class, so all parse and send errors
     * from this service appear under one tag.
     */
    public static final String TAG = "fldySetting";

    /**
     * Listeners that receive every callback, in the order they were added. The copy-on-write list
     * lets add and remove run on any thread while a UI-thread runnable is iterating it.
     */
    public List<SettingListener> settingListeners;

    /**
     * Only creates the empty listener list. Nothing is registered with ConnectionService until
     * start runs, and the context argument is not kept.
     */
    public SettingServiceImpl(Context context) {
        settingListeners = new CopyOnWriteArrayList<>();
        LogUtil.i("SettingService:new");
    }

    @Override
    public void start() {
        // Registers under "SettingService", the same service name that every send in this class
        // uses, so replies for that service are delivered to onListened.
        ConnectionService.getInstance().addConnectionListener("SettingService", this);
    }

    @Override
    public void stop() {
        // The listeners are cleared before unregistering. A dispatch runnable that was posted
        // earlier but runs after this point iterates the now empty list and calls nobody.
        settingListeners.clear();
        ConnectionService.getInstance().removeConnectionListener("SettingService", this);
    }

    @Override
    public void updateLicense(CubeLicense license) {

    }

    /**
     * Null listeners are ignored, and a listener already in the list is not added again. This
     * prevents one listener from receiving each callback twice.
     */
    public void addSettingListener(SettingListener listener) {
        if (null != listener && !this.settingListeners.contains(listener)) {
            this.settingListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeSettingListener(SettingListener listener) {
        if (null != listener) {
            this.settingListeners.remove(listener);
        }
    }

    /**
     * The send comes after the catch, so if one put throws, the fields already put are still sent
     * and the error is only logged. The reply arrives as "update-notify-config-ack" or
     * "update-notify-config-sync".
     */
    public void updateNotifyConfig(Setting.NotifyConfig notifyConfig) {
        JSONObject data = new JSONObject();
        try {
            data.put("isAlerts", notifyConfig.isAlerts);
            data.put("isDetails", notifyConfig.isDetails);
            data.put("isSound", notifyConfig.isSound);
            data.put("isVibrate", notifyConfig.isVibrate);
            data.put("updateTime", notifyConfig.updateTime);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        ConnectionService.getInstance().send("SettingService", "update-notify-config", data);
    }

    /**
     * Start and end times are copied as given, with no check that they are ordered or in range.
     * The reply comes back as "update-disturb-config-ack" or "-sync".
     */
    public void updateDisturbConfig(Setting.DisturbConfig disturbConfig) {
        JSONObject data = new JSONObject();
        try {
            data.put("isNotDisturb", disturbConfig.isNotDisturb);
            data.put("startTime", disturbConfig.startTime);
            data.put("endTime", disturbConfig.endTime);
            data.put("updateTime", disturbConfig.updateTime);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send("SettingService", "update-disturb-config", data);
    }

    /**
     * With org.json, putting a null value removes the key. A null token therefore sends an object
     * with no "deviceToken" key, and processDeviceTokenAck turns a missing key into "".
     */
    public void updateDeviceTokenConfig(String deviceToken) {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceToken", deviceToken);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send("SettingService", "update-device-token", data);
    }

    /**
     * The session id is sent under the key "top", the same key that removeTopSession uses. Only
     * the action string tells the two requests apart.
     */
    public void addTopSession(String sessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("top", sessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send("SettingService", "add-top", data);
    }

    /**
     * The reply to this request is parsed into a TopSetting, and listeners receive the whole
     * topMap from that reply along with the single removed id.
     */
    public void removeTopSession(String sessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("top", sessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send("SettingService", "remove-top", data);
    }

    /**
     * Muting mirrors pinning: the id goes under the key "mute", and the reply is parsed into a
     * MuteSetting whose muteMap and mute are handed to listeners.
     */
    public void addMuteSession(String sessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("mute", sessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        ConnectionService.getInstance().send("SettingService", "add-mute", data);
    }

    public void removeMuteSession(String sessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("mute", sessionId);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        ConnectionService.getInstance().send("SettingService", "remove-mute", data);
    }

    /**
     * Reads only the local SpUtil copy and sends nothing over the network. The result reflects
     * whatever processSyncSettingAck last stored there.
     */
    public Setting getSetting() {
        return GsonUtil.toBean(SpUtil.getSetting(), Setting.class);
    }

    /**
     * Sends the updateTime of the locally stored setting, or 0 when GsonUtil yields no setting.
     * For example, with nothing stored, setting is null and {"updateTime":0} is sent. The reply is
     * handled by processSyncSettingAck.
     */
    public void syncSetting() {
        JSONObject data = new JSONObject();
        try {
            Setting setting = GsonUtil.toBean(SpUtil.getSetting(), Setting.class);
            long updateTime = null != setting ? setting.updateTime : 0;
            data.put("updateTime", updateTime);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        ConnectionService.getInstance().send("SettingService", "sync-setting", data);
    }

    @Override
    public void onListened(String service, String action, JSONObject state, JSONObject data) {
        // Each reply action maps to one handler. Device token and sync-setting have only an ack
        // form. Any action string not listed here is ignored without logging.
        switch (action) {

            case "update-notify-config-ack": {
                processNotifyAck(state, data);
                break;
            }

            case "update-notify-config-sync": {
                processNotifySync(state, data);
                break;
            }

            case "update-disturb-config-ack": {
                processDisturbAck(state, data);
                break;
            }

            case "update-disturb-config-sync": {
                processDisturbSync(state, data);
                break;
            }

            case "update-device-token-ack": {
                processDeviceTokenAck(state, data);
                break;
            }

            case "add-top-ack": {
                processAddTopAck(state, data);
                break;
            }

            case "add-top-sync": {
                processAddTopSync(state, data);
                break;
            }

            case "remove-top-ack": {
                processRemoveTopAck(state, data);
                break;
            }

            case "remove-top-sync": {
                processRemoveTopSync(state, data);
                break;
            }

            case "add-mute-ack": {
                processAddMuteAck(state, data);
                break;
            }

            case "add-mute-sync": {
                processAddMuteSync(state, data);
                break;
            }

            case "remove-mute-ack": {
                processRemoveMuteAck(state, data);
                break;
            }

            case "remove-mute-sync": {
                processRemoveMuteSync(state, data);
                break;
            }

            case "sync-setting-ack": {
                processSyncSettingAck(state, data);
                break;
            }
        }
    }

    @Override
    public void onSpeakAck(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onSpeakTimeout(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onContacted(List<String> services) {

    }

    @Override
    public void onFailed(String service, TalkError error) {

    }

    private void processNotifyAck(JSONObject state, JSONObject data) {
        try {
            // If the state has no "code", getInt throws. The catch below logs the error, so
            // listeners get neither a success nor a failure callback.
            int code = state.getInt("code");
            // Only 200 counts as success. Every other code is routed to notifyFailed with the same
            // state.
            if (code == Service.StateOk) {
                final Setting.NotifyConfig notifyConfig = GsonUtil.toBean(data, Setting.NotifyConfig.class);

                // The emptiness check only avoids posting a runnable when no one is registered.
                // Listeners added or removed before the runnable runs still change who is called.
                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are iterated on the UI thread, while add/remove may run on
                            // any caller's thread. The list is copied on write, so changing it
                            // during dispatch leaves the iteration as it began.
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onNotifyConfigUpdated(notifyConfig);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * A sync reply carries no state check, and listeners get the same onNotifyConfigUpdated as for
     * an ack, so they cannot tell a reply to their own update from a sync.
     */
    private void processNotifySync(JSONObject state, JSONObject data) {
        try {
            final Setting.NotifyConfig notifyConfig = GsonUtil.toBean(data, Setting.NotifyConfig.class);

            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onNotifyConfigUpdated(notifyConfig);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * This is the same flow as processNotifyAck but for DisturbConfig. A non-ok code reaches
     * notifyFailed with the unparsed state.
     */
    private void processDisturbAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                final Setting.DisturbConfig disturbConfig = GsonUtil.toBean(data, Setting.DisturbConfig.class);

                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onDisturbConfigUpdated(disturbConfig);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * The sync counterpart of processDisturbAck. It parses the data whatever the state holds and
     * calls onDisturbConfigUpdated.
     */
    private void processDisturbSync(JSONObject state, JSONObject data) {
        try {
            final Setting.DisturbConfig disturbConfig = GsonUtil.toBean(data, Setting.DisturbConfig.class);

            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onDisturbConfigUpdated(disturbConfig);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processDeviceTokenAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // The has check makes a missing key yield "" rather than null. Listeners therefore
                // always receive a non-null string, even when the ack payload carries no token.
                final String deviceToken = data.has("deviceToken") ? data.optString("deviceToken") : "";
                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onDeviceTokenUpdated(deviceToken);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processAddTopAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // topMap and top are passed to listeners exactly as GsonUtil parsed them from the
                // ack data. No merging with earlier state happens here.
                final TopSetting topSetting = GsonUtil.toBean(data, TopSetting.class);
                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onTopSessionAdded(topSetting.topMap, topSetting.top);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Pinned-session changes that arrive as "add-top-sync" reach the same onTopSessionAdded
     * callback as acks of this client's own addTopSession.
     */
    private void processAddTopSync(JSONObject state, JSONObject data) {
        try {
            final TopSetting topSetting = GsonUtil.toBean(data, TopSetting.class);
            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onTopSessionAdded(topSetting.topMap, topSetting.top);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processRemoveTopAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                final TopSetting topSetting = GsonUtil.toBean(data, TopSetting.class);

                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onTopSessionRemoved(topSetting.topMap, topSetting.top);
                            }
                        }
                    });
                }

            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Like processAddTopSync, but it calls onTopSessionRemoved with the parsed map and id.
     */
    private void processRemoveTopSync(JSONObject state, JSONObject data) {
        try {
            final TopSetting topSetting = GsonUtil.toBean(data, TopSetting.class);
            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onTopSessionRemoved(topSetting.topMap, topSetting.top);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processAddMuteAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                final MuteSetting muteSetting = GsonUtil.toBean(data, MuteSetting.class);

                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onMuteSessionAdded(muteSetting.muteMap, muteSetting.mute);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Mute changes that arrive as a sync go to onMuteSessionAdded without any state check, in the
     * same way as pinned sessions.
     */
    private void processAddMuteSync(JSONObject state, JSONObject data) {
        try {
            final MuteSetting muteSetting = GsonUtil.toBean(data, MuteSetting.class);
            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onMuteSessionAdded(muteSetting.muteMap, muteSetting.mute);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processRemoveMuteAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                final MuteSetting muteSetting = GsonUtil.toBean(data, MuteSetting.class);

                if (!this.settingListeners.isEmpty()) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                                listener.onMuteSessionRemoved(muteSetting.muteMap, muteSetting.mute);
                            }
                        }
                    });
                }
            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processRemoveMuteSync(JSONObject state, JSONObject data) {
        try {
            final MuteSetting muteSetting = GsonUtil.toBean(data, MuteSetting.class);
            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onMuteSessionRemoved(muteSetting.muteMap, muteSetting.mute);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    private void processSyncSettingAck(JSONObject state, JSONObject data) {
        try {
            int code = state.getInt("code");
            if (code == Service.StateOk) {
                // The reply wraps the setting together with its own updateTime. Both fields are
                // read below: setting decides what is stored, and updateTime goes to the
                // listeners.
                final SettingData settingData = GsonUtil.toBean(data, SettingData.class);
                // 如果服务器上当前没有配置，则获取本地SP存储的配置（可能json为null）
                Setting setting = settingData.setting;
                // When the server sends no setting, the local copy is used and SpUtil is not
                // written. When it sends one, that setting replaces the stored JSON, so later
                // calls to getSetting and syncSetting see it and its updateTime.
                if (null == setting) {
                    LogUtil.i(TAG, "服务器没有最新设置，获取本地设置信息-----");
                    setting = GsonUtil.toBean(SpUtil.getSetting(), Setting.class);
                } else {
                    //更新本地SP存储
                    SpUtil.setSetting(GsonUtil.toJson(setting));
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and setting is reassigned above.
                final Setting finalSetting = setting;

                // Unlike the other handlers, this one posts without checking the list for
                // emptiness. With no listeners the loop simply runs zero times.
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            // The time passed is settingData.updateTime from the reply, even when
                            // finalSetting came from local storage because the server sent no
                            // setting.
                            listener.onSettingSynced(finalSetting, settingData.updateTime);
                        }
                    }
                });

            } else {
                // 错误
                this.notifyFailed(state);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * This is the shared failure path for every ack handler. Each listener gets its own new
     * CubeError built from the same code and desc.
     */
    private void notifyFailed(JSONObject state) {
        try {
            // A state without "code" makes getInt throw, so the error is only logged and no
            // listener hears of the failure.
            int code = state.getInt("code");
            // A state without "desc" gives an empty one.
            String desc = state.optString("desc");
            if (!this.settingListeners.isEmpty()) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (SettingListener listener : SettingServiceImpl.this.settingListeners) {
                            listener.onSettingFailed(new CubeError(code, desc));
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }
}
