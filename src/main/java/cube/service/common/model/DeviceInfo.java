/*
 * Serializable description of a device. Utils.getDevice fills name, platform, version and
 * deviceId, and cubeId is left null for a later setter call. toString prints all five fields.
 */
package cube.service.common.model;

import java.io.Serializable;

/**
 * 设备信息。
 */
public class DeviceInfo implements Serializable {

    /**
     * 设备名称。
     */
    private String name;

    /**
     * 平台，如 Android 。
     */
    private String platform;

    /**
     * 系统版本。
     */
    private String version;

    /**
     * 设备 ID 。
     */
    private String deviceId;

    /**
     * 设备所属用户的 Cube ID 。
     */
    private String cubeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Utils.getDevice sets this from the system ANDROID_ID setting.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCubeId() {
        return cubeId;
    }

    /**
     * Stays null until set, and then toString prints the word null.
     */
    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    @Override
    public String toString() {
        // Each string is printed in single quotes, so a null field shows as 'null'.
        return "DeviceInfo{" +
                "name='" + name + '\'' +
                ", platform='" + platform + '\'' +
                ", version='" + version + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", cubeId='" + cubeId + '\'' +
                '}';
    }
}
