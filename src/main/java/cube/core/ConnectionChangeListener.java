package cube.core;

/**
 * 连接变更侦听/时间跳变侦听。
 */
public interface ConnectionChangeListener {

    /**
     * 网络连接变更。
     *
     * @param isConnected 判断当前设备是否连上网络。
     */
    void onConnectionChange(boolean isConnected);

    /**
     * 时间跳变。
     *
     * @param timeOffset 时间偏移量。
     */
    void onTimeTick(int timeOffset);
}
