package cube.service.setting;

import cube.service.common.model.CubeError;

import java.util.Map;

/**
 * 设置事件监听器。
 */
public interface SettingListener {

    /**
     * 通知配置已更新。
     */
    void onNotifyConfigUpdated(Setting.NotifyConfig notifyConfig);

    /**
     * 免打扰配置已更新。
     */
    void onDisturbConfigUpdated(Setting.DisturbConfig disturbConfig);

    /**
     * 设备令牌已更新。
     */
    void onDeviceTokenUpdated(String deviceToken);

    /**
     * 会话已置顶。
     *
     * @param topMap 全部置顶会话及其置顶时间
     * @param top    本次置顶的会话
     */
    void onTopSessionAdded(Map<String, Long> topMap, String top);

    /**
     * 会话已取消置顶。
     */
    void onTopSessionRemoved(Map<String, Long> topMap, String top);

    /**
     * 会话已设为免打扰。
     *
     * @param muteMap 全部免打扰会话及其设置时间
     * @param mute    本次设置的会话
     */
    void onMuteSessionAdded(Map<String, Long> muteMap, String mute);

    /**
     * 会话已取消免打扰。
     */
    void onMuteSessionRemoved(Map<String, Long> muteMap, String mute);

    /**
     * 设置已同步。
     */
    void onSettingSynced(Setting setting, long updateTime);

    /**
     * 设置操作失败。
     */
    void onSettingFailed(CubeError error);
}
