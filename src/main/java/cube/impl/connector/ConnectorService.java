package cube.impl.connector;

import cube.impl.connector.listener.ConnectionListener;
import cube.impl.connector.listener.ConnectorPacketListener;
import cube.impl.connector.listener.DataPacket;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * 连接器服务接口。
 */
public interface ConnectorService {

    /**
     * 连接目标 Cube 节点。
     *
     * @param address
     */
    public void connect(InetSocketAddress address);

    /**
     * 关闭连接器。
     */
    public void disconnect();

    /**
     * 发送消息。
     *
     * @param packet
     * @throws IOException
     */
    public void send(DataPacket packet) throws IOException;

    /**
     * 重新发送消息。
     *
     * @param packet
     * @throws IOException
     */
    public void resend(DataPacket packet) throws IOException;

    /**
     * 设置数据包监听器。
     *
     * @param listener
     */
    public void setPacketListener(ConnectorPacketListener listener);

    /**
     * 设置连接监听器。
     *
     * @param listener
     */
    public void setConnectionListener(ConnectionListener listener);
}
