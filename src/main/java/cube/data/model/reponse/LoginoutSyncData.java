/*
 * Logout sync payload carrying only the device that logged out, using the same device type as
 * login sync.
 */
package cube.data.model.reponse;

/**
 * 其他设备登出的同步数据，设备信息与登录同步的结构相同。
 */
public class LoginoutSyncData {

    private LoginSyncData.DeviceEntity fromDevice;

    public void setFromDevice(LoginSyncData.DeviceEntity fromDevice) {
        this.fromDevice = fromDevice;
    }

    public LoginSyncData.DeviceEntity getFromDevice() {
        return fromDevice;
    }
}
