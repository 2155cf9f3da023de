package cube.service.device.model;

import cube.data.model.reponse.RegisterDeviceData;

/**
 * 设备注册的结果。
 */
public class RegisterDevice {

    /**
     * 为设备分配的用户：Cube ID 、令牌和创建时间。
     */
    public static class DeviceUser extends RegisterDeviceData.DeviceUser {
    }
}
