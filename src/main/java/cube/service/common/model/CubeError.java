/*
 * Error value pairing a numeric code with a description, both public and mutable. The code may
 * come from CubeErrorCode or be a server status code.
 */
package cube.service.common.model;

/**
 * 错误信息。
 */
public class CubeError {

    /**
     * 错误码，见 {@link CubeErrorCode}，或服务器返回的状态码。
     */
    public int code;

    /**
     * 错误描述。
     */
    public String desc;

    /**
     * No checks are made; a null desc prints as null in toString.
     */
    public CubeError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "CubeError{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
