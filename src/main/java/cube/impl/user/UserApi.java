/*
 * Holds the user service's action and notification names as string constants on a Service
 * subclass. Login and logout have -ack, -sync and -notify forms. Update has -ack and -sync, and
 * location, sleep, wakeup and the two device queries have only an -ack form. License has no reply
 * form at all. The two license notification names lack the ACTION_ prefix.
 */
package cube.impl.user;

import cube.impl.connection.Service;

public class UserApi extends Service {

    /// 服务名
    public static final String ACTION_LICENSE = "license";

    /**
     * Login and logout are the only user actions with all four forms.
     */
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGIN_ACK = "login-ack";
    public static final String ACTION_LOGIN_SYNC = "login-sync";
    public static final String ACTION_LOGIN_NOTIFY = "login-notify";

    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_LOGOUT_ACK = "logout-ack";
    public static final String ACTION_LOGOUT_SYNC = "logout-sync";
    public static final String ACTION_LOGOUT_NOTIFY = "logout-notify";

    /**
     * Update has no -notify form, unlike login and logout.
     */
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_UPDATE_ACK = "update-ack";
    public static final String ACTION_UPDATE_SYNC = "update-sync";

    /**
     * From here to the device queries, each action pairs with a single -ack reply.
     */
    public static final String ACTION_LOCATION = "location";
    public static final String ACTION_LOCATION_ACK = "location-ack";

    public static final String ACTION_SLEEP = "sleep";
    public static final String ACTION_SLEEP_ACK = "sleep-ack";

    public static final String ACTION_WAKEUP = "wakeup";
    public static final String ACTION_WAKEUP_ACK = "wakeup-ack";

    public static final String ACTION_QUERY_DEVICE = "query-device";
    public static final String ACTION_QUERY_DEVICE_ACK = "query-device-ack";

    public static final String ACTION_QUERY_DEVICE_BY_ID = "query-device-by-id";
    public static final String ACTION_QUERY_DEVICE_BY_ID_ACK = "query-device-by-id-ack";


    /* 会话大厅相关的指令 */
    public static final String ACTION_CHB = "chb";
    /**
     * Follows the same lower-case, hyphenated -ack naming as the other replies.
     */
    public static final String ACTION_CHB_ACK = "chb-ack";


    /// 通知事件

    /**
     * 获取最新的域的 License 信息。
     */
    public static final String LICENSE_NOTIFY = "license-notify";

    /**
     * 域 License 更新通知。
     */
    public static final String UPDATE_LICENSE_NOTIFY = "update-license-notify";


    /**
     * Adds no state of its own, so setup is left to the Service constructor.
     */
    public UserApi() {
        super();
    }
}
