/*
 * Abstract engine facade with a lazily created process-wide instance. getInstance builds it once
 * through CubeEngineFactory while holding the class lock, so concurrent first calls get the same
 * object.
 */
package cube.service;

import android.content.Context;

import cube.core.CubeEngineFactory;
import cube.service.common.model.CubeConfig;
import cube.service.common.model.CubeSession;
import cube.service.common.model.DeviceInfo;
import cube.service.message.MessageService;
import cube.service.user.UserService;

/**
 * 引擎接口，应用通过 {@link #getInstance()} 获取唯一的引擎实例。
 */
public abstract class CubeEngine {

    private static CubeEngine instance = null;

    /**
     * 获取引擎实例，首次调用时通过 {@link CubeEngineFactory} 创建。
     *
     * @return
     */
    public static synchronized CubeEngine getInstance() {
        if (null == instance) {
            // If the factory throws, instance stays null and the next call tries again.
            instance = new CubeEngineFactory().createCubeEngine();
        }
        return instance;
    }

    public abstract boolean isStarted();

    public abstract CubeConfig getCubeConfig();

    public abstract CubeSession getSession();

    public abstract UserService getUserService();

    public abstract MessageService getMessageService();

    public abstract DeviceInfo getDeviceInfo();

    public abstract Context getContext();
}
