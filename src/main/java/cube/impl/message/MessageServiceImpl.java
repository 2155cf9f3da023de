/*
 * Message service whose start, stop and license hooks do nothing; its only work is turning JSON
 * text into a message entity through MessageMapper.
 */
package cube.impl.message;

import android.content.Context;

import cube.core.CubeService;
import cube.data.model.mapper.MessageMapper;
import cube.impl.license.CubeLicense;
import cube.service.message.MessageService;
import cube.service.message.model.MessageEntity;
import cube.utils.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务，将消息的 JSON 还原为消息实体。
 */
public class MessageServiceImpl implements MessageService, CubeService {

    private static final String TAG = "MessageService";

    public MessageServiceImpl(Context context) {
        LogUtil.i(TAG, "MessageService:new");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void updateLicense(CubeLicense license) {
    }

    @Override
    public MessageEntity parseMessage(String json) {
        try {
            // Only JSONException is caught, and it is logged and returned as null. For well-formed
            // JSON, MessageMapper alone decides the result.
            return MessageMapper.convertToMessageEntity(new JSONObject(json));
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }
}
