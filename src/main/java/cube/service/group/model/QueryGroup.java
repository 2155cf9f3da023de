/*
 * Result of a paged group query: server state plus the groups on this page.
 */
package cube.service.group.model;

import cube.service.common.model.State;

import java.util.List;

/**
 * 分页查询群组的结果。
 */
public class QueryGroup {

    public State state;

    /**
     * 本页的群组。
     */
    public List<Group> groups;
}
