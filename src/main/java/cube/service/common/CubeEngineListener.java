package cube.service.common;

import cube.service.common.model.CubeError;

/**
 * 引擎状态监听器。
 */
public interface CubeEngineListener {

    /**
     * 引擎已启动。
     */
    void onStarted();

    /**
     * 引擎状态发生变化。
     *
     * @param state 新的状态
     */
    void onStateChange(CubeState state);

    /**
     * 引擎已停止。
     */
    void onStopped();

    /**
     * 引擎启动失败。
     *
     * @param error 错误信息
     */
    void onFailed(CubeError error);
}
