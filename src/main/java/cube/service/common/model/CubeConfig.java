/*
 * Mutable engine settings with plain getters and setters. Unset strings are null, flags default to
 * false, cameraId defaults to -1 and locationServer has a preset address. updateLicense is final
 * and true with no setter, so isUpdateLicense always returns true.
 */
package cube.service.common.model;

/**
 * 引擎配置。
 */
public class CubeConfig {

    private String appId;
    private String appKey;
    private String licenseServer;
    private String resourceDir;
    private String audioCodec;
    private String videoCodec;
    /**
     * These strings are stored as given with no validation and stay null until set.
     */
    private String transportProtocol;

    /**
     * 按 IP 查询所在区域的服务地址。
     */
    private String locationServer = "http://ip.taobao.com/service/getIpInfo2.php";

    /**
     * 摄像头 ID，小于 0 表示不设置。
     */
    private int cameraId = -1;

    /**
     * All three flags default to false.
     */
    private boolean supportSip;
    private boolean debug;
    private boolean alwaysOnline;

    /**
     * 始终向授权服务器更新 License。
     */
    private final boolean updateLicense = true;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public String getLocationServer() {
        return locationServer;
    }

    public void setLocationServer(String locationServer) {
        // Replaces the preset default; passing null clears it.
        this.locationServer = locationServer;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Any int is accepted; per the field rule, negative values mean no camera is chosen.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isSupportSip() {
        return supportSip;
    }

    public void setSupportSip(boolean supportSip) {
        this.supportSip = supportSip;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isAlwaysOnline() {
        return alwaysOnline;
    }

    public void setAlwaysOnline(boolean alwaysOnline) {
        this.alwaysOnline = alwaysOnline;
    }

    public boolean isUpdateLicense() {
        return updateLicense;
    }
}
