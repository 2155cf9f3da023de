package cube.service.user;

import cube.service.common.model.CubeError;
import cube.service.common.model.CubeSession;
import cube.service.common.model.DeviceInfo;
import cube.service.user.model.User;

import java.util.List;

/**
 * 用户事件监听器。
 */
public interface UserListener {

    /**
     * 登录成功。
     */
    void onLogin(CubeSession session, User from);

    /**
     * 已登出。
     */
    void onLogout(CubeSession session, User from);

    /**
     * 用户信息已更新。
     */
    void onUserUpdated(User user);

    /**
     * 登录或更新失败。
     */
    void onUserFailed(CubeError error, User from);

    /**
     * 本账号的其他设备上线。
     *
     * @param loginDevice   上线的设备
     * @param onlineDevices 当前在线的设备
     */
    void onDeviceOnline(DeviceInfo loginDevice, List<DeviceInfo> onlineDevices, User from);

    /**
     * 本账号的其他设备下线。
     *
     * @param logoutDevice  下线的设备
     * @param onlineDevices 仍在线的设备
     */
    void onDeviceOffline(DeviceInfo logoutDevice, List<DeviceInfo> onlineDevices, User from);
}
