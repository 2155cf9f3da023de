package cube.service.common.model;

/**
 * 服务器返回的状态。
 */
public class State {

    /**
     * 状态码，200 表示成功。
     */
    public int code;

    /**
     * The server's description for code, kept as sent.
     */
    public String desc;
}
