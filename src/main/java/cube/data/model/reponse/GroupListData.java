/*
 * Wraps a list of groups; the field stays null when none is set.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.group.model.Group;

import java.util.List;

/**
 * 群列表数据
 */
public class GroupListData extends BaseData {

    public List<Group> groups;
}
