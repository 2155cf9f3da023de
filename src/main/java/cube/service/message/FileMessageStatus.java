/*
 * File transfer states, each with a numeric value used in transport; parse maps a number back to a
 * constant.
 */
package cube.service.message;

/**
 * 文件消息的传输状态。
 */
public enum FileMessageStatus {

    None(0),
    Uploading(1),
    Downloading(2),
    Succeed(3),
    Failed(4);

    /**
     * 传输时使用的状态值。
     */
    public final int status;

    FileMessageStatus(int status) {
        this.status = status;
    }

    /**
     * 由状态值得到文件状态，未知的值为 None。
     */
    public static FileMessageStatus parse(int status) {
        // Linear search over the five states: parse(3) gives Succeed, and parse(9) finds no match
        // and gives None.
        for (FileMessageStatus s : values()) {
            if (s.status == status) {
                return s;
            }
        }
        return None;
    }
}
