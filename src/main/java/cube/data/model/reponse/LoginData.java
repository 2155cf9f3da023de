/*
 * Carries the login response: the user with devices, a device block naming the sending device and
 * the online devices, the ICE servers as one string, a tag, a version, a long timestamp and a
 * message token. It and Devices both implement Serializable.
 */
package cube.data.model.reponse;

import cube.service.common.model.DeviceInfo;
import cube.service.user.model.User;

import java.io.Serializable;
import java.util.List;

public class LoginData implements Serializable {

    /**
     * The devices field has package access, so code outside this package cannot read it directly.
     */
    public static class UserForACK extends User {
        List<DeviceInfo> devices;
    }

    public static class Devices implements Serializable {
        public String name;
        public DeviceInfo fromDevice;
        public List<DeviceInfo> onlineDevices;

        @Override
        public String toString() {
            return "Device{" +
                    "name='" + name + '\'' +
                    ", fromDevice=" + fromDevice +
                    ", onlineDevices=" + onlineDevices +
                    '}';
        }
    }

    public UserForACK user;
    public Devices device;
    public String ICEServers;
    public String tag;
    public String version;
    public long timestamp;
    public String msgToken;


    /**
     * Prints under the label LoginAck and lists the device block but not the user.
     */
    @Override
    public String toString() {
        return "LoginAck{" +
                "ICEServers='" + ICEServers + '\'' +
                ", tag='" + tag + '\'' +
                ", version='" + version + '\'' +
                ", devices=" + device +
                ", timestamp=" + timestamp +
                ", token='" + msgToken + '\'' +
                '}';
    }
}
