package cube.service.device;

import cube.service.common.model.CubeError;
import cube.service.common.model.DeviceInfo;
import cube.service.device.model.RegisterDevice;

/**
 * 设备事件监听器。
 */
public interface DeviceListener {

    /**
     * 设备注册成功。
     *
     * @param deviceInfo 注册的设备
     * @param deviceUser 为设备分配的用户
     */
    void onRegister(DeviceInfo deviceInfo, RegisterDevice.DeviceUser deviceUser);

    /**
     * 设备操作失败。
     */
    void onDeviceFailed(CubeError error);
}
