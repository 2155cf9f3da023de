/*
 * Logs each user event it receives from the engine's user service. It receives nothing until
 * start() adds this instance as a listener, and it stops receiving after stop() removes that same
 * instance. Every callback only writes one info line under the same tag and keeps no state.
 */
package cube.impl.user;

import cube.service.CubeEngine;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeSession;
import cube.service.common.model.DeviceInfo;
import cube.service.user.UserListener;
import cube.service.user.model.User;
import cube.utils.log.LogUtil;

import java.util.List;

public class UserListenerRecord implements UserListener {

    private final static String TAG = "UserListenerRecord";

    public UserListenerRecord() {

    }

    /**
     * Must run before any callback fires, because registration is what links this object to the
     * user service.
     */
    public void start() {
        CubeEngine.getInstance().getUserService().addUserListener(this);
    }

    /**
     * Removes this exact instance, so it undoes the registration made by start() on the same
     * object.
     */
    public void stop() {
        CubeEngine.getInstance().getUserService().removeUserListener(this);
    }

    @Override
    public void onLogin(CubeSession session, User from) {
        // The session argument is not logged; only the user is.
        LogUtil.i(TAG, "onLogin --> " + from);
    }

    @Override
    public void onLogout(CubeSession session, User from) {
        LogUtil.i(TAG, "onLogout --> " + from);
    }

    @Override
    public void onUserUpdated(User user) {
        LogUtil.i(TAG, "onUserUpdated --> user:" + user);
    }

    @Override
    public void onUserFailed(CubeError error, User from) {
        LogUtil.i(TAG, "onUserFailed --> User:" + from + " CubeError:" + error);
    }

    @Override
    public void onDeviceOnline(DeviceInfo loginDevice, List<DeviceInfo> onlineDevices, User from) {
        // The device arguments and the online list are ignored; only the user reaches the log.
        LogUtil.i(TAG, "onDeviceOnline --> " + from);
    }

    @Override
    public void onDeviceOffline(DeviceInfo logoutDevice, List<DeviceInfo> onlineDevices, User from) {
        LogUtil.i(TAG, "onDeviceOffline --> " + from);
    }
}
