/*
 * Groups the settings: notify options, do-not-disturb options, two maps from string keys to long
 * values, a device token and an update time. Each nested config has its own updateTime beside the
 * outer one, so each part carries its own time value.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;

import java.util.Map;

/**
 * 通用配置
 */
public class SettingData extends BaseData {

    /**
     * 通知配置
     */
    public static class NotifyConfig {

        /**
         * 是否通知提示声音
         */
        public boolean isSound;

        /**
         * 是否同时显示消息内容
         */
        public boolean isDetails;

        /**
         * 震动提醒
         */
        public boolean isVibrate;

        public boolean isAlerts;

        public long updateTime;

        @Override
        public String toString() {
            return "NotifyConfig{" +
                    "isAlerts=" + isAlerts +
                    ", isDetails=" + isDetails +
                    ", isSound=" + isSound +
                    ", isVibrate=" + isVibrate +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }

    /**
     * 免打扰配置
     */
    public static class DisturbConfig {

        /**
         * 是否是免打扰
         */
        public boolean isNotDisturb;

        /**
         * 免打扰开始时间
         */
        public String startTime;

        /**
         * 免打扰结束时间
         */
        public String endTime;

        /**
         * startTime and endTime are plain strings with no format check here, so comparing them
         * against the clock is left to the reader.
         */
        public long updateTime;

        @Override
        public String toString() {
            return "DisturbConfig{" +
                    "isNotDisturb=" + isNotDisturb +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }

    /**
     * Looking up a key that is absent from topMap or muteMap returns null, and unboxing that null
     * to a long throws a NullPointerException, so check for the key first.
     */
    public Map<String, Long> topMap;
    public Map<String, Long> muteMap;
    public NotifyConfig notify;
    public DisturbConfig disturb;
    public String deviceToken;
    /**
     * The outer updateTime is 0 until set and is kept apart from the nested updateTime values.
     */
    public long updateTime;

    @Override
    public String toString() {
        return "Setting{" +
                "topMap=" + topMap +
                ", muteMap=" + muteMap +
                ", notify=" + notify +
                ", disturb=" + disturb +
                ", deviceToken='" + deviceToken + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
