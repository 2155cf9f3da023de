/*
 * Keeps one long-lived link to the server for a fixed set of named services and routes traffic in
 * both directions. Callers register ConnectionListener objects per service name. The engine
 * callbacks onListened, onSpeakAck, onSpeakTimeout and onContacted unwrap each Primitive into
 * action, state and data and pass them to those listeners. init() must run before connect,
 * disConnected or the isConnected checks, which otherwise throw. Reconnection is driven by a
 * single pending ConnectServerCallTask, created by connect, network changes or time ticks and torn
 * down by releaseConnectionSchedule, which also hangs up the link.
 */
package cube.impl.connection;

import android.text.TextUtils;

import cube.core.ConnectionChangeListener;
import cube.core.ConnectionChangeReceiver;
import cube.core.EngineRoot;
import cube.data.model.common.ResponseState;
import cube.impl.license.CubeLicense;
import cube.service.CubeEngine;
import cube.service.common.CubeState;
import cube.service.user.UserState;
import cube.utils.GsonUtil;
import cube.utils.Network;
import cube.utils.SpUtil;
import cube.utils.ThreadUtil;
import cube.utils.log.LogUtil;

import genie.api.Nucleus;
import genie.api.NucleusConfig;
import genie.api.Servable;
import genie.api.Speakable;
import genie.api.TalkError;
import genie.api.TalkListener;
import genie.api.TalkService;
import genie.core.talk.Primitive;
import genie.core.talk.dialect.ActionDialect;
import genie.core.talk.dialect.DialectFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionServiceImpl extends ConnectionService implements TalkListener, ConnectionChangeListener {

    /**
     * Listeners keyed by service name; a service with no listeners has no key, because
     * removeConnectionListener drops a key once its list is empty.
     */
    private HashMap<String, List<ConnectionListener>> listeners = new HashMap<>();

    /**
     * Retry ceiling checked at the start of each ConnectServerCallTask run; tryTimes is shared
     * with onConnectionChange and is reset to 0 only there, so the count keeps growing across
     * attempts until the network state changes.
     */
    private int MAX_TIMES = Integer.MAX_VALUE;

    // 当前尝试的次数
    private int tryTimes = 0;

    // 执行间隔时间(毫秒)
    private int SPACE_TIME = 2000;
    /**
     * Default service set that init() loads into services; ContactService is defined in Service
     * but is not among these ten.
     */
    private String[] allServices = {Service.SignalingService, Service.MessageService,
            Service.InstructionService, Service.UserService, Service.ConferenceService,
            Service.LicenseService, Service.WhiteboardService, Service.ShareDesktopService,
            Service.GroupService, Service.SettingService};
    /**
     * Passed straight to talkService.call on each attempt; set by connect, and the no-argument
     * connect() sets it back to false.
     */
    private boolean block = false;
    /**
     * The single pending or last-run connect task. While it is non-null, a non-forced
     * createConnectionSchedule schedules nothing, and it stays set after a call is placed until
     * releaseConnectionSchedule clears it.
     */
    private ConnectServerCallTask serverCallTask = null;
    private String host;
    private int port;
    /**
     * Services that isConnected() checks and that each connect attempt requests; refilled by
     * init() and replaced only when connect receives a non-null list.
     */
    private List<String> services = new ArrayList<>();
    private TalkService talkService;
    private Nucleus nucleus;

    @Override
    public void updateLicense(CubeLicense cubeLicense) {
        // Only stores the address and starts no reconnect here; the connect task reads host and
        // port when it runs, so a pending attempt uses the new values.
        this.host = cubeLicense.getCubeServer().getHost();
        this.port = cubeLicense.getCubeServer().getTcpPort();
        LogUtil.i("===>host:" + host + " port:" + port);
    }

    @Override
    public void addConnectionListener(String serviceName, ConnectionListener connectionListener) {
        // Empty names and null listeners are ignored; the same listener added twice is kept twice
        // and is then called twice per event.
        if (!TextUtils.isEmpty(serviceName) && connectionListener != null) {
            List<ConnectionListener> connectionListenerList;
            if (listeners.containsKey(serviceName)) {
                connectionListenerList = listeners.get(serviceName);
            } else {
                connectionListenerList = new ArrayList<>();
            }

            connectionListenerList.add(connectionListener);
            listeners.put(serviceName, connectionListenerList);
        }
    }

    @Override
    public void removeConnectionListener(String serviceName, ConnectionListener connectionListener) {
        if (!listeners.isEmpty() && !TextUtils.isEmpty(serviceName) && connectionListener != null) {
            if (listeners.containsKey(serviceName)) {
                List<ConnectionListener> connectionListeners = listeners.get(serviceName);
                // List.remove drops only the first matching entry, so one call undoes one add.
                boolean remove = connectionListeners.remove(connectionListener);
                if (remove && connectionListeners.isEmpty()) {
                    listeners.remove(serviceName);
                }
            }
        }
    }

    @Override
    public boolean isInit() {
        return talkService != null;
    }

    @Override
    public void init() {
        // Double-checked so that concurrent callers build the Nucleus only once; the services list
        // is reset to all defaults each time a new TalkService is made.
        if (talkService == null) {
            synchronized (this) {
                if (talkService == null) {
                    // 初始化 Genie 引擎
                    nucleus = Nucleus.createNucleus(new NucleusConfig());
                    talkService = nucleus.getTalkService();
                    services.clear();
                    Collections.addAll(services, allServices);
                    talkService.addListener(this);
                }
            }
            // Registers for network changes, which reach onConnectionChange; this runs only when
            // the outer check saw no TalkService.
            ConnectionChangeReceiver.getInstance().addConnectionChangeListener(this);

        }
    }

    @Override
    public void destroy() {
        if (serverCallTask != null) {
            serverCallTask = null;
        }
        if (talkService != null) {
            // Hangs up with the stored host and port before the listener is removed and the
            // Nucleus destroyed; after this isInit() is false, so connect and the isConnected
            // checks throw until init() runs again.
            talkService.hangup(this.host, this.port, true);
            talkService.removeListener(this);
            talkService = null;
        }
        if (nucleus != null) {
            nucleus.destroy();
            nucleus = null;
        }
        services.clear();
        ConnectionChangeReceiver.getInstance().removeConnectionChangeListener(this);
    }

    @Override
    public boolean isConnected() {
        // Returns true only if every name in services reports isCalled; an empty list yields true.
        checkException();
        boolean flag = true;
        for (String s : services) {
            if (!talkService.isCalled(s)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public boolean isConnected(List<String> services) {
        // The parameter shadows the field, so only the given names are checked; an empty list
        // yields true.
        checkException();
        boolean flag = true;
        for (String s : services) {
            if (!talkService.isCalled(s)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public boolean isConnected(String service) {
        checkException();
        return this.talkService.isCalled(service);
    }

    @Override
    public void disConnected(List<String> serviceList) {
        checkException();
        // Services not currently called are skipped; this only calls clearListener and does not
        // hang up the connection.
        if (!serviceList.isEmpty()) {
            for (String s : serviceList) {
                if (talkService.isCalled(s)) {
                    talkService.clearListener(s);
                }
            }
        } else {
            LogUtil.w("servers is empty");
        }
    }

    @Override
    public void disConnected() {
        checkException();
        // Hangs up the whole link to host and port; releaseConnectionSchedule relies on this to
        // drop the connection before a new attempt.
        talkService.hangup(this.host, this.port, true);
    }

    @Override
    public void connect() {
        LogUtil.i("connect all service");
        // Reuses the host and port from updateLicense or the last connect, keeps the current
        // services through the null list, and sets block to false.
        this.connect(host, port, null, false);
    }

    @Override
    public void connect(String host, int port, List<String> serviceList, boolean block) {
        checkException();

        this.block = block;
        this.host = host;
        this.port = port;
        if (null != serviceList) {
            this.services.clear();
            this.services.addAll(serviceList);
        }
        LogUtil.i("connect service " + host + " " + port);
        // Forced, so any pending task is cancelled and the current link is hung up before a new
        // attempt is scheduled with no delay.
        createConnectionSchedule(0, true);
    }

    @Override
    public List<Servable> getServers() {
        return talkService.getServers();
    }

    @Override
    public boolean send(String service, String action, JSONObject param, byte[] binary) {
        LogUtil.i("发送---" + "模块:" + service + " 指令:" + action + " 参数:" + LogUtil.getFormatJson(param));

        // When the service is not connected, nothing is queued: the method returns false, and if
        // the engine is started a forced reconnect begins, so the caller must resend later.
        if (this.isConnected(service)) {
            ActionDialect actionDialect = new ActionDialect(action);
            actionDialect.addParam("param", param);
            // The binary payload travels under the data key, next to the JSON param.
            actionDialect.addParam("data", binary);
            talkService.speak(service, actionDialect);
            return true;
        } else {
            if (CubeEngine.getInstance().isStarted()) {
                LogUtil.i("恢复连接");
                this.connect();
            } else {
                LogUtil.i("引擎未启动");
            }


            return false;
        }
    }

    @Override
    public boolean send(String service, String action, JSONObject param) {
        String params = param.toString();
        // Only the log text is cut to 1000 characters; the full param is still sent.
        if (params.length() > 1000) params = params.substring(0, 1000);
        LogUtil.i("发送参数---" + "模块:" + service + " ---指令:" + action + " ---参数:\n" + params);

        if (this.isConnected(service)) {
            ActionDialect actionDialect = new ActionDialect(action);
            actionDialect.addParam("param", param);
            talkService.speak(service, actionDialect);
            return true;
        } else {
            if (CubeEngine.getInstance().isStarted()) {
                LogUtil.i("恢复连接");
                this.connect();
            } else {
                LogUtil.i("引擎未启动");
            }

            return false;
        }
    }

    @Override
    public void sleep() {
        goSleep();
    }

    @Override
    public void wakeup() {
        goWakeup();
    }

    private void goSleep() {
        LogUtil.i("进入后台");
        String cubeId = SpUtil.getCubeId();
        UserState userState = CubeEngine.getInstance().getSession().userState;

        // Sent only for a logged-in user with a stored id, with the payload {"name": cubeId}; if
        // UserService is not connected, send returns false and this notice is dropped.
        if (!TextUtils.isEmpty(cubeId) && userState == UserState.LoginSucceed) {
            // 通知服务器，当前客户端进入后台
            JSONObject param = new JSONObject();
            try {
                param.put("name", cubeId);
            } catch (JSONException e) {
                LogUtil.e(e);
            }

            this.send(Service.UserService, "sleep", param);
        }
    }

    private void goWakeup() {
        LogUtil.i("回到前台");
        String cubeId = SpUtil.getCubeId();
        UserState userState = CubeEngine.getInstance().getSession().userState;

        // Mirrors goSleep with the wakeup action; the same login check applies, and a notice that
        // was not sent is not retried.
        if (!TextUtils.isEmpty(cubeId) && userState == UserState.LoginSucceed) {
            // 通知服务器，当前客户端回到前台
            JSONObject param = new JSONObject();
            try {
                param.put("name", cubeId);
            } catch (JSONException e) {
                LogUtil.e(e);
            }

            this.send(Service.UserService, "wakeup", param);
        }
    }


    @Override
    public void onListened(Speakable speakable, String service, Primitive primitive) {
        // Each getter builds its own ActionDialect from the primitive; a missing key gives an
        // empty JSON object rather than the parameter.
        String action = getAction(primitive);
        JSONObject state = getState(primitive);
        JSONObject data = getData(primitive);
        JSONObject param = getParam(primitive);
        String dataJson = data.toString();
        if (dataJson.length() > 1000) dataJson = dataJson.substring(0, 1000);

        LogUtil.i("接收数据---" + "模块:" + service + " ---指令:" + action + " ---状态:" + state.toString() + " ---数据:\n" + dataJson);
        /**
         * 服务监听
         */
        if (!TextUtils.isEmpty(service) && listeners.containsKey(service)) {
            List<ConnectionListener> listeners = this.listeners.get(service);
            if (null != listeners && !listeners.isEmpty()) {
                for (ConnectionListener connectionListener : listeners) {
                    connectionListener.onListened(service, action, state, data);
                }
            }
        }

        /**
         * 应答状态检查
         */

        if (action.endsWith("-ack")) {
            // Replies whose action ends in -ack carry a state that is mapped to ResponseState; a
            // code other than 200 is only logged, and the listeners have already been called by
            // then.
            ResponseState responseState = GsonUtil.toBean(state, ResponseState.class);
            if (responseState.code != Service.StateOk) {
                LogUtil.w(String.format("%s: %s state code is not 200! state:%s data:%s param:%s", service, action, state, data, param));
            }
        }
    }

    @Override
    public void onSpoke(Speakable speakable, String service, Primitive primitive) {
        String action = this.getAction(primitive);
        JSONObject state = this.getState(primitive);
        JSONObject data = this.getData(primitive);
    }

    @Override
    public void onSpeakAck(Speakable speakable, String service, Primitive primitive) {
        // Listeners registered for the service receive action, state and data; param is not part
        // of ConnectionListener.onSpeakAck.
        String action = this.getAction(primitive);
        JSONObject state = this.getState(primitive);
        JSONObject data = this.getData(primitive);
        JSONObject param = this.getParam(primitive);
        if (!TextUtils.isEmpty(service) && listeners.containsKey(service)) {
            List<ConnectionListener> listeners = this.listeners.get(service);
            if (null != listeners && !listeners.isEmpty()) {
                for (ConnectionListener connectionListener : listeners) {
                    connectionListener.onSpeakAck(service, action, state, data);
                }
            }
        }
    }

    @Override
    public void onSpeakTimeout(Speakable speakable, String service, Primitive primitive) {
        String action = this.getAction(primitive);
        JSONObject state = this.getState(primitive);
        JSONObject data = this.getData(primitive);
        JSONObject param = this.getParam(primitive);
        // Logged as a warning, then the timeout is passed to the service's listeners with the same
        // action, state and data.
        LogUtil.w("模块:" + service + " ---指令:" + action + " ---状态:" + state + " ---参数:" + param + " ---数据:\n" + LogUtil.getFormatJson(data));
        if (!TextUtils.isEmpty(service) && listeners.containsKey(service)) {
            List<ConnectionListener> listeners = this.listeners.get(service);
            if (null != listeners && !listeners.isEmpty()) {
                for (ConnectionListener connectionListener : listeners) {
                    connectionListener.onSpeakTimeout(service, action, state, data);
                }
            }
        }
    }

    @Override
    public void onContacted(Speakable speakable, List<String> serviceList) {
        LogUtil.i("服务连接成功:" + serviceList);
        // Every listener of each contacted service receives the whole list, so a listener
        // registered under both A and B gets onContacted([A, B]) twice.
        for (int i = 0; i < serviceList.size(); i++) {
            if (!TextUtils.isEmpty(serviceList.get(i)) && listeners.containsKey(serviceList.get(i))) {
                List<ConnectionListener> listeners = this.listeners.get(serviceList.get(i));
                if (null != listeners && !listeners.isEmpty()) {
                    for (ConnectionListener connectionListener : listeners) {
                        connectionListener.onContacted(serviceList);
                    }
                }
            }
        }

    }

    @Override
    public void onQuitted(Speakable speakable, List<String> serviceList) {
        LogUtil.i("停止服务:" + serviceList);
        // Cancels the pending task and hangs up only if a task is set; clearing it lets the next
        // onTimeTick schedule a fresh attempt.
        releaseConnectionSchedule();
        for (int i = 0; i < serviceList.size(); i++) {
            if (!TextUtils.isEmpty(serviceList.get(i)) && listeners.containsKey(serviceList.get(i))) {
                List<ConnectionListener> listeners = this.listeners.get(serviceList.get(i));
                if (null != listeners && !listeners.isEmpty()) {
                    for (ConnectionListener connectionListener : listeners) {

                    }
                }
            }
        }
    }

    @Override
    public void onFailed(Speakable speakable, List<String> serviceList, TalkError talkError) {
        LogUtil.e("连接服务错误:" + talkError.getErrorCode());
        // Same release as onQuitted: once serverCallTask is null, a later time tick with the
        // network up and services not connected starts a retry with no delay.
        releaseConnectionSchedule();
        for (int i = 0; i < serviceList.size(); i++) {
            if (!TextUtils.isEmpty(serviceList.get(i)) && listeners.containsKey(serviceList.get(i))) {
                List<ConnectionListener> listeners = this.listeners.get(serviceList.get(i));
                if (null != listeners && !listeners.isEmpty()) {
                    for (ConnectionListener connectionListener : listeners) {

                    }
                }
            }
        }
    }

    /**
     * 网络状态变化时重新调度连接
     *
     * @param isNetworkAvailable
     */
    @Override
    public void onConnectionChange(boolean isNetworkAvailable) {
        LogUtil.i("onConnectionChange:" + isNetworkAvailable);
        // Acts only once SpUtil reports an initialized user, the same guard as
        // createConnectionSchedule. When the network returns, the engine is set to START and a
        // fresh attempt is scheduled after SPACE_TIME (2000 ms); when it is lost, the attempt is
        // released and the engine set to PAUSE.
        if (SpUtil.isInitUser()) {
            // Resets the backoff count, so the first offline retry waits 2*1*2*1000 = 4000 ms
            // again.
            tryTimes = 0;
            if (isNetworkAvailable) {
                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.START);
                releaseConnectionSchedule();
                createConnectionSchedule(SPACE_TIME, false);
            } else {
                releaseConnectionSchedule();
                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.PAUSE);
            }
        }
    }

    @Override
    public void onTimeTick(int timeOffset) {
        // isInit() is tested before isConnected() so that an uninitialized service returns here
        // instead of throwing; no new task is made while serverCallTask is still set.
        if (isNetworkAvailable() && isInit() && !isConnected()) {
            createConnectionSchedule(0, false);
        }
    }

    /**
     * 创建链接调度
     *
     * @param spaceTime
     * @param force     是否强制创建
     */
    private void createConnectionSchedule(int spaceTime, boolean force) {
        LogUtil.i("spaceTime:" + spaceTime + " user:" + SpUtil.isInitUser() + " serverCallTask:" + serverCallTask + " force:" + force);
        // Without an initialized user, nothing is scheduled, whatever force says.
        if (SpUtil.isInitUser()) {
            if (force) {
                releaseConnectionSchedule();
            }
            // Locks the instance, the same lock as releaseConnectionSchedule, so at most one task
            // is pending at a time.
            synchronized (this) {
                if (serverCallTask == null) {
                    serverCallTask = new ConnectServerCallTask();
                    LogUtil.i("execute connect schedule");
                    // spaceTime is the delay before run(): 0 from connect and time ticks,
                    // SPACE_TIME when the network returns, or the backoff computed in run().
                    ThreadUtil.schedule(serverCallTask, spaceTime);
                } else {
                    LogUtil.i("serverCallTask is not null");
                }
            }
        } else {
            LogUtil.i("user is not init");
        }
    }

    /**
     * 释放链接调度
     */
    private synchronized void releaseConnectionSchedule() {
        if (serverCallTask != null) {
            LogUtil.i("releaseConnectionSchedule");
            // The task is cancelled and the link hung up through disConnected; only then is the
            // reference cleared, so createConnectionSchedule may build a new one.
            ThreadUtil.cancelSchedule(serverCallTask);
            disConnected();
            serverCallTask = null;
        }
    }

    /**
     * ConnectServerCall
     */
    private class ConnectServerCallTask extends TimerTask {
        @Override
        public void run() {
            // Each run makes at most one call attempt; it is not rescheduled after a call, and
            // only the no-network branch reschedules.
            LogUtil.i("ConnectionService-->ConnectServer: start \nhost:" + host + " port:" + port + " TRY_TIMES:" + tryTimes + " services:" + services);

            // Checked before the count is raised, so it fires only once tryTimes is already past
            // MAX_TIMES.
            if (tryTimes > MAX_TIMES) {
                LogUtil.e("tryTimes out:" + tryTimes + " talkService != null:" + (talkService != null) + " host:" + host + " port:" + port);
                releaseConnectionSchedule();
                ((EngineRoot) CubeEngine.getInstance()).setCubeEngineState(CubeState.PAUSE);
                return;
            }

            // Returns without rescheduling, and clears itself so that the next network change or
            // time tick retries.
            if (!isInit() || TextUtils.isEmpty(host) || port <= 0) {
                LogUtil.i("please init ConnectionService! isInit:" + isInit() + " host:" + host + " port:" + port);
                synchronized (ConnectionServiceImpl.this) {
                    if (serverCallTask == this) {
                        serverCallTask = null;
                    }
                }
                return;
            }

            // Counted only after the init and address checks pass, so runs that return early do
            // not grow the backoff.
            tryTimes = tryTimes + 1;

            if (!isNetworkAvailable()) {
                LogUtil.i("cannot connect server, network is not available");
                // Releasing first clears serverCallTask, which is this task, so the forced
                // schedule below can install its replacement.
                releaseConnectionSchedule();
                // Linear backoff of 4 s per attempt: tryTimes 3 gives 2*3*2*1000 = 12000 ms.
                int delayedTime = 2 * tryTimes * 2 * 1000;
                createConnectionSchedule(delayedTime, true);
                return;
            }

            // A false return is not retried here; serverCallTask stays set until it is released.
            if (talkService.call(host, port, services, block)) {
                LogUtil.i("call service!");
            }
        }
    }

    /**
     * 获取PARAM
     *
     * @param primitive
     * @return
     */
    private JSONObject getParam(Primitive primitive) {
        // When the primitive has no param entry, an empty object is returned.
        ActionDialect actionDialect = DialectFactory.getInstance().createActionDialect(primitive);
        JSONObject param = new JSONObject();
        if (actionDialect.containsParam("param")) {
            param = actionDialect.getParamAsJson("param");
        }
        return param;
    }

    /**
     * 获取STATE
     *
     * @param primitive
     * @return
     */
    private JSONObject getState(Primitive primitive) {
        // Same pattern as getParam for the state key; onListened maps this to ResponseState for
        // -ack replies.
        ActionDialect actionDialect = DialectFactory.getInstance().createActionDialect(primitive);
        JSONObject state = new JSONObject();
        if (actionDialect.containsParam("state")) {
            state = actionDialect.getParamAsJson("state");
        }
        return state;
    }

    /**
     * 获取DATA
     *
     * @param primitive
     * @return
     */
    private JSONObject getData(Primitive primitive) {
        ActionDialect actionDialect = DialectFactory.getInstance().createActionDialect(primitive);
        JSONObject data = new JSONObject();
        if (actionDialect.containsParam("data")) {
            data = actionDialect.getParamAsJson("data");
        }
        return data;
    }

    /**
     * 获取ACTION
     *
     * @param primitive
     * @return
     */
    private String getAction(Primitive primitive) {
        ActionDialect actionDialect = DialectFactory.getInstance().createActionDialect(primitive);
        // The dialect name is the action, such as sleep, wakeup, or a reply name ending in -ack.
        return actionDialect.getName();
    }

    private void checkException() {
        // Used by connect, disConnected and the isConnected checks, so these throw
        // RuntimeException until init() has created the TalkService.
        if (!isInit()) {
            throw new RuntimeException("ConnectionService is not init");
        }
    }

    /**
     * 网络是否正常
     *
     * @return
     */
    private boolean isNetworkAvailable() {
        // Returns false when the engine has no Android context yet, before Network is asked.
        return CubeEngine.getInstance().getContext() != null
                && Network.isConnectedOrConnecting(CubeEngine.getInstance().getContext());
    }


}
