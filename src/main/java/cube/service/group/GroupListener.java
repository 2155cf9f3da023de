package cube.service.group;

import cube.service.common.model.CubeError;
import cube.service.group.model.Group;
import cube.service.user.model.User;

import java.util.List;

/**
 * 群组事件监听器。
 */
public interface GroupListener {

    /**
     * 群组已创建。
     */
    void onGroupCreated(Group group, User from);

    /**
     * 群组已解散。
     */
    void onGroupDestroyed(Group group, User from);

    /**
     * 成员已退出群组。
     */
    void onGroupQuited(Group group, User from);

    /**
     * 成员已添加。
     *
     * @param user    操作者
     * @param members 添加的成员
     */
    void onMemberAdded(Group group, User user, List<User> members);

    /**
     * 成员已移除。
     *
     * @param user    操作者
     * @param members 移除的成员
     */
    void onMemberRemoved(Group group, User user, List<User> members);

    /**
     * 管理员已添加。
     *
     * @param user    操作者
     * @param masters 添加的管理员
     */
    void onMasterAdded(Group group, User user, List<User> masters);

    /**
     * 管理员已移除。
     *
     * @param user    操作者
     * @param masters 移除的管理员
     */
    void onMasterRemoved(Group group, User user, List<User> masters);

    /**
     * 群组信息已更新。
     */
    void onGroupUpdated(Group group, User user);

    /**
     * 已邀请成员入群。
     *
     * @param from    邀请者
     * @param members 被邀请的成员
     */
    void onGroupInvited(Group group, User from, List<User> members);

    /**
     * 邀请被拒绝。
     */
    void onGroupRejectInvited(Group group, User from, User user);

    /**
     * 邀请被接受，已入群。
     */
    void onGroupInviteJoined(Group group, User from, User user);

    /**
     * 已申请入群。
     */
    void onGroupApplied(Group group, User from, User user);

    /**
     * 入群申请被接受，已入群。
     */
    void onGroupApplyJoined(Group group, User from, User user);

    /**
     * 入群申请被拒绝。
     */
    void onGroupRejectApplied(Group group, User from, User user);

    /**
     * 群组操作失败。
     */
    void onGroupFailed(Group group, CubeError error);
}
