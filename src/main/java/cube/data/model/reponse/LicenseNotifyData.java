/*
 * Holds license notice values (server, license, expiry, wait, crypUrl and num), all as strings in
 * private fields behind getters and setters. No setter checks or converts its input, so turning
 * expires, wait or num into numbers is left to the reader, who must also handle null.
 */
package cube.data.model.reponse;

public class LicenseNotifyData {
    private String server;
    private String license;

    private String expires;
    private String wait;
    private String crypUrl;
    private String num;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getWait() {
        return wait;
    }

    public void setWait(String wait) {
        this.wait = wait;
    }

    public String getCrypUrl() {
        return crypUrl;
    }

    public void setCrypUrl(String crypUrl) {
        this.crypUrl = crypUrl;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
