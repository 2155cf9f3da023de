/*
 * Carries the common fields of one message in public fields: sequence number, sender and receiver,
 * group, type, flags, recall limit, recipient list, times, status, header and sending device. It
 * has no methods, so any rule that links these fields is kept by whoever fills them.
 */
package cube.data.model.reponse;

import cube.service.common.model.DeviceInfo;
import cube.service.user.model.User;

import java.util.List;

public class CommonMessageData {

    /** 消息内部索引 */
    public long sn;

    /** 发送人 */
    public User from;

    /** 接收人 */
    public User to;

    /** 群组Id */
    public String group;

    /** 消息类别 */
    public String type;

    /** 是否阅后即焚 */
    public boolean traceless;

    /**
     * 是否加密
     */
    public boolean secret;

    /** 消息流向 */
    public String direction;

    /** 是否需要阅读回执 */
    public boolean receipted;

    /** 是否匿名 */
    public boolean anonymous;

    /** 消息撤回时限 */
    public long recall;

    /** 接收者数组 */
    public List<String> tos;

    /**
     * 是否为拉取获得的消息
     */
    public boolean pulled;

    /** 消息时间 */
    public TimeBean time;

    /**
     * The message is valid
     */
    public boolean valid = true;
    /**
     * Defaults to 0, while valid above starts as true, so a new object counts as valid until that
     * flag is cleared.
     */
    public int status;

    public HeaderBean header;
    public DeviceInfo device;

    /**
     * HeaderBean declares no fields, so it holds no header content.
     */
    public static class HeaderBean {
    }

    /**
     * TimeBean groups four long time values for send, receive, update and a timestamp, each 0
     * until set.
     */
    public static class TimeBean {
        public long send;
        public long receive;
        public long update;
        public long timestamp;
    }
}
