/*
 * Serves as the engine's entry point: startup keeps the application context, writes the CubeConfig
 * into SpUtil, sets up logging, registers the network receiver and builds the modules, while
 * shutdown takes those pieces down and reports back. Feature services are created by reflection
 * from a map of interface class to implementation class, stored in servicesMap, started when
 * created and given each license update. Config, session, license, listeners and state are static
 * and so shared by every EngineRoot, while the started flags and both service maps belong to one
 * instance. Listener callbacks are posted through UIHandler, not called on the caller's thread.
 */
package cube.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cube.core.manager.LifecycleManager;
import cube.core.manager.ServiceManager;
import cube.core.utils.Utils;
import cube.data.api.ApiManager;
import cube.impl.connection.ConnectionService;
import cube.impl.license.CubeLicense;
import cube.impl.license.LicenseService;
import cube.impl.user.LicenseUpdateListener;
import cube.service.CubeEngine;
import cube.service.call.CallService;
import cube.service.common.CubeEngineListener;
import cube.service.common.CubeState;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeSession;
import cube.service.common.model.DeviceInfo;
import cube.service.conference.ConferenceService;
import cube.service.contact.ContactService;
import cube.service.device.DeviceService;
import cube.service.file.FileManagerService;
import cube.service.group.GroupService;
import cube.service.instruction.InstructionService;
import cube.service.live.LiveChannelService;
import cube.service.media.MediaService;
import cube.service.message.MessageService;
import cube.service.recent.RecentSessionService;
import cube.service.setting.SettingService;
import cube.service.sharedesktop.ShareDesktopService;
import cube.service.user.UserService;
import cube.service.user.UserState;
import cube.service.user.model.Location;
import cube.service.whiteboard.WhiteboardService;
import cube.utils.ApiSpUtil;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;
import cube.utils.ThreadUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.Version;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 引擎入口，提供引擎的初始化服务，以及各类功能接口的调用。
 */
public final class EngineRoot extends CubeEngine implements LicenseUpdateListener {

    private static final String TAG = "CubeEngine";

    /**
     * Application context saved by init; it stays null until the first startup, and initConfig,
     * setDebug and getDeviceInfo check it.
     */
    private static Context mContext = null;

    /**
     * isStarting is set inside init and cleared on success or failure; with isStarted it makes a
     * second startup call return false.
     */
    private boolean isStarted = false;              // 标识是否已启动。
    private boolean isStarting = false;             // 标识当前是否正在启动状态。

    /**
     * 设备信息。
     */
    private static DeviceInfo deviceInfo = null;

    /**
     * Cube 配置。
     */
    private static volatile CubeConfig config = new CubeConfig();

    /**
     * 当前会话。
     */
    private static volatile CubeSession mSession = new CubeSession();

    /**
     * 保存最近一次下发的 License 信息。系统启动后如果未下发，则此变量值为 null。
     */
    private static CubeLicense license = null;

    /**
     * 观察引擎状态。
     */
    private static List<CubeEngineListener> engineListeners = new ArrayList<>();

    /**
     * Last state accepted by changeState; it starts as STOP and is copied into the session on
     * every accepted change.
     */
    private static CubeState state = CubeState.STOP;

    /**
     * Maps each service interface class to its implementation class; it is filled through
     * register, and a repeated key overwrites the earlier implementation.
     */
    private Map<Class, Class> relationMap = new ConcurrentHashMap<>();

    /**
     * Live service instances keyed by interface class, at most one per key; destroyModules empties
     * it and initService refills it.
     */
    private Map<Class, CubeService> servicesMap = new ConcurrentHashMap<>();

    /**
     * 构造函数。该函数不会触发启动引擎。
     */
    public EngineRoot() {
    }

    /**
     * 添加引擎监听者。
     *
     * @param listener
     */
    public void addCubeEngineListener(CubeEngineListener listener) {
        // Null is ignored, and a listener already present by equals is not added again, so it is
        // notified once per event.
        if (null != listener && !engineListeners.contains(listener)) {
            engineListeners.add(listener);
        }
    }

    /**
     * 移除引擎监听者。
     *
     * @param listener
     */
    public void removeCubeEngineListener(CubeEngineListener listener) {
        if (null != listener) {
            engineListeners.remove(listener);
        }
    }

    /**
     * 启动 Cube 引擎服务。
     *
     * @param context 可传入应用的 Context 即可。
     * @return 返回 {@code true} 表示启动成功；返回 {@code false} 表示启动失败。
     */
    public synchronized boolean startup(@NonNull Context context) {
        LogUtil.i("CubeEngine-->startup: start");

        // A running or already started engine is not set up again, so shutdown must come before
        // another startup.
        if (isStarting || isStarted) {
            LogUtil.i("CubeEngine already startup");
            return false;
        }

        try {
            // The preference helpers are set up before init because initConfig and the logging
            // setup read and write them.
            SpUtil.init(context);
            ApiSpUtil.init(context);
            this.init(context);

            // If LicenseService reports it is initialised, its current license is pushed to the
            // API manager, the connection and every service just started.
            if (LicenseService.getInstance().isInit()) {
                license = LicenseService.getInstance().getCubeLicense();
                this.updateLicense(license);
            }
            // isStarted turns true only after all modules exist; until then getService throws.
            isStarted = true;
            isStarting = false;

            // 始终在线且已初始化用户时建立连接。
            if (config.isAlwaysOnline() && SpUtil.isInitUser()) {
                ConnectionService.getInstance().connect();
            }

            // 通知启动完成。
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    // Listeners are iterated by index when the posted runnable runs, not during
                    // startup itself.
                    for (int i = 0; i < engineListeners.size(); ++i) {
                        engineListeners.get(i).onStarted();
                    }
                }
            });

            // The START change is posted after the onStarted runnable, and only if STOP or another
            // state was current.
            this.changeState(CubeState.START);
            // Activity lifecycle tracking uses the application context saved by init.
            LifecycleManager.getInstance().registerActivityLifecycle(mContext);

            LogUtil.i("CubeEngine-->startup: end");
            return true;
        } catch (Exception e) {
            // Clearing isStarting lets a later startup try again; isStarted stays false, and the
            // next initModules tears down leftovers before rebuilding.
            isStarting = false;
            LogUtil.e(TAG, "CubeEngine-->startup: Failed:", e);

            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < engineListeners.size(); ++i) {
                        // Each failure reaches listeners as a CubeError with code 0 and the
                        // exception's message.
                        engineListeners.get(i).onFailed(new CubeError(0, e.getMessage()));
                    }
                }
            });
            return false;
        }
    }

    private void init(Context context) {
        // Marks startup as in progress; startup's catch clears it if anything below throws.
        isStarting = true;
        // Only the application context is kept, so the static field never holds an Activity passed
        // by the caller.
        mContext = context.getApplicationContext();

        // Runs now that mContext is set; a setCubeConfig call made before startup only stored the
        // config, because initConfig returns early without a context.
        this.initConfig();

        // Either the config or the stored SpUtil flag turns on console and disk logging; otherwise
        // all handles are removed and logging is off.
        boolean isDebug = config.isDebug() || SpUtil.isDebug();
        if (isDebug) {
            String logPath = SpUtil.getLogResourcePath();
            LogUtil.addCommonLogHandle();
            LogUtil.addDiskLogHandle(mContext, logPath);
            LogUtil.setLogTag(TAG);
            LogUtil.setLoggable(true);
        } else {
            LogUtil.removeAllHandles();
            LogUtil.setLoggable(false);
        }
        LogUtil.i("CubeEngine#Startup Version:" + cube.service.common.model.Version.getDescription() + "WB:" + 12730 + " CC:" + genie.api.Version.getNumbers());
        Utils.logDeviceInfo(TAG);

        // 注册网络变化侦听。
        ConnectionChangeReceiver.getInstance().register(mContext);

        // 初始化各功能模块。
        this.initModules();
    }

    /**
     * 关闭引擎。
     */
    public synchronized void shutdown() {
        LogUtil.i("CubeEngine-->shutdown: start");

        // shutdown does not check isStarted, so a call before any startup passes a null mContext
        // to both unregister calls.
        ConnectionChangeReceiver.getInstance().unregister(mContext);
        LifecycleManager.getInstance().unregisterActivityLifecycle(mContext);

        // 断开与服务器的连接。
        ConnectionService.getInstance().destroy();

        // 反初始化所有模块
        this.destroyModules();

        // Flags are reset before the notices are posted, so a listener reacting to onStopped sees
        // isStarted as false.
        isStarted = false;
        isStarting = false;

        // ThreadUtil's scheduled tasks are released before the stopped notice is posted.
        ThreadUtil.releaseSchedules();

        // 通知已停止。
        UIHandler.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < engineListeners.size(); ++i) {
                    engineListeners.get(i).onStopped();
                }
            }
        });
        // If the state is already STOP, no onStateChange is posted.
        this.changeState(CubeState.STOP);
        // The handler is disposed right after the stopped notice and the state change are posted,
        // so whether listeners receive them depends on UIHandler.
        UIHandler.dispose();
        LogUtil.i("CubeEngine-->shutdown: end");
    }

    /**
     * 判读当前引擎是否已经启动。
     *
     * @return 如果引擎已经启动则返回 {@code true} 。
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * 开启或关闭 Debug 模式。
     *
     * @param debug {@code true} 在 Debug 模式会输出较为详细的日志；输出 {@code false} 表示不是 Debug 模式，会对日志内容进行过滤
     *              输出，仅输出关键日志。
     */
    public void setDebug(boolean debug) {
        // Before the first startup there is no context, so the flag is only logged and not stored.
        if (null != mContext) {
            SpUtil.setDebug(debug);
        } else {
            LogUtil.i("mContext is null");
        }
    }

    /**
     * 设置引擎配置。无论当前引擎是否启动或关闭，都可以设置。
     *
     * @param appId
     * @param appKey
     */
    public void setCubeConfig(@NonNull String appId, @NonNull String appKey) {
        // An empty id or key leaves the current config untouched.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            LogUtil.i("appId/appKey is empty");
            return;
        }

        // A fresh CubeConfig replaces the old one, so settings made earlier through the other
        // overload are dropped; only id and key are set.
        config = new CubeConfig();
        config.setAppId(appId);
        config.setAppKey(appKey);
        this.setCubeConfig(config);
    }

    /**
     * 设置引擎配置。无论当前引擎是否启动或关闭，都可以设置。
     *
     * @param config
     */
    public void setCubeConfig(@NonNull CubeConfig config) {
        // The static field changes for every instance; LicenseService then gets the config, and
        // initConfig copies it into SpUtil only if a context exists.
        EngineRoot.config = config;
        LicenseService.getInstance().updateCubeConfig(config); // 更新配置信息。
        this.initConfig();
    }

    /**
     * 获取当前引擎配置。
     *
     * @return
     */
    @Override
    public CubeConfig getCubeConfig() {
        return config;
    }

    @Override
    public CubeSession getSession() {
        return mSession;
    }

    public CubeState getCubeEngineState() {
        return state;
    }

    /**
     * Goes through changeState, so an equal state, or READY without a successful login, is
     * ignored.
     */
    public void setCubeEngineState(CubeState state) {
        this.changeState(state);
    }

    /**
     * 初始化相关配置。
     */
    private void initConfig() {
        // Before startup nothing is written; startup's init calls this again once mContext is set.
        if (null == config || null == mContext) {
            LogUtil.i("config/mContext is null");
            return;
        }

        SpUtil.setTransportProtocol(config.getTransportProtocol());
        SpUtil.setSupportSip(config.isSupportSip());
        SpUtil.setDebug(config.isDebug());

        // Transport, SIP and debug are always written, while a null resource dir, codec or license
        // server keeps whatever SpUtil already holds.
        if (config.getResourceDir() != null) {
            SpUtil.setResourcePath(config.getResourceDir());
        }
        if (null != config.getAudioCodec()) {
            SpUtil.setAudioCodec(config.getAudioCodec());
        }
        if (null != config.getVideoCodec()) {
            SpUtil.setVideoCodec(config.getVideoCodec());
        }
        if (null != config.getLicenseServer()) {
            SpUtil.setLicenseServer(config.getLicenseServer());
        }

        // Zero counts as a camera id; only negative values are skipped.
        if (config.getCameraId() >= 0) {
            SpUtil.setVideoId(config.getCameraId());
        }
    }

    /**
     * 初始化各功能模块。
     */
    private void initModules() {
        LogUtil.i("CubeEngine-->initModules: start");
        // Existing modules are torn down first, so a second call rebuilds services instead of
        // adding duplicates.
        this.destroyModules();

        // ServiceManager.loadAllService runs before the loop below reads relationMap; getService
        // also calls it when relationMap is empty.
        this.loadService();

        // 初始化 CellCloud
        this.initCellCloud();
        // 初始化 License 服务
        this.initLicenseService();
        // 初始化各功能模块
        for (Map.Entry<Class, Class> entry : relationMap.entrySet()) {
            // Connection and license services are set up before any feature service; the order
            // among feature services follows the concurrent map and is not fixed.
            Class service = entry.getKey();
            Class serviceImpl = entry.getValue();
            initService(service, serviceImpl);
        }
        LogUtil.i("CubeEngine-->initModules: end");
    }

    private void loadService() {
        // 加载注册的类
        ServiceManager.loadAllService();
    }

    /**
     * Records which implementation to build for a service interface; no instance is made until
     * initModules or getService asks for it.
     */
    public void register(Class service, Class serviceImpl) {
        LogUtil.i(TAG, "register --> service:" + service.getSimpleName());
        relationMap.put(service, serviceImpl);
    }

    /**
     * 初始化 CellCloud 。
     */
    private synchronized void initCellCloud() {
        ConnectionService.getInstance().init();
    }

    /**
     * 初始化 License 服务。
     */
    private synchronized void initLicenseService() {
        // The license service gets the current static config and the context, then starts.
        LicenseService.getInstance().init(mContext, config);
        LicenseService.getInstance().start();
    }

    private synchronized void initService(Class service, Class serviceImpl) {
        // A service already present is left alone, so getService and initModules never create a
        // second instance for one key.
        if (!servicesMap.containsKey(service)) {
            try {
                // The implementation needs a public constructor taking a Context; it is built with
                // the application context.
                Constructor<?> cons = Class.forName(serviceImpl.getName()).getConstructor(Context.class);
                CubeService cubeService = (CubeService) cons.newInstance(mContext);
                // The instance is stored before start runs, so if start throws it stays in the map
                // and only the failure is logged.
                servicesMap.put(service, cubeService);
                cubeService.start();
            } catch (Exception e) {
                // If lookup or construction fails the key stays absent and getService returns null
                // for it.
                LogUtil.i(TAG, "引擎初始化服务失败：" + service.getSimpleName());
            }
        }
    }

    /**
     * 反初始化各功能模块。
     */
    private void destroyModules() {
        LogUtil.i("CubeEngine-->destroyModules: start");
        // 反初始化 License 服务
        this.destroyLicenseService();
        // 反初始化 CellCloud
        this.destroyCellCloud();
        // Every live service is stopped and the map emptied; relationMap is kept so services can
        // be built again later.
        if (!servicesMap.isEmpty()) {
            for (CubeService cubeService : servicesMap.values()) {
                cubeService.stop();
            }
            servicesMap.clear();
        }
        LogUtil.i("CubeEngine-->destroyModules: end");
    }

    /**
     * 反初始化 CellCloud
     */
    private synchronized void destroyCellCloud() {
        ConnectionService.getInstance().destroy();
    }

    /**
     * 反初始化 License 服务
     */
    private synchronized void destroyLicenseService() {
        LicenseService.getInstance().stop();
    }

    /**
     * 获取用户服务实例。
     *
     * @return 返回 {@link UserService} 实例。
     */
    @Override
    public UserService getUserService() {
        // Throws a RuntimeException before startup, and returns null when no implementation is
        // registered or it failed to construct.
        return getService(UserService.class);
    }

    /**
     * 获取通话服务实例。
     *
     * @return 返回 {@link CallService} 实例。
     */
    public CallService getCallService() {
        return getService(CallService.class);
    }

    @Override
    public MessageService getMessageService() {
        return getService(MessageService.class);
    }

    public RecentSessionService getRecentSessionService() {
        return getService(RecentSessionService.class);
    }

    public GroupService getGroupService() {
        return getService(GroupService.class);
    }

    public ConferenceService getConferenceService() {
        return getService(ConferenceService.class);
    }

    public MediaService getMediaService() {
        return getService(MediaService.class);
    }

    public WhiteboardService getWhiteboardService() {
        return getService(WhiteboardService.class);
    }

    public LiveChannelService getLiveChannelService() {
        return getService(LiveChannelService.class);
    }

    public InstructionService getInstructionService() {
        return getService(InstructionService.class);
    }

    public ShareDesktopService getShareDesktopService() {
        return getService(ShareDesktopService.class);
    }

    public FileManagerService getFileManagerService() {
        return getService(FileManagerService.class);
    }

    public ContactService getContactService() {
        return getService(ContactService.class);
    }

    public SettingService getSettingService() {
        return getService(SettingService.class);
    }

    public DeviceService getDeviceService() {
        return getService(DeviceService.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T getService(Class<T> cls) {
        // Only services missing from the map take this path, such as one registered after
        // initModules or one whose creation failed.
        if (!servicesMap.containsKey(cls)) {
            LogUtil.i(TAG, "getService --> " + cls.getSimpleName());
            // Without startup there is no context to build with, so access is refused.
            if (!isStarted) {
                throw new RuntimeException("CubeEngine is not startup");
            }
            // An empty relationMap makes ServiceManager load services again before the lookup.
            if (relationMap.isEmpty()) {
                this.loadService();
            }
            if (relationMap.containsKey(cls)) {
                this.initService(cls, relationMap.get(cls));
            }
        }
        // The unchecked cast holds because initService keys each instance by its interface class;
        // a missing entry gives null.
        return (T) servicesMap.get(cls);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Built once from the context and cached in a static field, so it stays null before
        // startup; the Cube id is read from SpUtil at that moment and not refreshed later.
        if (null == deviceInfo && null != mContext) {
            deviceInfo = Utils.getDevice(mContext);
            deviceInfo.setCubeId(SpUtil.getCubeId());
        }
        return deviceInfo;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取最后定位坐标。
     *
     * @return
     */
    public Location getLocation() {
        // Reads the last stored location string from SpUtil and turns it into a Location through
        // GsonUtil.
        return GsonUtil.toBean(SpUtil.getLocation(), Location.class);
    }

    @Override
    public void onLicenseUpdated(CubeLicense license) {
        // A null update is ignored, so the stored license only ever changes to a non-null value.
        if (null != license) {
            EngineRoot.license = license;

            // 通知相关模块。
            this.updateLicense(license);
        }
    }

    /**
     * 更新 License/Plan 信息到相关服务中。
     *
     * @param license
     */
    private void updateLicense(CubeLicense license) {
        // 更新 API 管理器。
        ApiManager.getInstance().updateLicense(license);

        // 更新连接器。
        ConnectionService.getInstance().updateLicense(license);

        // 更新全部 CubeService。
        for (CubeService cubeService : servicesMap.values()) {
            // Services get the license after the API manager and the connection; a service created
            // later through getService gets none until the next update.
            cubeService.updateLicense(license);
        }
    }

    /**
     * 切换CubeSate
     *
     * @param newState
     */
    private void changeState(CubeState newState) {
        // Repeated states are ignored, so listeners hear only real changes.
        if (state != newState) {
            LogUtil.i("changeState:" + newState + " = " + CubeEngine.getInstance().getSession().userState);
            // READY is refused unless the session's user has logged in successfully; state and
            // session then stay unchanged.
            if (newState == CubeState.READY &&
                    CubeEngine.getInstance().getSession().userState != UserState.LoginSucceed) {
                return;
            }
            // The static state and the session's state are updated together before listeners are
            // told.
            state = newState;
            mSession.state = newState;
            // The runnable reads the static state when it runs, so if another change comes first,
            // listeners are given the newer state.
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < engineListeners.size(); ++i) {
                        engineListeners.get(i).onStateChange(state);
                    }
                }
            });
        }
    }
}
