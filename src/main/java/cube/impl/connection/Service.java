/*
 * Shared constants for the connection layer: the success code, the JSON keys read from each
 * primitive, and the service names that connect and send address on the server.
 */
package cube.impl.connection;

public class Service {
    /**
     * Compared with ResponseState.code on every -ack reply; any other value is logged as a
     * warning.
     */
    public static final int StateOk = 200;

    /** -------------- Listener --------------- */
    // 参数
    public static final String PARAM = "param";
    // 状态
    public static final String STATE = "state";
    // 数据
    public static final String DATA = "data";

    /**
     * Keys of a reply's state object; code is the field checked against StateOk.
     */
    public static final String CODE = "code";
    public static final String DESC = "desc";
    /**
     * ---------------- 业务模块 ----------------
     */
    // 用户功能
    public static final String UserService = "UserService";
    // 消息功能
    public static final String MessageService = "MessageService";
    //下发指令
    public static final String InstructionService = "InstructionService";
    // 白板
    public static final String WhiteboardService = "WhiteboardService";
    // ShareDesktopService
    public static final String ShareDesktopService = "ShareDesktopService";
    // 会议
    public static final String ConferenceService = "ConferenceService";
    // 授权
    public static final String LicenseService = "LicenseService";
    //  --------------- 群组通讯
    public static final String GroupService = "GroupService";

    // 信令
    public static final String SignalingService = "SignalingService";
    // 通讯录
    public static final String ContactService = "ContactService";
    // 设置
    public static final String SettingService = "SettingService";
}
