/*
 * Public result holder for a setting sync; updateTime stays 0 until it is assigned.
 */
package cube.service.setting.model;

import cube.service.setting.Setting;

/**
 * 同步设置的结果：服务器上的设置及其更新时间，服务器没有更新的设置时 setting 为 null 。
 */
public class SettingData {

    public Setting setting;

    public long updateTime;
}
