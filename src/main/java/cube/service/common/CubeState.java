package cube.service.common;

/**
 * 引擎状态。
 */
public enum CubeState {

    /**
     * 已启动，尚未登录。
     */
    START,

    /**
     * 已登录，可以使用各项服务。
     */
    READY,

    /**
     * 暂停（已登出或连接中断）。
     */
    PAUSE,

    /**
     * 已停止。
     */
    STOP
}
