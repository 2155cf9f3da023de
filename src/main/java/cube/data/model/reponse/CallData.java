/*
 * Holds the data of one call in public fields with matching getters and setters: the calling user
 * with their devices, the ICE server list from the license types, an SDP string and a consult
 * object. No getter or setter checks or copies its value, so callers share any list they pass in
 * or receive.
 */
package cube.data.model.reponse;

import cube.impl.license.CubeLicense;
import cube.service.common.model.DeviceInfo;
import cube.service.media.Consult;
import cube.service.user.model.User;

import java.util.List;

/**
 * 呼叫信息
 */
public class CallData {

    public CallUser user;

    /** ICE 服务器列表 **/
    public List<CubeLicense.ICEServer> ices;

    public String sdp;

    public Consult consult;

    /**
     * CallUser adds a device list and a calling string to the inherited user fields; both stay
     * null until filled.
     */
    public static class CallUser extends User {
        public List<DeviceInfo> devices;
        public String calling;
    }

    public CallUser getUser() {
        return user;
    }

    public void setUser(CallUser user) {
        this.user = user;
    }

    public List<CubeLicense.ICEServer> getIces() {
        return ices;
    }

    public void setIces(List<CubeLicense.ICEServer> ices) {
        this.ices = ices;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public Consult getConsult() {
        return consult;
    }

    public void setConsult(Consult consult) {
        this.consult = consult;
    }
}
