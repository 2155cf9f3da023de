/*
 * Abstract base of every message type. It holds the type, serial number, parties, group target,
 * headers, devices, timestamps, flags, direction, status and sync type. toJSON builds a message's
 * JSON in layers: MessageMapper.convertToJSONObject writes the common part, this class adds state
 * plus optional device and group objects, and putContent lets each subclass add its content last.
 * toJSONArray reuses toJSON, so messages nested in replies, histories and rich content become
 * nested JSON objects. toString returns the same text.
 */
package cube.service.message.model;

import cube.data.model.mapper.MessageMapper;
import cube.service.common.model.DeviceInfo;
import cube.service.group.model.Group;
import cube.service.message.MessageDirection;
import cube.service.message.MessageStatus;
import cube.service.message.MessageType;
import cube.utils.GsonUtil;
import cube.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体，各类消息的基类。
 */
public abstract class MessageEntity {

    /**
     * Type and serial number are fixed at construction; every other field can change through its
     * setter.
     */
    private final MessageType type;
    private final long serialNumber;

    private Sender sender;
    private Receiver receiver;
    /**
     * Starts as an empty list so a group message sent to all members needs no setter call.
     */
    private List<String> onlyReceivers = new ArrayList<>();
    private String groupId;
    private Group group;
    /**
     * One value per header name: setHeader with an existing name replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<>();
    private DeviceInfo fromDevice;
    private List<DeviceInfo> receivedDevices = new ArrayList<>();

    private long sendTimestamp;
    private long receiveTimestamp;
    private long timestamp;
    private long updateTimestamp;
    private long recallTimestamp;

    private boolean secret;
    private boolean traceless;
    private boolean anonymous;
    private boolean recalled;
    private boolean received;
    private boolean receipted;
    /**
     * valid starts true while every other flag starts false.
     */
    private boolean valid = true;

    /**
     * Direction and status start at None rather than null, so toJSON can call name() and read
     * status on a fresh message.
     */
    private MessageDirection direction = MessageDirection.None;
    private MessageStatus status = MessageStatus.None;
    /**
     * Defaults to SIMPLE; there is no setter here.
     */
    private SyncType syncType = SyncType.SIMPLE;

    protected MessageEntity(MessageType type, long serialNumber) {
        this.type = type;
        this.serialNumber = serialNumber;
    }

    public MessageType getType() {
        return type;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * 群消息中只发给这些成员（Cube ID），为空表示发给所有成员。
     */
    public List<String> getOnlyReceivers() {
        return onlyReceivers;
    }

    public void setOnlyReceivers(List<String> onlyReceivers) {
        this.onlyReceivers = onlyReceivers;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Only a non-empty group ID makes a group message; null and "" both mean a one-to-one message.
     */
    public boolean isGroupMessage() {
        return groupId != null && !groupId.isEmpty();
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setFromDevice(DeviceInfo fromDevice) {
        this.fromDevice = fromDevice;
    }

    public void setReceivedDevices(List<DeviceInfo> receivedDevices) {
        this.receivedDevices = receivedDevices;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    public void setReceiveTimestamp(long receiveTimestamp) {
        this.receiveTimestamp = receiveTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setRecallTimestamp(long recallTimestamp) {
        this.recallTimestamp = recallTimestamp;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public boolean isTraceless() {
        return traceless;
    }

    public void setTraceless(boolean traceless) {
        this.traceless = traceless;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isReceipted() {
        return receipted;
    }

    public void setReceipted(boolean receipted) {
        this.receipted = receipted;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    /**
     * True only for Send; None and every other direction give false.
     */
    public boolean isSendMessage() {
        return direction == MessageDirection.Send;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    /**
     * 消息的 JSON：MessageMapper 写的公共部分，MessageMapper.parseCommon 另外读取的状态，加上本类型的内容。
     */
    JSONObject toJSON() {
        // The mapper's common fields come first, so any key put below with the same name replaces
        // the mapper's value.
        JSONObject json = MessageMapper.convertToJSONObject(this);
        try {
            // Direction goes out by its enum name, and status goes out by its status field.
            json.put("direction", direction.name());
            json.put("status", status.status);
            json.put("receipted", receipted);
            // The received flag is stored under the key "pulled".
            json.put("pulled", received);
            json.put("valid", valid);
            json.put("recall", recallTimestamp);
            // new JSONObject(map) copies the current entries, so later setHeader calls do not
            // change JSON already built.
            json.put("header", new JSONObject(headers));
            // Device and group objects are written only when set, each converted through Gson.
            if (fromDevice != null) {
                json.put("device", GsonUtil.toJSONObject(fromDevice));
            }
            if (group != null) {
                json.put("group", GsonUtil.toJSONObject(group));
            }
            // Subclass content goes last, so a subclass can read or extend the keys written above.
            putContent(json);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return json;
    }

    /**
     * 多条消息的 JSON 数组，跳过 null 项（写入后解析会失败）。
     */
    static JSONArray toJSONArray(List<MessageEntity> messages) {
        JSONArray array = new JSONArray();
        // Each non-null element becomes one object, in list order. For example, [text, null,
        // image] gives a two-element array.
        for (MessageEntity m : messages) {
            if (m != null) {
                array.put(m.toJSON());
            }
        }
        return array;
    }

    /**
     * 子类把自己的内容写入 json，键名与 MessageMapper.convertToMessageEntity 读取的相同。
     */
    protected void putContent(JSONObject json) throws JSONException {
    }

    /**
     * 得到 MessageMapper.convertToMessageEntity 能读回的 JSON 文本。
     */
    @Override
    public String toString() {
        // Each call rebuilds the JSON from the current state; nothing is cached.
        return toJSON().toString();
    }
}
