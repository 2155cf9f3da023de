/*
 * Engine error codes, each pairing a number with a message equal to the constant's name. OK uses
 * 200, matching the success code in State, and failures use 1 to 6.
 */
package cube.service.common.model;

/**
 * 引擎的错误码。
 */
public enum CubeErrorCode {

    /**
     * 成功。
     */
    OK(200, "OK"),

    /**
     * 网络不可用。
     */
    NetworkNotReachable(1, "NetworkNotReachable"),

    /**
     * 登录超时。
     */
    RegisterTimeout(2, "RegisterTimeout"),

    /**
     * License 已过期。
     */
    LicenseOutDate(3, "LicenseOutDate"),

    /**
     * 授权服务器出错。
     */
    LicenseServerError(4, "LicenseServerError"),

    /**
     * License 更新失败。
     */
    LicenseUpdateError(5, "LicenseUpdateError"),

    /**
     * 设备已注册。
     */
    DeviceExist(6, "DeviceExist");

    /**
     * This number is what CubeError.code carries; no lookup from a number back to a constant is
     * provided.
     */
    public final int code;

    public final String message;

    CubeErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
