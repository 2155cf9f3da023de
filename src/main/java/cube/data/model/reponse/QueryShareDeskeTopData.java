/*
 * Wraps a list of shared desktops from a query, held in a private field whose setter and getter
 * pass the list reference through unchanged.
 */
package cube.data.model.reponse;

import cube.data.model.common.BaseData;
import cube.service.sharedesktop.model.ShareDesktop;

import java.util.List;

/**
 * 查询共享桌面返回的数据.
 */
public class QueryShareDeskeTopData extends BaseData {

    private List<ShareDesktop> sds;

    public void setSds(List<ShareDesktop> sds) {
        this.sds = sds;
    }

    public List<ShareDesktop> getSds() {
        return sds;
    }
}
