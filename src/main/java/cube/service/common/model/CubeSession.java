package cube.service.common.model;

import cube.service.common.CubeState;
import cube.service.user.UserState;
import cube.service.user.model.User;

/**
 * 当前会话：引擎状态、登录状态和登录用户。
 */
public class CubeSession {

    /**
     * 引擎状态。
     */
    public volatile CubeState state = CubeState.STOP;

    /**
     * 用户登录状态。
     */
    public volatile UserState userState = UserState.None;

    /**
     * 当前登录的用户，未登录时为 null。
     */
    public volatile User user;
}
