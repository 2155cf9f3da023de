/*
 * Runs the user session over a shared connection: login, logout, profile updates, online-device
 * queries and the server messages that go with them. A login goes through the private synchronized
 * login, which arms a timeout and checks network, license and connection in turn. It then either
 * sends the login request or parks a continuation in task, which onContacted or onLicenseUpdated
 * runs later. Replies come back through onListened, which dispatches by action name to the process
 * handlers; these update session state, persisted settings and device lists, then post listener
 * callbacks to the UI thread through UIHandler. While loginTimeoutTask is set, new login calls are
 * ignored; the handlers that end an attempt clear it through releaseLoginTimer, and the timeout
 * clears it if nothing else does first.
 */
package cube.impl.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import cube.core.CubeService;
import cube.core.EngineRoot;
import cube.core.manager.LoginListener;
import cube.core.manager.LoginManager;
import cube.data.api.ApiFactory;
import cube.data.db.RoomDatabaseHelper;
import cube.data.model.reponse.LoginData;
import cube.data.model.reponse.LoginSyncData;
import cube.data.model.reponse.LoginoutSyncData;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.impl.connection.Service;
import cube.impl.license.CubeLicense;
import cube.impl.license.LicenseListener;
import cube.impl.license.LicenseService;
import cube.service.CubeEngine;
import cube.service.common.CubeCallback;
import cube.service.common.CubeState;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.common.model.DeviceInfo;
import cube.service.common.model.Version;
import cube.service.user.UserListener;
import cube.service.user.UserService;
import cube.service.user.UserState;
import cube.service.user.model.Location;
import cube.service.user.model.User;
import cube.utils.EmptyUtil;
import cube.utils.GsonUtil;
import cube.utils.Network;
import cube.utils.SpUtil;
import cube.utils.ThreadUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.TalkError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as connection listener, license listener and public user service at once, so its state is
 * touched from caller threads, connection callbacks, scheduled tasks and the UI thread. start must
 * run before a login, or connection and license events never come back here.
 */
public class UserServiceImpl implements UserService, CubeService, LicenseListener, ConnectionListener {

    /**
     * Also the service name this object registers, sends and checks its connection under with
     * ConnectionService.
     */
    private final static String TAG = "UserService";

    /**
     * Used only to ask about network state: whether a network is present before login, and the
     * network type sent with it.
     */
    private Context mContext = null;

    /**
     * When true, a successful login-ack skips UserListener.onLogin; the LoginManager listeners are
     * still called. Each private login call overwrites it with its own argument, so autoLogin
     * attempts run with it true and user-started ones with it false. It is volatile because it is
     * read inside a runnable on the UI thread.
     */
    private volatile boolean mAutoRetryLogin = false;

    /**
     * Time in milliseconds, 16 * 1000 = 16000, from the start of an attempt until LoginTimeoutTask
     * fails it.
     */
    private long loginTimeout = 16 * 1000;
    /**
     * Lower bound in milliseconds on the delay before a server-requested license update runs; see
     * processLicense.
     */
    private static long MIN_WAIT_TIME = 6000;//6s
    private static long MIN_WAIT_SPACE = 1000;//1s

    // 等待授权更新或连接完成后继续登录的任务
    private volatile Runnable task = null;
    private Runnable afterLoginDo = null;
    /**
     * Holds the license update that processLicense has scheduled. While it is non-null, further
     * license messages schedule nothing, so several pushes close together lead to one update. The
     * runnable clears the field as its first step.
     */
    @VisibleForTesting
    public Runnable updateLicense = null;

    /**
     * Single slot for the pending queryOnlineDevice result. The ack handler calls it once and then
     * clears it.
     */
    @VisibleForTesting
    public CubeCallback<List<DeviceInfo>> onlineDevicesCallback = null;
    @VisibleForTesting
    public CubeCallback<DeviceInfo> deviceCallback = null;

    /**
     * A copy-on-write list, so the UI-thread loops below can iterate while other threads add or
     * remove listeners without a ConcurrentModificationException.
     */
    @VisibleForTesting
    public List<UserListener> userListeners = new CopyOnWriteArrayList<>();
    /**
     * Last known online devices, each tagged with the account's cubeId. The sync handlers replace
     * the list object outright, while login-ack clears and refills it in place.
     */
    @VisibleForTesting
    public List<DeviceInfo> onlineDevices = new ArrayList<>();
    /**
     * Device this account logged in from, as reported by the last login-ack or login-sync, with
     * the cubeId set on it.
     */
    private DeviceInfo loginDevice = null;

    // 授权监听器
    @VisibleForTesting
    public LicenseUpdateListener licenseUpdateListener = null;

    // 登录超时任务
    @VisibleForTesting
    public LoginTimeoutTask loginTimeoutTask = null;
    /**
     * Login User object
     */
    private User loginUser;

    /**
     * Started and stopped together with this service in start and stop.
     */
    private UserListenerRecord listenerRecord = new UserListenerRecord();


    /**
     * Only keeps the context; registration with other services is left to start.
     */
    public UserServiceImpl(Context context) {
        mContext = context;
        LogUtil.i(TAG + ":new");
    }

    @Override
    public void updateLicense(CubeLicense license) {

    }

    /**
     * Registers for connection events under TAG and for license events, and takes the engine
     * instance as the license update listener. All three must be in place, or the continuations
     * parked in task are never resumed.
     */
    @Override
    public void start() {
        ConnectionService.getInstance().addConnectionListener(TAG, this);
        LicenseService.getInstance().addLicenseListener(this);
        setLicenseUpdateListener((LicenseUpdateListener) CubeEngine.getInstance());
        listenerRecord.start();
    }

    /**
     * Undoes start in reverse. Afterwards license updates are no longer forwarded, because
     * onLicenseUpdated checks licenseUpdateListener for null.
     */
    @Override
    public void stop() {
        ConnectionService.getInstance().removeConnectionListener(TAG, this);
        LicenseService.getInstance().removeLicenseListener(this);
        licenseUpdateListener = null;
        listenerRecord.stop();
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per event.
     */
    @Override
    public void addUserListener(UserListener listener) {
        if (null != listener && !userListeners.contains(listener)) {
            userListeners.add(listener);
        }
    }

    /**
     * Null is ignored. Removing a listener that is not registered leaves the list unchanged.
     */
    @Override
    public void removeUserListener(UserListener listener) {
        if (null != listener) {
            userListeners.remove(listener);
        }
    }

    /**
     * 设置授权状态监听器
     */
    public void setLicenseUpdateListener(LicenseUpdateListener licenseUpdateListener) {
        this.licenseUpdateListener = licenseUpdateListener;
    }

    /**
     * Uses the cubeId as the display name. For example, login("u1", "t") behaves like login("u1",
     * "t", "u1").
     */
    public void login(@NonNull String cubeId, @NonNull String cubeToken) {
        login(cubeId, cubeToken, cubeId);
    }

    /**
     * Public entry for a user-started login. It validates the input, then hands over to the
     * synchronized private login with autoRetryLogin false, so listeners get onLogin on success.
     */
    public void login(@NonNull String cubeId, @NonNull String cubeToken, String displayName) {
        LogUtil.i("UserService-->login: start");

        // An empty id or token is a caller error and throws at once, before any state is touched.
        // The message reports only whether the token is empty, not its value.
        if (TextUtils.isEmpty(cubeId) || TextUtils.isEmpty(cubeToken)) {
            throw new RuntimeException("login: params is has empty values! cubeId:" + cubeId + " cubeToken empty:" + TextUtils.isEmpty(cubeToken));
        }

        // A null or empty display name falls back to the cubeId.
        if (TextUtils.isEmpty(displayName)) {
            displayName = cubeId;
        }

        // While the session is in LoginProgress, the call returns without starting a second
        // attempt. That state is set only after the network check in the private login.
        UserState accountState = CubeEngine.getInstance().getSession().userState;
        if (accountState == UserState.LoginProgress) {
            return;
        }

        login(cubeId, cubeToken, displayName, false);
        LogUtil.i("UserService-->login: end");
    }

    /**
     * Runs one step of a login attempt. When the license or the connection is not ready, it stores
     * a continuation in task that releases the timer and calls this method again. The
     * onLicenseUpdated or onContacted callback then runs it, so the checks repeat from the top on
     * the next pass. Because it is synchronized, two threads cannot both pass the loginTimeoutTask
     * guard and arm two timers.
     */
    private synchronized void login(String cubeId, String cubeToken, String displayName, boolean autoRetryLogin) {
        // A non-null timer means an attempt is in flight, and this call is dropped. This holds
        // even for autoLogin calls, so a reconnect during a user login does not start a second
        // attempt.
        if (null != loginTimeoutTask) {
            LogUtil.i("loginTimeoutTask is not null:cubeId:" + cubeId + "---displayName:" + displayName + "---autoRetryLogin:" + autoRetryLogin);
            return;
        }
        mAutoRetryLogin = autoRetryLogin;

        // A fresh User object each attempt. It becomes the session user and is what failure
        // callbacks report, until login-ack replaces it with the server's user.
        loginUser = new User();
        loginUser.cubeId = cubeId;
        loginUser.displayName = displayName;

        LogUtil.i("login:cubeId:" + cubeId + " ---displayName:" + displayName + " ---autoRetryLogin:" + autoRetryLogin);

        // The timer is armed before any check. Every early return that ends the attempt must call
        // releaseLoginTimer, or later logins would be ignored until the timer fires.
        loginTimeoutTask = new LoginTimeoutTask();
        ThreadUtil.schedule(loginTimeoutTask, loginTimeout);

        CubeEngine.getInstance().getSession().user = loginUser;
        // Persists id, name and token before the request is sent. autoLogin and logout later read
        // them back from SpUtil.
        SpUtil.initUser(cubeId, displayName, cubeToken);

        // 如果账号对应的数据库发生变化，需要更新数据库
        if (RoomDatabaseHelper.getInstance().isDBChanged(cubeId)) {
            RoomDatabaseHelper.getInstance().updateDB();
        }

        // 判断当前网络是否正常
        if (!Network.isConnectedOrConnecting(mContext)) {
            LogUtil.i("无网络处理");
            // Without a network the attempt ends at once: the failure is reported and the timer is
            // released, so a later login is accepted.
            this.failedNotify(CubeErrorCode.NetworkNotReachable.code, "NetworkNotReachable", loginUser);
            releaseLoginTimer();
            return;
        }

        // From here on, the public login refuses new attempts until a failure, timeout or ack
        // changes the state.
        CubeEngine.getInstance().getSession().userState = UserState.LoginProgress;

        // 判断当前证书是否需要更新
        if (LicenseService.getInstance().needUpdateLicense()) {
            // If a continuation is already waiting, no new one is made and no new license check is
            // sent. This attempt then stays pending until the continuation runs or the timer
            // fires.
            LogUtil.i("授权需要更新-->更新授权-->登录:" + (task == null));
            if (task == null) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        releaseLoginTimer();
                        task = null;
                        LogUtil.i("LicenseService back to login");
                        login(cubeId, cubeToken, displayName, false);
                    }
                };
                // The outcome comes back through onLicenseUpdated, which runs task, or
                // onLicenseFailed, which drops it. The login timer keeps running during the wait,
                // so a slow license check still ends in RegisterTimeout.
                LicenseService.getInstance().checkLicenseUpdate(cubeToken);
            } else {
                LogUtil.i("License need update, but task is not null");
            }
            return;
        }
        // 判断证书是否过期--过期退出并提示用户
        if (LicenseService.getInstance().isInit() && LicenseService.getInstance().isLicenseOutDate()) {
            // Checked only once LicenseService is initialised. An outdated license fails the
            // attempt and frees the timer.
            LogUtil.i("LicenseOutDate");
            failedNotify(CubeErrorCode.LicenseOutDate.code, "LicenseOutDate", loginUser);
            releaseLoginTimer();
            return;
        }

        // 判断连接是否成功
        if (!ConnectionService.getInstance().isConnected(TAG)) {
            LogUtil.i("账号服务未连接-->连接-->登录" + (task == null));
            // Unlike the license branch, connect is called even when a continuation already
            // exists. Only the first continuation is kept, with its own arguments.
            if (task == null) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        releaseLoginTimer();
                        task = null;
                        LogUtil.i("ConnectionService back to login");
                        login(cubeId, cubeToken, displayName, false);
                    }
                };
            }
            ConnectionService.getInstance().connect();
            return;
        }

        // All checks passed; the result arrives later as a login-ack through onListened.
        sendLoginAction(cubeId, cubeToken, displayName);
    }

    /**
     * Builds the login request with id, display name, token, client version, network type and the
     * engine's device info as JSON. A JSONException while building is only logged, and whatever
     * was put so far is still sent.
     */
    private void sendLoginAction(String cubeId, String cubeToken, String displayName) {
        LogUtil.i("sendLoginAction to login");

        JSONObject param = new JSONObject();
        try {
            param.put("cubeId", cubeId);
            param.put("displayName", displayName);
            param.put("token", cubeToken);
            param.put("version", Version.getDescription());
            param.put("nettype", Network.getNetworkType(mContext).value);
            param.put("device", GsonUtil.toJSONObject(CubeEngine.getInstance().getDeviceInfo()));
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ConnectionService.getInstance().send(TAG, "login", param);
    }

    /**
     * Reports a failed attempt. When listeners exist, the LoginFailed state is set inside the
     * posted runnable, so it changes only when the UI thread runs it and not when this method
     * returns.
     */
    private void failedNotify(final int code, final String desc, final User user) {
        // With no listeners, nothing is posted and userState is switched to LoginFailed at once.
        if (userListeners.isEmpty()) {
            CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
            return;
        }
        // Listeners are called on the UI thread in registration order, each with its own CubeError
        // carrying the given code and description.
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
                for (int i = 0; i < userListeners.size(); i++) {
                    userListeners.get(i).onUserFailed(new CubeError(code, desc), user);
                }
            }
        });
    }

    /**
     * Sends logout and updates local state at once, without waiting for the ack: session state
     * becomes None and the engine becomes PAUSE. The stored user, license data and connection are
     * torn down later, by release, when logout-ack arrives.
     */
    public void logout() {
        LogUtil.i("UserService-->logout: start");

        JSONObject param = new JSONObject();
        try {

            // With no logged-in user the request goes out without a cubeId, carrying only the
            // stored token and the version.
            if (loginUser != null) {
                param.put("cubeId", loginUser.cubeId);
            }

            param.put("token", SpUtil.getCubeToken());
            param.put("version", Version.getDescription());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ConnectionService.getInstance().send(TAG, "logout", param);
        CubeEngine.getInstance().getSession().userState = UserState.None;

        ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.PAUSE);
        // UserListener.onLogout gets the session and whatever loginUser holds when the UI thread
        // runs this. Every LoginManager listener is notified afterwards.
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < userListeners.size(); i++) {
                    userListeners.get(i).onLogout(CubeEngine.getInstance().getSession(), loginUser);
                }

                List<LoginListener> loginListeners = LoginManager.getInstance().getListeners();
                for (LoginListener listener : loginListeners) {
                    listener.onLogout();
                }
            }
        });

        LogUtil.i("UserService-->logout: end");
    }

    /**
     * Fire-and-forget profile update. The server's reply arrives as update-ack and is reported
     * through onUserUpdated or onUserFailed.
     */
    public void update(User user) {
        JSONObject param = new JSONObject();
        try {
            param.put("user", GsonUtil.toJSONObject(user));
            param.put("token", SpUtil.getCubeToken());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ConnectionService.getInstance().send(TAG, "update", param);
    }

    /**
     * Ends the session after logout-ack. It forgets the user and the persisted account, and resets
     * the license update time and server so the next login checks the license again. Last, it
     * cancels the login timer, disconnects and releases every scheduled task.
     */
    private void release() {
        loginUser = null;
        SpUtil.removeUser();
        // 退出--清空上次更新请求的时间--下次再登录到时候接着更新
        SpUtil.setLicenseUpdateTime(0l);
        // Drops the license server saved by processLicense.
        SpUtil.removeLicenseServer();
        releaseLoginTimer();
        // Disconnecting comes before releasing schedules, so no timer is left to fire once the
        // connection is gone.
        ConnectionService.getInstance().disConnected();
        ThreadUtil.releaseSchedules();
    }

    /**
     * Sends the device location for the given IP. The lookup may do network I/O, so it runs on a
     * worker from ThreadUtil.request and not on the caller's thread.
     */
    @VisibleForTesting
    public void uploadLocation(final String ip) {
        LogUtil.i("ip:" + ip);

        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts from the cached location and queries the location server only when
                    // needed.
                    Location location = GsonUtil.toBean(SpUtil.getLocation(), Location.class);

                    // A new lookup runs when the IP has changed or when the cached country, city
                    // or ip is null. Otherwise the cached location is reused.
                    if (SpUtil.isIPChanged(ip) || location.country == null || location.city == null || location.ip == null) {
                        JSONObject reply = new JSONObject(getLocation(ip));
                        // Only a reply with code 0 replaces the cache. A reply without "code",
                        // such as the "{}" from getLocation, keeps the cached location.
                        if (reply.has("code") && reply.getInt("code") == 0) {
                            JSONObject data;
                            if (reply.has("data")) {
                                data = reply.getJSONObject("data");
                            } else {
                                data = new JSONObject();
                            }
                            // A success without "data" parses an empty object, so a Location with
                            // empty fields is cached and sent.
                            location = GsonUtil.toBean(data.toString(), Location.class);

                            SpUtil.setLocation(data.toString());
                        }
                    }
                    // A logout that finishes before the worker runs clears loginUser; then nothing
                    // is sent.
                    User user = loginUser;
                    if (location != null && user != null) {
                        JSONObject param = new JSONObject();
                        param.put("name", user.cubeId);
                        param.put("location", GsonUtil.toJSONObject(location));
                        ConnectionService.getInstance().send(TAG, "location", param);
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
            }
        };
        // Returns at once; the upload runs later on a worker thread.
        ThreadUtil.request(uploadTask);
    }

    /**
     * Queries the configured location server for the IP. An empty answer or any exception gives
     * "{}", which uploadLocation parses as a reply with no code and ignores.
     */
    private String getLocation(String ip) {
        try {
            String address = CubeEngine.getInstance().getCubeConfig().getLocationServer();
            String location = ApiFactory.getInstance().queryLocation(ip, address);
            if (TextUtils.isEmpty(location)) {
                return "{}";
            }
            return location;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "{}";
    }

    /**
     * Asks the server which devices of an account are online. Empty input or a null callback is
     * logged and dropped, and the callback is not called.
     */
    public void queryOnlineDevice(String cubeId, CubeCallback<List<DeviceInfo>> callback) {
        if (TextUtils.isEmpty(cubeId) || null == callback) {
            LogUtil.i("cubeId/callback is null/empty");
            return;
        }

        // Only one query can be pending: a second call before the ack replaces the first callback,
        // which is then never called. The same reply serves whichever callback is in the slot.
        onlineDevicesCallback = callback;

        LogUtil.i("cubeId:" + cubeId);

        JSONObject param = new JSONObject();
        try {
            param.put("name", cubeId);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        // The reply arrives as query-device-ack and is handled by processQueryOnlineDeviceAck.
        ConnectionService.getInstance().send(TAG, "query-device", param);
    }

    /**
     * Lookup of a single device by id. Empty input or a null callback is ignored, as in
     * queryOnlineDevice.
     */
    public void queryOnlineDeviceById(String deviceId, CubeCallback<DeviceInfo> callback) {
        if (TextUtils.isEmpty(deviceId) || null == callback) {
            LogUtil.i("deviceId/callback is null/empty");
            return;
        }

        // Same single-slot rule as onlineDevicesCallback, for lookups by device id.
        deviceCallback = callback;

        LogUtil.i("deviceId:" + deviceId);

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        // The reply arrives as query-device-by-id-ack.
        ConnectionService.getInstance().send(TAG, "query-device-by-id", param);
    }

    /**
     * Entry point for every message the connection routes to this service. It picks a handler by
     * action name, and an action not listed here is ignored without logging.
     */
    @Override
    public void onListened(String service, String action, JSONObject state, JSONObject data) {
        switch (action) {
            case "sleep-ack":
                processSleepAck(state, data);
                break;
            case "wakeup-ack":
                processWakeupAck(state, data);
                break;
            case "login-ack":
                processLoginAck(state, data);
                break;
            case "login-sync":
                processLoginSync(state, data);
                break;
            case "logout-ack":
                processLogoutAck(state, data);
                break;
            case "logout-sync":
                processLogoutSync(state, data);
                break;
            case "location-ack":
                processLocationAck(state, data);
                break;
            case "query-device-ack":
                processQueryOnlineDeviceAck(state, data);
                break;
            case "query-device-by-id-ack":
                processQueryOnlineDeviceByIdAck(state, data);
                break;
            case "license":
                processLicense(state, data);
                break;
            case "chb":
                processCHB(state, data);
                break;
            case "update-ack":
                processUpdateAck(state, data);
                break;
            case "update-sync":
                processUpdateSync(state, data);
                break;
        }
    }

    @Override
    public void onSpeakAck(String service, String action, JSONObject state, JSONObject data) {

    }

    @Override
    public void onSpeakTimeout(String service, String action, JSONObject state, JSONObject data) {

    }

    /**
     * The connection came up. A login parked by the not-connected branch resumes through task on a
     * worker thread; with nothing parked, autoLogin may log back in from the stored account.
     */
    @Override
    public void onContacted(List<String> services) {
        LogUtil.i("onContacted:" + services);
        if (task != null){
            ThreadUtil.request(task);
        }else {
            autoLogin();
        }
    }

    /**
     * The connection failed. It ends any attempt: the timer and continuation are cleared, so a new
     * login is accepted, and listeners get code 0 with loginUser.
     */
    @Override
    public void onFailed(String service, TalkError error) {
        releaseLoginTimer();
        task = null;
        CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                if (userListeners.size() > 0) {
                    for (int i = 0; i < userListeners.size(); i++) {
                        userListeners.get(i).onUserFailed(new CubeError(0, "服务出错"), loginUser);
                    }
                }
            }
        });
    }

    private void processSleepAck(JSONObject state, JSONObject data) {
        LogUtil.i(state.toString());
    }

    private void processWakeupAck(JSONObject state, JSONObject data) {
        LogUtil.i(state.toString());
    }

    /**
     * Another device of this account has logged in. loginDevice and onlineDevices are replaced
     * with the pushed data, all tagged with the pushed name, and listeners get onDeviceOnline on
     * the UI thread. Null data is ignored.
     */
    private void processLoginSync(JSONObject state, JSONObject data) {
        if (data != null) {
            LoginSyncData syncData = GsonUtil.toBean(data, LoginSyncData.class);
            String cubeId = syncData.getDevice().getName();
            loginDevice = syncData.getDevice().getFromDevice();
            loginDevice.setCubeId(cubeId);
            // The list object itself is replaced, so a reference a listener kept from an earlier
            // callback is not updated.
            onlineDevices = syncData.getDevice().getOnlineDevices();
            for (int i = 0; i < onlineDevices.size(); i++) {
                onlineDevices.get(i).setCubeId(cubeId);
            }
            LogUtil.d("===登录同步的---" + data);
            LogUtil.i("===通知App有设备登录:" + onlineDevices + "  登录过的设备:" + syncData.getUser().getDevices());
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    if (userListeners.size() > 0) {
                        for (int i = 0; i < userListeners.size(); i++) {
                            userListeners.get(i).onDeviceOnline(loginDevice, onlineDevices, loginUser);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ends the login attempt. Either way the timer is cleared first, so a new login is possible
     * afterwards. A success stores the user, devices and server settings and moves the engine to
     * READY. A failure reports the code and moves the engine to PAUSE.
     */
    private void processLoginAck(JSONObject state, JSONObject data) {
        try {
            releaseLoginTimer();

            // A null state counts as code 0, and the data must also be non-null for the success
            // branch.
            int stateCode = (state == null) ? 0 : state.getInt("code");
            if (stateCode == Service.StateOk && data != null) {
                LogUtil.json(data);

                LoginData loginData = GsonUtil.toBean(data.toString(), LoginData.class);

                LoginData.Devices devices = loginData.device;
                // From here on, loginUser is the user object the server sent, not the one built
                // when the attempt started.
                loginUser = loginData.user;
                CubeEngine.getInstance().getSession().userState = UserState.LoginSucceed;

                // 如果存在在线设备信息就更新
                if (devices != null && devices.fromDevice != null && devices.onlineDevices != null) {
                    // The online list is replaced only when the ack names a from-device and an
                    // online list. Without them, the previous devices are kept.
                    onlineDevices.clear();
                    // For example, an ack whose device name is null tags every device with the
                    // cubeId of the session user set at login.
                    String cubeId = devices.name != null ? devices.name : CubeEngine.getInstance().getSession().user.cubeId;
                    loginDevice = GsonUtil.toBean(devices.fromDevice, DeviceInfo.class);
                    loginDevice.setCubeId(cubeId);

                    for (DeviceInfo deviceInfo : devices.onlineDevices) {
                        deviceInfo.setCubeId(cubeId);
                        onlineDevices.add(deviceInfo);
                    }
                }

                if (loginData.tag != null) {
                    LogUtil.i("tag:" + loginData.tag);

                    SpUtil.setTag(loginData.tag);
                }

                // Tag and ICE servers are saved only when present, so earlier values are kept
                // otherwise. The message token and timestamp are always written, even when null.
                String ice = loginData.ICEServers;
                if (ice != null) {
                    SpUtil.setICEServer(ice);
                }
                SpUtil.setMsgToken(loginData.msgToken);
                SpUtil.setLastLoginTimestamp(loginData.timestamp);

                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.READY);
                // Both loops run on the UI thread. LoginManager listeners get the raw ack data on
                // every success, including automatic re-logins.
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        // mAutoRetryLogin is read when the UI thread runs this, so it reflects the
                        // attempt in progress at that moment.
                        if (userListeners.size() > 0 && !mAutoRetryLogin) {
                            for (int i = 0; i < userListeners.size(); i++) {
                                userListeners.get(i).onLogin(CubeEngine.getInstance().getSession(), loginUser);
                            }
                        }

                        List<LoginListener> loginListeners = LoginManager.getInstance().getListeners();
                        for (LoginListener listener : loginListeners) {
                            listener.onLogin(data);
                        }
                    }
                });

                // The location upload is started only when the ack carries an "ip" field.
                if (data.has("ip")) {
                    uploadLocation(data.getString("ip"));
                }

                LogUtil.i("stateCode:" + stateCode + " = " + loginData.version + " device:" + loginData.device);
            } else {
                // The failure state is set here and set again inside the runnable, so it holds
                // both now and when listeners run. The CubeError carries the server code and a
                // null description.
                CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
                final CubeError error = new CubeError(stateCode, null);
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
                        for (int i = 0; i < userListeners.size(); i++) {
                            userListeners.get(i).onUserFailed(error, loginUser);
                        }
                    }
                });
                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.PAUSE);
                LogUtil.e("login failed, code: " + stateCode + "desc: " + state);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Another device of this account has logged out. The stored online list is replaced with the
     * pushed list, tagged with the pushed name. Listeners get onDeviceOffline only when the
     * logged-out device is known and at least one device is still online.
     */
    private void processLogoutSync(JSONObject state, JSONObject data) {
        if (data != null) {
            LoginoutSyncData syncData = GsonUtil.toBean(data, LoginoutSyncData.class);
            String cubeId = syncData.getFromDevice().getName();
            // The old list is cleared before it is replaced, so callers still holding that object
            // see it empty.
            onlineDevices.clear();
            final DeviceInfo logoutDevice = syncData.getFromDevice().getFromDevice();
            if (logoutDevice != null) {
                logoutDevice.setCubeId(cubeId);
            }
            onlineDevices = syncData.getFromDevice().getOnlineDevices();
            for (int i = 0; i < onlineDevices.size(); i++) {
                onlineDevices.get(i).setCubeId(cubeId);
            }

            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    if (logoutDevice != null && onlineDevices.size() > 0 && userListeners.size() > 0) {
                        for (int i = 0; i < userListeners.size(); i++) {
                            userListeners.get(i).onDeviceOffline(logoutDevice, onlineDevices, loginUser);
                        }
                    }
                }
            });
        }
    }

    /**
     * The server has acknowledged logout; release clears the local session and disconnects.
     */
    private void processLogoutAck(JSONObject state, JSONObject data) {
        LogUtil.i(state.toString());
        release();
    }

    private void processLocationAck(JSONObject state, JSONObject data) {
        LogUtil.i(state.toString());
    }

    /**
     * Completes queryOnlineDevice. On success each entry is tagged with the name from the reply
     * and handed over as one list. On any other code, onFailed gets code 0. If a success reply
     * lacks data or onlineDevices, the callback is not called and stays pending.
     */
    private void processQueryOnlineDeviceAck(JSONObject state, JSONObject data) {
        try {
            // A null state or a missing "code" counts as 0.
            int code = (state == null || !state.has("code")) ? 0 : state.getInt("code");
            if (code == Service.StateOk) {
                LogUtil.json(data);

                if (data != null) {
                    JSONObject device = data.getJSONObject("device");

                    String cubeId = null;

                    if (device.has("name")) {
                        cubeId = device.getString("name");
                    }


                    if (device.has("onlineDevices")) {
                        JSONArray array = device.getJSONArray("onlineDevices");

                        if (null != array) {
                            final List<DeviceInfo> devices = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                final DeviceInfo deviceInfo = GsonUtil.toBean(array.getJSONObject(i), DeviceInfo.class);
                                deviceInfo.setCubeId(cubeId);
                                devices.add(deviceInfo);
                            }

                            // The slot is checked here and again on the UI thread, since the
                            // callback can be used up before the posted runnable runs. It is
                            // cleared after the first call, so each callback gets one result.
                            if (null != onlineDevicesCallback)
                                UIHandler.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != onlineDevicesCallback) {
                                            onlineDevicesCallback.onSucceed(devices);
                                            onlineDevicesCallback = null;
                                        }
                                    }
                                });
                        }
                    }
                }
            } else {
                // The failure callback does not carry the server's code; it is only logged.
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onlineDevicesCallback) {
                            onlineDevicesCallback.onFailed(new CubeError(0, "QueryOnlineDevice error"));
                            onlineDevicesCallback = null;
                        }
                    }
                });
                LogUtil.i(String.valueOf(state));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Completes queryOnlineDeviceById with the same single-slot and one-shot rules. Unlike the
     * list query, the returned device gets no cubeId set. A null data on success leaves the
     * callback pending.
     */
    private void processQueryOnlineDeviceByIdAck(JSONObject state, JSONObject data) {
        try {
            int code = (state == null || !state.has("code")) ? 0 : state.getInt("code");
            if (code == Service.StateOk) {
                LogUtil.json(data);

                if (data != null) {
                    final DeviceInfo device = GsonUtil.toBean(data.getJSONObject("device"), DeviceInfo.class);

                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            if (null != deviceCallback) {
                                deviceCallback.onSucceed(device);
                                deviceCallback = null;
                            }
                        }
                    });
                }
            } else {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        if (null != deviceCallback) {
                            deviceCallback.onFailed(new CubeError(0, "processQueryOnlineDeviceByIdAck error"));
                            deviceCallback = null;
                        }
                    }
                });
                LogUtil.i(String.valueOf(state));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The server asks for a license update. The server address, if present, is saved. The update
     * itself runs after at least MIN_WAIT_TIME: it installs the pushed license string, or, when
     * none is sent, re-checks the license with the stored token. Its result comes back through
     * onLicenseUpdated or onLicenseFailed.
     */
    private void processLicense(JSONObject state, JSONObject data) {
        try {
            long wait = 0;
            // data is read without a null check; a message without data would throw a
            // NullPointerException, which the JSONException catch does not handle.
            if (data.has("server")) {
                LogUtil.i("updateServer" + data.getString("server"));
                SpUtil.setLicenseServer(data.getString("server"));
            }
            if (data.has("wait")) {
                wait = data.getLong("wait");
            }
            final String licenseStr = data.has("license") ? data.getString("license") : null;
            // Only one update is scheduled at a time. Later messages that arrive while it waits
            // are dropped, including their license string and wait time.
            if (updateLicense == null) {
                updateLicense =  new Runnable() {
                    @Override
                    public void run() {
                        updateLicense = null;
                        // Marks the next login as automatic. The login that follows overwrites
                        // this flag with its own argument.
                        mAutoRetryLogin = true;
                        if (licenseStr != null) {
                            LogUtil.i("processLicense update:" + licenseStr);
                            LicenseService.getInstance().updateLicense(licenseStr);
                        } else {
                            LicenseService.getInstance().checkLicenseUpdate(SpUtil.getCubeToken());
                        }
                    }
                };
                // wait 小于最小等待时间时，使用最小等待时间
                ThreadUtil.schedule(updateLicense, wait < MIN_WAIT_TIME ? MIN_WAIT_TIME : wait);
            }

        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Result of update. Success parses the user from data and passes it to onUserUpdated. Failure
     * passes the server's code and description to onUserFailed with a null user. A null state
     * counts as code 0.
     */
    private void processUpdateAck(JSONObject state, JSONObject data) {
        try {
            final int stateCode = (state == null) ? 0 : state.getInt("code");
            // A missing "desc" is taken as empty.
            final String stateDesc = (state == null) ? "" : state.optString("desc");
            if (stateCode == Service.StateOk) {
                // 解析接收到的消息实体
                final User user = GsonUtil.toBean(data, User.class);

                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        if (userListeners != null && userListeners.size() > 0) {
                            for (UserListener userListener : userListeners) {
                                userListener.onUserUpdated(user);
                            }
                        }
                    }
                });
            } else {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        if (userListeners != null && userListeners.size() > 0) {
                            for (UserListener userListener : userListeners) {
                                userListener.onUserFailed(new CubeError(stateCode, stateDesc), null);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The server pushed a profile change. It is reported like a successful update-ack. Any
     * exception, including one while parsing, is logged and the push is dropped.
     */
    private void processUpdateSync(JSONObject state, JSONObject data) {
        try {
            // data may be null here; whatever GsonUtil returns for it is passed on unchecked.
            final User user = GsonUtil.toBean(data, User.class);

            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    if (userListeners != null && userListeners.size() > 0) {
                        for (UserListener userListener : userListeners) {
                            userListener.onUserUpdated(user);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Answers each chb message with a chb-ack carrying StateOk and a fixed description, whatever
     * the message contains.
     */
    private void processCHB(JSONObject state, JSONObject data) {
        JSONObject param = new JSONObject();
        try {
            param.put("code", Service.StateOk);
            param.put("desc", "im online");
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        ConnectionService.getInstance().send(TAG, "chb-ack", param);
    }

    /**
     * The license was installed or refreshed. The engine is told first, when a listener and a
     * license exist. Then a login parked on the license resumes, or, with none parked, autoLogin
     * may log in again.
     */
    @Override
    public void onLicenseUpdated(CubeLicense license) {
        LogUtil.i("onLicenseUpdated:" + license);
        if (licenseUpdateListener != null && license != null) {
            licenseUpdateListener.onLicenseUpdated(license);
        }

        // 证书更新成功之后，检测有没有待执行的登录任务
        if (task != null) {
            // The continuation runs on a worker thread; it clears the timer and task itself before
            // calling login again.
            ThreadUtil.request(task);
        } else {
            autoLogin();
        }
    }

    /**
     * The license step failed. Any pending login is dropped with its timer, the session becomes
     * LoginFailed, and listeners get the license error with loginUser.
     */
    @Override
    public void onLicenseFailed(CubeError error) {
        LogUtil.e(error.code + " " + error.desc);
        releaseLoginTimer();
        task = null;
        CubeEngine.getInstance().getSession().userState = UserState.LoginFailed;
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < userListeners.size(); i++) {
                    userListeners.get(i).onUserFailed(error, loginUser);
                }
            }
        });
    }

    /**
     * Fires loginTimeout ms after the attempt starts unless releaseLoginTimer cancels it first. It
     * clears itself and any pending continuation so that a new login is accepted and starts afresh.
     */
    private class LoginTimeoutTask implements Runnable {
        @Override
        public void run() {
            LogUtil.w("Login timeout");

            // The timer is cleared first, so a login started from a listener callback is accepted.
            releaseLoginTimer();
            task = null;

            // The failure goes through failedNotify, which sets LoginFailed. The engine goes back
            // to START, unlike the PAUSE set when login-ack fails.
            failedNotify(CubeErrorCode.RegisterTimeout.code, "RegisterTimeout", loginUser);
            ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.START);
        }
    }

    /**
     * Safe to call more than once: it cancels only when a timer exists. Setting the field to null
     * is what reopens the guard in login.
     */
    private void releaseLoginTimer() {
        if (null != loginTimeoutTask) {
            LogUtil.i("releaseLoginTimer");
            ThreadUtil.cancelSchedule(loginTimeoutTask);
            loginTimeoutTask = null;
        }
    }

    /**
     * Logs back in with the stored account when the config asks to stay online. It runs only when
     * a user was stored and both the stored id and token are non-empty. Otherwise it does nothing.
     */
    public void autoLogin() {
        LogUtil.i("autoLogin:" + CubeEngine.getInstance().getCubeConfig().isAlwaysOnline());
        // 判断是否需要自动重连 && 账号数据是否存在
        if (CubeEngine.getInstance().getCubeConfig().isAlwaysOnline() && SpUtil.isInitUser()) {
            // 获取账号数据
            String cubeId = SpUtil.getCubeId();
            // Read from SpUtil, where login stored them and where release removes them after
            // logout-ack.
            String cubeToken = SpUtil.getCubeToken();
            String displayName = SpUtil.getDisplayName();
            if (EmptyUtil.isAllNonEmpty(cubeId, cubeToken)) {
                // 自动重连
                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.START);
                // The state is reset to None before the attempt, and login sets LoginProgress
                // again once the network check passes.
                CubeEngine.getInstance().getSession().userState = UserState.None;
                // Passes autoRetryLogin true, so a successful re-login does not call
                // UserListener.onLogin. If an attempt is already in flight, the call is dropped by
                // the timer guard.
                login(cubeId, cubeToken, displayName, true);
            }
        }
    }
}
