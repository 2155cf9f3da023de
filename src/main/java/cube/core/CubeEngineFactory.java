package cube.core;

import cube.service.CubeEngine;

/**
 * Cube 引擎工厂类。
 */
public class CubeEngineFactory {

    /**
     * 构造函数。
     */
    public CubeEngineFactory() {
    }

    /**
     * 创建一个 Engine 实例。
     *
     * @return
     */
    public CubeEngine createCubeEngine() {
        // Each call builds a new EngineRoot, but most engine state (config, session, listeners,
        // state) is static and shared by every instance.
        return new EngineRoot();
    }
}
