package cube.service.user;

/**
 * 用户服务。
 */
public interface UserService {

    /**
     * 添加用户监听器。
     */
    void addUserListener(UserListener listener);

    /**
     * 移除用户监听器。
     */
    void removeUserListener(UserListener listener);
}
