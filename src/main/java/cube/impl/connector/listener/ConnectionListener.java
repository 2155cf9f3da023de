package cube.impl.connector.listener;

import genie.core.net.Session;

/**
 * 网络连接状态监听器。
 */
public interface ConnectionListener {

    /**
     * 连接已打开。
     *
     * @param session
     */
    public void onConnectionOpened(Session session);

    /**
     * 连接已关闭。
     *
     * @param session
     */
    public void onConnectionClosed(Session session);

    /**
     * 连接失败。
     *
     * @param errCode
     * @param session
     */
    public void onConnectionFailed(int errCode, Session session);

    /**
     * 预估到的数据丢包缺失严重程度的信息。
     *
     * @param session
     * @param numPacketsDroppedPreviously     过去时间段丢包数
     */
    public void onConnectionEstimated(Session session,
                                      int numPacketsDroppedPreviously);
}
