package cube.impl.connection;

import cube.impl.license.CubeLicense;

import genie.api.Servable;

import java.util.List;

import org.json.JSONObject;

public abstract class ConnectionService {
    /**
     * Lazy holder idiom: the single ConnectionServiceImpl is built on first call, and class
     * loading makes that thread-safe.
     */
    public static ConnectionService getInstance() {
        return ConnectionHolder.INSTANCE;
    }

    private static class ConnectionHolder {

        private static final ConnectionService INSTANCE = new ConnectionServiceImpl();
    }

    /**
     * Must run before connect() with no arguments, which reuses the host and port stored here.
     */
    public abstract void updateLicense(CubeLicense cubeLicense);

    /**
     * 添加链接监听
     *
     * @param serviceName
     * @param connectionListener
     */
    public abstract void addConnectionListener(String serviceName, ConnectionListener connectionListener);

    /**
     * 移除监听
     *
     * @param serviceName
     * @param connectionListener
     */
    public abstract void removeConnectionListener(String serviceName, ConnectionListener connectionListener);

    /**
     * @return 是否初始化完成
     */
    public abstract boolean isInit();

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 判断所有的服务是否链接上
     *
     * @return
     */
    public abstract boolean isConnected();

    /**
     * 判断增加的服务是否链接上
     *
     * @return
     */
    public abstract boolean isConnected(List<String> services);

    /**
     * 判断某一个服务是否链接上
     *
     * @return
     */
    public abstract boolean isConnected(String service);

    /**
     * 断开指定服务
     */
    public abstract void disConnected(List<String> serviceList);

    /**
     * 断开连接
     */
    public abstract void disConnected();

    /**
     * Connects with the stored host and port, keeping the current service list.
     */
    public abstract void connect();

    /**
     * 连接项目服务器
     *
     * @param host
     * @param port
     * @param services
     * @param block
     */
    public abstract void connect(String host, int port, List<String> services, boolean block);

    /**
     * 获取到所有的服务
     */
    public abstract List<Servable> getServers();

    /**
     * 发送indicate
     *
     * @param service
     * @param action
     * @param param
     * @param data
     * @return
     */
    public abstract boolean send(String service, String action, JSONObject param, byte[] data);

    /**
     * 发送indicate
     *
     * @param service
     * @param action
     * @param param
     * @return
     */
    public abstract boolean send(String service, String action, JSONObject param);

    /**
     * 进入后台
     */
    public abstract void sleep();

    /**
     * 回到前台
     */
    public abstract void wakeup();

}
