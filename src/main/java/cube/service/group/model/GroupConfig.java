package cube.service.group.model;

import java.util.List;

/**
 * 创建群组的参数。
 */
public class GroupConfig {

    /**
     * 群名称。
     */
    public String displayName;

    /**
     * 成员的 Cube ID 。
     */
    public List<String> members;
}
