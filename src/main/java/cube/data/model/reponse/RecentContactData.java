/*
 * Wraps a list of recent entries as untyped objects that readers must cast.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;

import java.util.List;

public class RecentContactData extends BaseData {

    public List<Object> recents;
}
