/*
 * When the class is loaded, its static block registers MessageServiceImpl with the engine as the
 * MessageService implementation. Nothing is registered until something loads this class.
 */
package cube.impl.message;

import cube.core.EngineRoot;
import cube.service.CubeEngine;
import cube.service.message.MessageService;

/**
 * 消息模块加载器，类加载时注册消息服务（见 ServiceManager.loadMessageService）。
 */
public class MessageLoader {

    static {
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(MessageService.class, MessageServiceImpl.class);
    }
}
