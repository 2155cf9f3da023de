/*
 * Holds the reply to an instruction sent to a contact's devices: a feedback object and the target
 * user with that user's device list. The fields are public and have getters but no setters, so
 * code assigns them directly.
 */
package cube.data.model.reponse;

import cube.service.common.model.DeviceInfo;
import cube.service.instruction.model.InstructionFeedback;

import java.util.List;

/**
 * 请求 联系人设备指令的返回
 */
public class InstructionRequestedResultData {

    /**
     * ResultDeviceInfo describes that user by cube id, display name and device list, each read
     * back unchanged through its getter.
     */
    public static class ResultDeviceInfo {

        public List<DeviceInfo> devices;
        public String displayName;
        public String cubeId;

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

    public InstructionFeedback feedback;
    public ResultDeviceInfo user;

    public InstructionFeedback getFeedback() {
        return feedback;
    }

    public ResultDeviceInfo getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "InstructionRequestedResultData{" +
                "feedback='" + feedback + '\'' +
                ", user=" + user +
                '}';
    }
}
