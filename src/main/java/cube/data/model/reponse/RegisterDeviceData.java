/*
 * Holds a device registration result: a user with a token and a create time, and device info. Gson
 * reads these from the JSON keys user and device.
 */
package cube.data.model.reponse;

import com.google.gson.annotations.SerializedName;

import cube.data.model.common.BaseData;
import cube.service.common.model.DeviceInfo;
import cube.service.user.model.User;

public class RegisterDeviceData extends BaseData {

    public static class DeviceUser extends User {

        public String cubeToken;
        public long create;
    }

    @SerializedName("user")
    public DeviceUser deviceUser;

    @SerializedName("device")
    public DeviceInfo deviceInfo;
}
