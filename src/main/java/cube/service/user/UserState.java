package cube.service.user;

/**
 * 用户登录状态。
 */
public enum UserState {

    /**
     * 未登录。
     */
    None,

    /**
     * 正在登录。
     */
    LoginProgress,

    /**
     * 登录成功。
     */
    LoginSucceed,

    /**
     * 登录失败。
     */
    LoginFailed
}
