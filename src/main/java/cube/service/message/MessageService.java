package cube.service.message;

import cube.service.message.model.MessageEntity;

/**
 * 消息服务（可选模块）。
 */
public interface MessageService {

    /**
     * 把消息的 JSON 文本（MessageEntity.toString() 的结果）解析为消息对象，失败时返回 null。
     */
    MessageEntity parseMessage(String json);
}
