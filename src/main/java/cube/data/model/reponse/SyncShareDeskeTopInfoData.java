/*
 * Response wrapper that adds a shared-desktop query result as data to the fields it inherits from
 * BaseData.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;

/**
 * 同步共享桌面返回的数据，桌面列表在 data 中。
 */
public class SyncShareDeskeTopInfoData extends BaseData {

    private QueryShareDeskeTopData data;

    public void setData(QueryShareDeskeTopData data) {
        this.data = data;
    }

    public QueryShareDeskeTopData getData() {
        return data;
    }
}
