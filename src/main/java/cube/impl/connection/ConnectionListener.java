package cube.impl.connection;

import genie.api.TalkError;

import java.util.List;

import org.json.JSONObject;

/**
 * Callbacks fan out per service name from ConnectionServiceImpl; onContacted receives the full
 * list of services that connected together.
 */
public interface ConnectionListener {
    /**
     * 接收到服务的回调
     *
     * @param service
     * @param action
     * @param state
     * @param data
     */
    void onListened(String service, String action, JSONObject state, JSONObject data);

    /**
     * 服务应答回调
     *
     * @param service
     * @param action
     * @param state
     * @param data
     */
    void onSpeakAck(String service, String action, JSONObject state, JSONObject data);

    /**
     * @param service
     * @param action
     * @param state
     * @param data
     */
    void onSpeakTimeout(String service, String action, JSONObject state, JSONObject data);

    /**
     * 连接成功
     */
    void onContacted(List<String> serviceList);

    /**
     * 连接失败
     *
     * @param talkError
     */
    void onFailed(String service, TalkError talkError);
}
