package cube.core;

import cube.impl.license.CubeLicense;

/**
 * Implementations are built reflectively and need a public constructor taking a single Context.
 */
public interface CubeService {

    /**
     * 开始。
     */
    void start();

    /**
     * 停止。
     */
    void stop();

    /**
     * 更新 License/Plan 配置。
     *
     * @param license
     */
    void updateLicense(CubeLicense license);
}
