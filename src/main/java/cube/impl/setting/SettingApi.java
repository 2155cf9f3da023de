/*
 * Holds the signal names for setting actions as string constants. Every action has a base name and
 * an "-ack" form. The notify-config, disturb-config, top and mute actions also have "-sync" forms.
 * Only notify-config and disturb-config have "-notify" forms, which are for syncing across devices
 * rather than for business fields.
 */
package cube.impl.setting;

import cube.impl.connection.Service;

/** setting api */
public final class SettingApi extends Service {
  // 设置IM通知相关
  // 更新IM通知
  public static final String ACTION_UPDATE_NOTIFY_CONFIG = "update-notify-config";
  /**
   * The "-ack" and "-sync" names append a suffix to the base action name. Changing one renames
   * that signal everywhere it is used.
   */
  public static final String ACTION_UPDATE_NOTIFY_CONFIG_ACK = "update-notify-config-ack";
  public static final String ACTION_UPDATE_NOTIFY_CONFIG_SYNC = "update-notify-config-sync";
  //同步字段（不做为业务字段，只做同步用），用于多端设置变更同步，在处理notify/sync的场景。
  public static final String ACTION_UPDATE_NOTIFY_CONFIG_NOTIFY = "update-notify-config-notify";

  // 免打扰
  public static final String ACTION_UPDATE_DISTURB_CONFIG = "update-disturb-config";
  /**
   * The disturb-config family mirrors the notify-config family suffix for suffix.
   */
  public static final String ACTION_UPDATE_DISTURB_CONFIG_ACK = "update-disturb-config-ack";
  public static final String ACTION_UPDATE_DISTURB_CONFIG_SYNC = "update-disturb-config-sync";
  //同步字段（不做为业务字段，只做同步用），用于多端设置变更同步，在处理notify/sync的场景。
  public static final String ACTION_UPDATE_DISTURB_CONFIG_NOTIFY = "update-disturb-config-notify";

  // 添加置顶
  public static final String ACTION_ADD_TOP = "add-top";
  /**
   * Adding and removing top each have ack and sync names but no notify name.
   */
  public static final String ACTION_ADD_TOP_ACK = "add-top-ack";
  public static final String ACTION_ADD_TOP_SYNC = "add-top-sync";

  // 去除置顶
  public static final String ACTION_REMOVE_TOP = "remove-top";
  public static final String ACTION_REMOVE_TOP_ACK = "remove-top-ack";
  public static final String ACTION_REMOVE_TOP_SYNC = "remove-top-sync";

  // 添加免打扰
  public static final String ACTION_ADD_MUTE = "add-mute";
  /**
   * The mute pair follows the same three-name pattern as the top pair.
   */
  public static final String ACTION_ADD_MUTE_ACK = "add-mute-ack";
  public static final String ACTION_ADD_MUTE_SYNC = "add-mute-sync";

  // 去除免打扰
  public static final String ACTION_REMOVE_MUTE = "remove-mute";
  public static final String ACTION_REMOVE_MUTE_ACK = "remove-mute-ack";
  public static final String ACTION_REMOVE_MUTE_SYNC = "remove-mute-sync";

  // 同步配置
  public static final String ACTION_SYNC_SETTING = "sync-setting";
  /**
   * Sync-setting has only an ack form and no sync or notify variant.
   */
  public static final String ACTION_SYNC_SETTING_ACK = "sync-setting-ack";

  // 更新设备DeviceToken
  public static final String ACTION_UPDATE_DEVICE_TOKEN = "update-device-token";
  /**
   * The device token update likewise has only a request name and an ack name.
   */
  public static final String ACTION_UPDATE_DEVICE_TOKEN_ACK = "update-device-token-ack";

}
