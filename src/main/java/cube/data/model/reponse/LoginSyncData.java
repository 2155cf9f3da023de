/*
 * Carries login sync data in private fields behind setters and getters: a tag, a version, a
 * timestamp string, a device block and a user block. The two nested types are inner, not static,
 * classes, so code that builds one needs an enclosing instance, as in sync.new UserEntity(). No
 * setter checks or copies its argument, and each getter returns the same reference that was set,
 * so a list handed in stays shared with the caller.
 */
package cube.data.model.reponse;

import cube.service.common.model.DeviceInfo;

import java.util.List;

public class LoginSyncData {

    /**
     * UserEntity holds a user's cube id, display name and device list, each null until its setter
     * runs.
     */
    public class UserEntity {
        private List<DeviceInfo> devices;
        private String displayName;
        private String cubeId;

        public void setDevices(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setCubeId(String cubeId) {
            this.cubeId = cubeId;
        }

        public List<DeviceInfo> getDevices() {
            return devices;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getCubeId() {
            return cubeId;
        }


    }

    /**
     * DeviceEntity holds a device name, the sending device and the list of online devices, each
     * null until set.
     */
    public class DeviceEntity {
        private List<DeviceInfo> onlineDevices;
        private DeviceInfo fromDevice;
        private String name;

        public void setOnlineDevices(List<DeviceInfo> onlineDevices) {
            this.onlineDevices = onlineDevices;
        }

        public void setFromDevice(DeviceInfo fromDevice) {
            this.fromDevice = fromDevice;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<DeviceInfo> getOnlineDevices() {
            return onlineDevices;
        }

        public DeviceInfo getFromDevice() {
            return fromDevice;
        }

        public String getName() {
            return name;
        }


    }

    private String tag;
    private String version;
    private DeviceEntity device;
    private UserEntity user;

    /**
     * The timestamp here is a string, while the login data uses a long, so callers must parse it
     * when they need a number.
     */
    private String timestamp;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDevice(DeviceEntity device) {
        this.device = device;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }



    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public DeviceEntity getDevice() {
        return device;
    }

    public UserEntity getUser() {
        return user;
    }


    public String getTimestamp() {
        return timestamp;
    }
}
