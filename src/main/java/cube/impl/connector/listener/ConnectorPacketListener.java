package cube.impl.connector.listener;

import cube.impl.connector.ConnectorService;

/**
 * 连接器数据监听器。
 */
public interface ConnectorPacketListener {

    /**
     * 数据发送完毕的回调。
     *
     * @param service
     * @param packet
     */
    public void onPacketSent(ConnectorService service, DataPacket packet);

    /**
     * 数据接收完毕的回调。
     *
     * @param service
     * @param packet
     */
    public void onPacketReceived(ConnectorService service, DataPacket packet);

    /**
     * 数据发送失败回调。
     *
     * @param service
     * @param packet
     */
    public void onPacketFailed(ConnectorService service, DataPacket packet);
}
